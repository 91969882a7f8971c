/*
 * Shows a message dialog with a title, scrollable content that is optionally HTML, up to two
 * buttons and a close icon. newInstance puts the texts in arguments and the callbacks in fields.
 * initView reads the texts back, binds each button to run its callback and then dismiss, and sizes
 * the content container. The size is recomputed on every configuration change from the screen's
 * pixel size and fixed dp limits. It chooses between wrap-content with margins and a fixed height
 * that fits the screen.
 */
package com.xd.intl.common.widget

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.UiThread
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment

class XDCommonDialog : BaseDialogFragment() {

    /**
     * 314 dp converted with the system display metrics; the dialog's target width.
     */
    private val dialogWid: Int by lazy {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 314f, Resources.getSystem().displayMetrics).toInt()
    }
    /**
     * Lower bound on height, applied as the container's minimumHeight in wrap-content cases.
     */
    private val dialogMinHei: Int by lazy {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320f, Resources.getSystem().displayMetrics).toInt()
    }
    /**
     * Height threshold in portrait; taller screens centre the dialog as if it were this tall.
     */
    private val dialogMaxHei: Int by lazy {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 412f, Resources.getSystem().displayMetrics).toInt()
    }
    // Read on each call: a rotation swaps the screen's width and height.
    private val screenWid: Int
        get() = Resources.getSystem().displayMetrics.widthPixels
    private val screenHei: Int
        get() = Resources.getSystem().displayMetrics.heightPixels
    /**
     * 8 dp inset subtracted from the screen size and also used as landscape margins.
     */
    private val dialogPaddingSize: Int by lazy {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt()
    }

    private var llContentContainer: LinearLayout? = null

    override fun getLayoutResId(): Int {
        return R.layout.xdg_simple_dialog
    }

    override fun initView(view: View) {
        llContentContainer = view.findViewById(R.id.ll_content_container)
        // Dismissing with state loss allowed avoids an exception if the click comes after the
        // instance state has been saved.
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            closeButtonClickFunc?.invoke()
            dismissAllowingStateLoss()
        }

        // Without arguments, the texts keep their layout defaults and neither button gets a click
        // listener.
        arguments?.let {
            view.findViewById<TextView>(R.id.tv_dialog_title)?.apply {
                text = it.getString(DIALOG_EXTRAS_TITLE, "")
            }
            view.findViewById<TextView>(R.id.tv_dialog_content)?.apply {
                val needHtmlFormat = it.getBoolean(DIALOG_EXTRA_CONTENT_HTML_FORMAT, false)
                val contentText = it.getString(DIALOG_EXTRAS_CONTENT, "")
                // HTML is parsed only when the flag is set; otherwise the raw string is shown.
                text = if (needHtmlFormat) Html.fromHtml(contentText) else contentText
                // Lets long content scroll inside the TextView itself.
                movementMethod = ScrollingMovementMethod.getInstance()
            }
            it.getString(DIALOG_EXTRAS_LEFT_BUTTON_TEXT, "")?.let { buttonText ->
                view.findViewById<TextView>(R.id.tv_left_button)?.apply {
                    // An empty string hides the button; the listener is still attached.
                    if (buttonText.isEmpty()) {
                        visibility = View.GONE
                    } else {
                        text = buttonText
                        visibility = View.VISIBLE
                    }
                    setOnClickListener {
                        leftButtonClickFunc?.invoke()
                        dismissAllowingStateLoss()
                    }
                }
            }
            it.getString(DIALOG_EXTRAS_RIGHT_BUTTON_TEXT, "")?.let { buttonText ->
                view.findViewById<TextView>(R.id.tv_right_button)?.apply {
                    if (buttonText.isEmpty()) {
                        visibility = View.GONE
                    } else {
                        text = buttonText
                        visibility = View.VISIBLE
                    }
                    setOnClickListener {
                        rightButtonClickFunc?.invoke()
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
        // Initial sizing uses the current orientation; onConfigurationChanged repeats it with the
        // new one.
        updateDialogSizeByOrientation(Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation)
    }

    override fun onDialogBackPressed() {
        // Back press runs the same close callback as the close icon before the default handling.
        closeButtonClickFunc?.invoke()
        super.onDialogBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateDialogSizeByOrientation(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation)
    }

    /**
     * Does nothing unless the container exists and its parent gives it RelativeLayout params.
     */
    private fun updateDialogSizeByOrientation(orientationLandscape: Boolean) {
        llContentContainer
            ?.let { llContent ->
                (llContent.layoutParams as? RelativeLayout.LayoutParams)
                    ?.let { lp ->
                        lp.width = if (orientationLandscape) {
                            dialogWid
                        } else {
                            // Example at density 3: dialogWid is 942 px, and on a 900 px wide
                            // screen the width is capped at 900 - 24 = 876.
                            dialogWid.coerceAtMost(screenWid - dialogPaddingSize)
                        }
                        val tmpHei = screenHei - dialogPaddingSize
                        if (orientationLandscape) {
                            // Example at density 3 with a 1080 px high landscape screen: tmpHei is
                            // 1056 > 960, so the dialog wraps its content with 24 px margins.
                            if (tmpHei > dialogMinHei) {
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                llContent.minimumHeight = dialogMinHei
                                lp.topMargin = dialogPaddingSize
                                lp.bottomMargin = dialogPaddingSize
                            } else {
                                lp.height = tmpHei
                            }
                        } else {
                            // Example at density 3 with a 2340 px high screen: tmpHei is 2316 >
                            // 1236, so each margin is (2340 - 1236) / 2 = 552.
                            if (tmpHei > dialogMaxHei) {
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                llContent.minimumHeight = dialogMinHei
                                val tmpMargin = (screenHei - dialogMaxHei) / 2
                                lp.topMargin = tmpMargin
                                lp.bottomMargin = tmpMargin
                            } else if (tmpHei > dialogMinHei) {//use wrap content
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                llContent.minimumHeight = dialogMinHei
                                val tmpMargin = (screenHei - tmpHei) / 2
                                lp.topMargin = tmpMargin
                                lp.bottomMargin = tmpMargin
                            } else {
                                // Too short for the minimum: the height is fixed to the available
                                // space, and the margins and minimumHeight keep whatever values
                                // they had before.
                                lp.height = tmpHei
                            }
                        }
                        // Reassigning the params makes the view lay out again with the new size.
                        llContent.layoutParams = lp
                    }
            }
    }

    /**
     * Argument keys are private; only TAG is public.
     */
    companion object {
        const val TAG = "XDCommonDialog"
        private const val DIALOG_EXTRAS_TITLE = "dialog_extras_title"
        private const val DIALOG_EXTRAS_CONTENT = "dialog_extras_content"
        private const val DIALOG_EXTRA_CONTENT_HTML_FORMAT = "dialog_extra_content_html_format"
        private const val DIALOG_EXTRAS_LEFT_BUTTON_TEXT = "dialog_extras_left_button_text"
        private const val DIALOG_EXTRAS_RIGHT_BUTTON_TEXT = "dialog_extras_right_button_text"

        /**
         * Empty button texts, the default, leave that button hidden.
         */
        @UiThread
        @JvmStatic
        fun newInstance(
            title: String,
            content: String,
            contentTextSupportHtmlFormat: Boolean = false,
            leftButtonText: String = "",
            rightButtonText: String = "",
            closeButtonClickFunc: (() -> Unit)? = null,
            leftButtonClickFunc: (() -> Unit)? = null,
            rightButtonClickFunc: (() -> Unit)? = null
        ): XDCommonDialog {
            return XDCommonDialog().apply {
                arguments = Bundle().apply {
                    putString(DIALOG_EXTRAS_TITLE, title)
                    putString(DIALOG_EXTRAS_CONTENT, content)
                    putBoolean(DIALOG_EXTRA_CONTENT_HTML_FORMAT, contentTextSupportHtmlFormat)
                    putString(DIALOG_EXTRAS_LEFT_BUTTON_TEXT, leftButtonText)
                    putString(DIALOG_EXTRAS_RIGHT_BUTTON_TEXT, rightButtonText)
                }
                this.closeButtonClickFunc = closeButtonClickFunc
                this.leftButtonClickFunc = leftButtonClickFunc
                this.rightButtonClickFunc = rightButtonClickFunc
            }
        }
    }

    /**
     * Callbacks live only on this instance and are not put in the arguments bundle.
     */
    private var closeButtonClickFunc: (() -> Unit)? = null
    private var leftButtonClickFunc: (() -> Unit)? = null
    private var rightButtonClickFunc: (() -> Unit)? = null
}
