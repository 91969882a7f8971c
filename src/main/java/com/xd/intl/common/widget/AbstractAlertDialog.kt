/*
 * Subclasses fill the arguments with setAlertTexts and set alertClickCallback before showing.
 * initView then binds the texts and taps, and setupButton gives the left and right buttons the
 * same report-then-dismiss handling.
 */
package com.xd.intl.common.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment

/**
 * An alert on `xdg_simple_dialog`: title, content, left and right buttons and close, each tap
 * reported to [AlertClickCallback] before the alert closes. An empty or null button text hides
 * that button.
 */
abstract class AbstractAlertDialog : BaseDialogFragment() {

    interface AlertClickCallback {
        fun onRightClick()
        fun onLeftClick()
        fun onCloseClick()
    }

    /**
     * The callback is not part of the arguments, so each new instance needs it assigned.
     */
    protected var alertClickCallback: AlertClickCallback? = null

    /**
     * Replaces any earlier arguments. Keeping the texts in the Bundle lets Android restore them
     * when it recreates the fragment.
     */
    protected fun setAlertTexts(title: CharSequence?, content: CharSequence?, leftText: String?, rightText: String?) {
        arguments = Bundle().apply {
            putCharSequence(EXTRA_TITLE, title)
            putCharSequence(EXTRA_CONTENT, content)
            putString(EXTRA_LEFT, leftText)
            putString(EXTRA_RIGHT, rightText)
        }
    }

    override fun getLayoutResId(): Int = R.layout.xdg_simple_dialog

    override fun initView(view: View) {
        // Without arguments every text is null, so both buttons are hidden.
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.tv_dialog_title).text = args.getCharSequence(EXTRA_TITLE)
        view.findViewById<TextView>(R.id.tv_dialog_content).text = args.getCharSequence(EXTRA_CONTENT)
        setupButton(view.findViewById(R.id.tv_left_button), args.getString(EXTRA_LEFT)) { alertClickCallback?.onLeftClick() }
        setupButton(view.findViewById(R.id.tv_right_button), args.getString(EXTRA_RIGHT)) { alertClickCallback?.onRightClick() }
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            alertClickCallback?.onCloseClick()
            // dismissAllowingStateLoss still closes the alert after its state has been saved,
            // where dismiss would throw.
            dismissAllowingStateLoss()
        }
    }

    private fun setupButton(button: TextView, text: String?, onClick: () -> Unit) {
        button.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        button.text = text
        button.setOnClickListener {
            onClick()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Back is reported as a close before the base class handles the key.
     */
    override fun onDialogBackPressed() {
        alertClickCallback?.onCloseClick()
        super.onDialogBackPressed()
    }

    private companion object {
        const val EXTRA_TITLE = "alert_title"
        const val EXTRA_CONTENT = "alert_content"
        const val EXTRA_LEFT = "alert_left_button_text"
        const val EXTRA_RIGHT = "alert_right_button_text"
    }
}
