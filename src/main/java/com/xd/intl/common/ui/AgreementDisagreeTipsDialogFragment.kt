/*
 * Builds the confirm-disagree alert from four string resources looked up by name, and maps
 * AbstractAlertDialog's taps onto an IButtonClickListener.
 */
package com.xd.intl.common.ui

import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.Res
import com.xd.intl.common.widget.AbstractAlertDialog

/**
 * Asks again after a disagree: the positive (right) button goes back to the agreement, the
 * negative (left) one confirms the disagree.
 */
class AgreementDisagreeTipsDialogFragment : AbstractAlertDialog() {

    /**
     * Receives the two outcomes. The listener may be null, and then a tap only closes the alert.
     */
    interface IButtonClickListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: IButtonClickListener?): AgreementDisagreeTipsDialogFragment {
            val app = LifeUtil.getApp()
            return AgreementDisagreeTipsDialogFragment().apply {
                // The order is title, content, left, right, so the negative text labels the left
                // button. A missing resource gives "", which hides that button.
                setAlertTexts(
                    Res.getStringValue(app, "xdg_special_kr_agreement_disagree_tips_title"),
                    Res.getStringValue(app, "xdg_special_kr_agreement_disagree_tips_content"),
                    Res.getStringValue(app, "xdg_special_kr_agreement_disagree_tips_negative"),
                    Res.getStringValue(app, "xdg_special_kr_agreement_disagree_tips_positive")
                )
                alertClickCallback = object : AlertClickCallback {
                    override fun onRightClick() {
                        listener?.onPositiveClick()
                    }

                    override fun onLeftClick() {
                        listener?.onNegativeClick()
                    }

                    // The close icon counts as going back to the agreement, like the positive
                    // button. So does the back key, which AbstractAlertDialog reports as a close.
                    override fun onCloseClick() {
                        listener?.onPositiveClick()
                    }
                }
            }
        }
    }
}
