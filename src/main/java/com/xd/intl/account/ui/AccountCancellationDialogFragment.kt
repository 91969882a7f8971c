package com.xd.intl.account.ui

import com.xd.intl.common.widget.WebViewDialogFragment

/**
 * The account cancellation page, full screen in a WebView.
 */
class AccountCancellationDialogFragment : WebViewDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(url: String): AccountCancellationDialogFragment =
            WebViewDialogFragment.withPage(AccountCancellationDialogFragment(), "", url)
    }
}
