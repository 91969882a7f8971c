package com.xd.intl.account.ui

import com.xd.intl.common.widget.AbstractAlertDialog

/**
 * An alert with a title and spanned content, such as the login conflict notices.
 */
class AccountSimpleContentDialog : AbstractAlertDialog() {
    companion object {
        const val TAG = "AccountSimpleContentDialog"

        @JvmStatic
        fun newInstance(
            title: String?,
            content: CharSequence?,
            leftButtonText: String?,
            rightButtonText: String?,
            callback: AlertClickCallback?
        ): AccountSimpleContentDialog = AccountSimpleContentDialog().apply {
            setAlertTexts(title, content, leftButtonText, rightButtonText)
            alertClickCallback = callback
        }
    }
}
