/*
 * Full-screen dialog that stores its title and URL in the fragment arguments. initView builds a
 * WebView in code, adds it to fl_content and loads the URL. Subclasses reuse the argument keys
 * through withPage.
 */
package com.xd.intl.common.widget

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.XDFullscreenDialogFragment

/**
 * A web page in a WebView, full screen, with its title and a close button.
 */
open class WebViewDialogFragment : XDFullscreenDialogFragment() {

    companion object {
        const val TAG = "WebViewDialogFragment"
        private const val EXTRA_TITLE = "web_title"
        private const val EXTRA_URL = "web_url"

        @JvmStatic
        fun newInstance(title: String?, url: String): WebViewDialogFragment =
            withPage(WebViewDialogFragment(), title, url)

        /**
         * Fills the arguments of the given instance and returns it as its own type, so subclasses
         * share the same keys.
         */
        internal fun <T : WebViewDialogFragment> withPage(fragment: T, title: String?, url: String): T =
            fragment.apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TITLE, title)
                    putString(EXTRA_URL, url)
                }
            }
    }

    override fun getLayoutResId(): Int = R.layout.xdg_fullscreen_dialog

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_title).text = arguments?.getString(EXTRA_TITLE)
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
        // Created with the fragment's activity and added to fl_content. Tests read it back as the
        // first child.
        val webView = WebView(activity)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link loads inside this WebView instead of handing them to
        // another app.
        webView.webViewClient = WebViewClient()
        view.findViewById<FrameLayout>(R.id.fl_content).addView(webView)
        // Without a URL the page stays blank.
        arguments?.getString(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    override fun getTitleBarContainerView(): View? = view?.findViewById(R.id.rl_title_bar)

    override fun getContentContainerView(): View? = view?.findViewById(R.id.fl_content)
}
