/*
 * Login dialog whose buttons each start a sign-in for one entry type. Each tap gets a new
 * AccountSignInPresenterImpl, and that presenter's first result is what reaches the game's
 * callback. The close button and the back key both report a cancel through onDialogBackPressed.
 * newInstance is the only code shown that sets the config and callback.
 */
package com.xd.intl.account.ui

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.xd.intl.account.R
import com.xd.intl.account.entity.LoginEntriesConfig
import com.xd.intl.account.impl.AccountSignInPresenterImpl
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDConfigManager

/**
 * The login dialog: one button for each entry of its [LoginEntriesConfig] (without one, the types
 * that the region offers). A tap signs in with that type; the result, or a close, answers the
 * callback and closes the dialog.
 */
class LoginFragment : BaseDialogFragment() {

    companion object {
        fun newInstance(loginEntriesConfig: LoginEntriesConfig?, callback: CallbackStub<XDGUser>?): LoginFragment =
            LoginFragment().apply {
                this.loginEntriesConfig = loginEntriesConfig
                this.callback = callback
            }
    }

    private var loginEntriesConfig: LoginEntriesConfig? = null
    private var callback: CallbackStub<XDGUser>? = null

    override fun getLayoutResId(): Int = R.layout.xd_acc_dialog_login

    override fun initView(view: View) {
        view.findViewById<View>(R.id.iv_close).setOnClickListener { onDialogBackPressed() }
        val container = view.findViewById<LinearLayout>(R.id.ll_login_entries)
        // A config's list is used as given; without one, region CN gives TapTap, Phone, Guest, and
        // any other region gives TapTap, Guest.
        val entries = loginEntriesConfig?.entries ?: if (XDConfigManager.getInstance().isRegionTypeCN) {
            listOf(LoginEntryType.TAPTAP, LoginEntryType.PHONE, LoginEntryType.GUEST)
        } else {
            listOf(LoginEntryType.TAPTAP, LoginEntryType.GUEST)
        }
        entries.forEach { type ->
            container.addView(Button(activity).apply {
                text = type.getName()
                setOnClickListener { signIn(type) }
            })
        }
    }

    private fun signIn(type: LoginEntryType) {
        // Each tap gets a fresh presenter with its own first-result flag.
        val presenter = AccountSignInPresenterImpl(activity)
        presenter.resetLoginStatus()
        presenter.setLoginCallback(object : CallbackStub<XDGUser>() {
            override fun onCallback(result: XDGUser?, error: XDGError?) {
                // Detach, then dismiss, then forward, so the game's callback runs after the dialog
                // has been asked to close.
                presenter.unAttachView()
                dismissAllowingStateLoss()
                callback?.onCallback(result, error)
            }
        })
        presenter.login(type)
    }

    override fun onDialogBackPressed() {
        // The cancel is reported before the base class dismisses the dialog.
        callback?.onCallback(null, XDGError(9999, "login cancelled"))
        super.onDialogBackPressed()
    }
}
