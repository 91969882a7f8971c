/*
 * Full-screen user center dialog. initView sets the title and the close button, then fills the
 * content area with one text built from the current user in GlobalUserStore. With no logged-in
 * user the content area stays empty. The title bar and content views are handed to the base class
 * by id.
 */
package com.xd.intl.account.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.xd.intl.account.R
import com.xd.intl.common.base.XDFullscreenDialogFragment
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.Res

/**
 * The user center: the logged-in user's id, login type and bound accounts, full screen.
 */
class AccountSafeFragment : XDFullscreenDialogFragment() {

    companion object {
        const val TAG = "AccountSafeFragment"

        @JvmStatic
        fun newInstance(): AccountSafeFragment = AccountSafeFragment()
    }

    override fun getLayoutResId(): Int = R.layout.xdg_fullscreen_dialog

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_title).text = Res.getStringValue(activity, "xd_acc_user_center_title")
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
        val user = GlobalUserStore.getCurrentXDUser() ?: return
        view.findViewById<FrameLayout>(R.id.fl_content).addView(TextView(activity).apply {
            id = R.id.tv_dialog_content
            text = Res.getStringValue(
                activity, "xd_acc_user_center_content",
                user.id, user.loginTypeEntryName, user.boundAccounts?.joinToString(", ") ?: ""
            )
        })
    }

    /**
     * Null until the view exists, since it looks up the fragment's view.
     */
    override fun getTitleBarContainerView(): View? = view?.findViewById(R.id.rl_title_bar)

    override fun getContentContainerView(): View? = view?.findViewById(R.id.fl_content)
}
