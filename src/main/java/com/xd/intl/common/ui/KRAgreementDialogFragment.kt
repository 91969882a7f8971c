/*
 * Presents a consent dialog with three required boxes (user agreement, privacy policy, user age),
 * two optional day and night push boxes, a check-all text, and agree and disagree buttons.
 * newInstance puts the AgreementConfig in the arguments and keeps the callback in a field.
 * initView binds the views, reads the config back and calls setupCheckBox, which wires the row
 * taps and builds the titles with their link spans. Every row toggle runs through
 * checkCheckBoxStatus, which sets the check-all icon and curCheckStatus and restyles the agree
 * button. Agree saves the push choices and reports them, while disagree first asks for
 * confirmation in a second dialog.
 */
package com.xd.intl.common.ui

import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.callback.AgreementCallback
import com.xd.intl.common.entities.AgreementConfig
import com.xd.intl.common.utils.ActivityUtils
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.D4MUtils
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.TDSLogger
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.WebViewDialogFragment

import java.util.Locale

class KRAgreementDialogFragment : BaseDialogFragment() {
    companion object {
        /**
         * Bundle key under which newInstance stores the config and initView reads it back.
         */
        private const val EXTRA_AGREEMENT_CONFIG = "xd_extra_agreement_config"

        @JvmStatic
        fun newInstance(agreementConfig: AgreementConfig, agreementCallback: AgreementCallback?): KRAgreementDialogFragment {
            // The config travels in the arguments Bundle, which the fragment keeps across
            // recreation, while the callback is held only in mAgreementCallback. A null callback
            // is accepted because every call on it is null-safe.
            return KRAgreementDialogFragment().apply {
                // setting arguments
                val bundle = Bundle()
                bundle.putParcelable(EXTRA_AGREEMENT_CONFIG, agreementConfig)
                arguments = bundle
                // callback
                setAgreementCallback(agreementCallback)
            }
        }
    }

    /**
     * Receives onAgree with the push tag string, or onDisagree after the refusal is confirmed.
     */
    private var mAgreementCallback: AgreementCallback? = null

    /**
     * Kept as a field so setCheckAllStatus can swap its start icon after initView.
     */
    private var tvCheckAll: TextView? = null

    // 用户协议
    private var llUserAgreement: LinearLayout? = null
    private var cbUserAgreement: CheckBox? = null
    private var tvUserAgreementTitle: TextView? = null
    // 隐私协议
    private var llPrivacyPolicy: LinearLayout? = null
    private var cbPrivacyPolicy: CheckBox? = null
    private var tvPrivacyPolicyTitle: TextView? = null
    // 用户年龄
    private var llUserAge: LinearLayout? = null
    private var cbUserAge: CheckBox? = null
    private var tvUserAgeTitle: TextView? = null
    // 昼间信息推送
    private var llDayPush: LinearLayout? = null
    private var cbDayPush: CheckBox? = null
    private var tvDayPushTitle: TextView? = null
    // 夜间信息推送
    private var llNightPush: LinearLayout? = null
    private var cbNightPush: CheckBox? = null
    private var tvNightPushTitle: TextView? = null

    private var btnAgree:Button? = null

    /**
     * Null until initView reads it, and also null if the arguments carry no config, in which case
     * both title links open nothing.
     */
    private var mAgreementConfig: AgreementConfig? = null

    /**
     * Hold a link's character range, start inclusive and end exclusive, with -1 meaning no range
     * has been recorded.
     */
    private var userAgreementSelectionStart = -1
    private var userAgreementSelectionEnd = -1
    private var privacyPolicySelectionStart = -1
    private var privacyPolicySelectionEnd = -1

    /**
     * States of the check-all icon: no box checked, some but not all five checked, or all five
     * checked.
     */
    private sealed class CheckStatus {
        object UnCheck: CheckStatus()
        object Mid: CheckStatus()
        object Checked: CheckStatus()
    }

    /**
     * Starts as UnCheck, like the boxes, so the first tap on the check-all text checks every box.
     */
    private var curCheckStatus: CheckStatus = CheckStatus.UnCheck

    override fun getLayoutResId(): Int {
        return R.layout.xdg_dialog_kr_agreement
    }

    /**
     * The desiredWidth and desiredHeight arguments are ignored. Both values are recomputed from
     * the current orientation and screen size and handed to the base class.
     */
    override fun setupDialogSize(desiredWidth: Int, desiredHeight: Int) {
        val width: Int
        val height: Int

        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: 400dp fixed width, constrain height to screen
            width = UIUtils.dp2px(400f)
            height = Res.getScreenHeight(this.activity) - UIUtils.dp2px(48f)
        } else {
            // Portrait: full width minus 40dp margin, fixed height 312dp
            width = Res.getScreenWidth(this.activity) - UIUtils.dp2px(40f)
            height = UIUtils.dp2px(312f)
        }
        super.setupDialogSize(width, height)
    }

    override fun initView(view: View) {
        // The title is null-checked and may be absent. The layout must contain tv_tips,
        // tv_check_all, btn_agree and btn_disagree, because those are used below without checks.
        val tvAgreementTitle = view.findViewById<TextView>(R.id.tv_agreement_title)
        if (tvAgreementTitle != null) {
            tvAgreementTitle.text = Res.getStringValue(activity,"xdg_special_kr_agreement_title")
            tvAgreementTitle.setOnClickListener {
                // 点击开启参数上报
                if (D4MUtils.getConfigUploadEnable(10)) {
                    TDSToastManager.instance().showShortMessage(activity, "已开启参数上报")
                }
            }
        }

        val tvTips = view.findViewById<TextView>(R.id.tv_tips)
        tvTips.text = Res.getStringValue(activity,"xdg_special_kr_agreement_tips")

        val tvCheckAll = view.findViewById<TextView>(R.id.tv_check_all)
        tvCheckAll.text = Res.getStringValue(activity,"xdg_special_kr_agreement_agree_all_title")
        this.tvCheckAll = tvCheckAll
        llUserAgreement = view.findViewById<LinearLayout>(R.id.ll_user_agreement)
        cbUserAgreement = view.findViewById<CheckBox>(R.id.cb_user_agreement)
        tvUserAgreementTitle = view.findViewById<TextView>(R.id.tv_user_agreement_title)
        llPrivacyPolicy = view.findViewById<LinearLayout>(R.id.ll_privacy_policy)
        cbPrivacyPolicy = view.findViewById<CheckBox>(R.id.cb_privacy_policy)
        tvPrivacyPolicyTitle = view.findViewById<TextView>(R.id.tv_privacy_policy_title)
        llUserAge = view.findViewById<LinearLayout>(R.id.ll_user_age)
        cbUserAge = view.findViewById<CheckBox>(R.id.cb_user_age)
        tvUserAgeTitle = view.findViewById<TextView>(R.id.tv_user_age_title)
        llDayPush = view.findViewById<LinearLayout>(R.id.ll_day_push)
        cbDayPush = view.findViewById<CheckBox>(R.id.cb_day_push)
        tvDayPushTitle = view.findViewById<TextView>(R.id.tv_day_push_title)
        llNightPush = view.findViewById<LinearLayout>(R.id.ll_night_push)
        cbNightPush = view.findViewById<CheckBox>(R.id.cb_night_push)
        tvNightPushTitle = view.findViewById<TextView>(R.id.tv_night_push_title)

        val btnAgree = view.findViewById<Button>(R.id.btn_agree)
        btnAgree.text = Res.getStringValue(activity,"xdg_special_kr_agreement_btn_agree")
        btnAgree.setOnClickListener {
            // The required boxes are tested in order. An empty branch for an unchecked one leaves
            // the chain and falls to the toast below, and only the all-required path returns
            // early. The push boxes are optional and never block agreeing.
            if (cbUserAgreement?.isChecked != true) {

            } else if (cbPrivacyPolicy?.isChecked != true) {

            } else if (cbUserAge?.isChecked != true) {

            } else {
                // 昼间信息推送
                LocalCacheManager.setCurrentKRDayPushServiceEnable(cbDayPush?.isChecked == true)
                // 夜间信息推送
                LocalCacheManager.setCurrentKRNightPushServiceEnable(cbNightPush?.isChecked == true)
                // 用户信息实时更新
                CurrentSessionDataManager.getInstance().setKrOptionalDayPushSelected(cbDayPush?.isChecked == true)
                CurrentSessionDataManager.getInstance().setKrOptionalNightPushSelected(cbNightPush?.isChecked == true)
                // The tag string is built from the optional boxes. For example, day checked and
                // night unchecked gives "kr_day_push_enable, kr_night_push_disable".
                var tagInfo = ""
                tagInfo = tagInfo + "kr_day_push_" + if (cbDayPush?.isChecked == true) "enable" else "disable"
                tagInfo = tagInfo + ", kr_night_push_" + if (cbNightPush?.isChecked == true) "enable" else "disable"
                // The callback runs before the dialog closes. dismissAllowingStateLoss lets the
                // dismissal go through even if the host state has already been saved.
                mAgreementCallback?.onAgree(tagInfo)
                dismissAllowingStateLoss()
                return@setOnClickListener
            }
            // Reached only when a required box is unchecked, and the dialog stays open.
            TDSToastManager.instance().showShortMessage(activity, Res.getStringValue(activity,"xdg_special_kr_agreement_required_tips"))
        }
        this.btnAgree = btnAgree

        val btnDisagree = view.findViewById<Button>(R.id.btn_disagree)
        btnDisagree.text = Res.getStringValue(activity,"xdg_special_kr_agreement_btn_disagree")
        btnDisagree.setOnClickListener {
            // The confirmation dialog is added through the host activity's fragment manager, so it
            // is shown only while that activity is alive.
            if (ActivityUtils.isActivityAlive(activity)) {
                val disagreeDialog = AgreementDisagreeTipsDialogFragment.newInstance(object : AgreementDisagreeTipsDialogFragment.IButtonClickListener {
                    // The positive choice does nothing and leaves the agreement dialog open.
                    override fun onPositiveClick() {
                    }

                    // The negative choice confirms the refusal: the callback hears onDisagree and
                    // the agreement dialog closes.
                    override fun onNegativeClick() {
                        mAgreementCallback?.onDisagree()
                        dismissAllowingStateLoss()
                    }
                })
                if (!disagreeDialog.isAdded) {
                    disagreeDialog.show(activity.fragmentManager, "AgreementDisagreeTipsDialogFragment")
                }
            }
        }

        // Must be read before setupCheckBox, which passes this config's userAgreement and
        // privacyPolicy URLs to the title links.
        mAgreementConfig = arguments?.getParcelable(EXTRA_AGREEMENT_CONFIG)

        // Relies on the row, box and title views found above.
        setupCheckBox()

        tvCheckAll.setOnClickListener {
            // From Checked, a tap clears all five boxes. From UnCheck or Mid, it checks all five,
            // so a partly checked list is completed rather than cleared. The boxes are set
            // directly, so checkCheckBoxStatus does not run, and the state and button are updated
            // here instead.
            when (curCheckStatus) {
                CheckStatus.Checked -> {
                    cbUserAgreement?.isChecked = false
                    cbPrivacyPolicy?.isChecked = false
                    cbUserAge?.isChecked = false
                    cbDayPush?.isChecked = false
                    cbNightPush?.isChecked = false
                    setCheckAllStatus(CheckStatus.UnCheck)
                }
                else -> {
                    cbUserAgreement?.isChecked = true
                    cbPrivacyPolicy?.isChecked = true
                    cbUserAge?.isChecked = true
                    cbDayPush?.isChecked = true
                    cbNightPush?.isChecked = true
                    setCheckAllStatus(CheckStatus.Checked)
                }
            }
            updateButtonStatus()
        }
    }

    /**
     * Wires each row so a tap toggles its box and recomputes the check-all and button state, then
     * fills the five titles. Only the agreement and privacy titles get a name and URL for a link.
     */
    private fun setupCheckBox() {
        // user agreement
        val userAgreementClickListener = View.OnClickListener {
            // LinkMovementMethod selects a link's span when it is touched and leaves that
            // selection after the click. A selection on the title therefore means the tap opened
            // the link, and the box is not toggled.
            if (it is TextView) {
                if (it.selectionStart != -1 && it.selectionEnd!= -1) {
                    // ignore
                    return@OnClickListener
                }
            }
            cbUserAgreement?.isChecked = !(cbUserAgreement?.isChecked ?: false)

            checkCheckBoxStatus()
        }
        // A title with a movement method becomes clickable and takes its own taps, so the row
        // listener is attached to the title as well.
        llUserAgreement?.setOnClickListener(userAgreementClickListener)
        tvUserAgreementTitle?.setOnClickListener(userAgreementClickListener)
        // privacy policy
        val privacyPolicyClickListener = View.OnClickListener {
            if (it is TextView) {
                if (it.selectionStart != -1 && it.selectionEnd!= -1) {
                    // ignore
                    return@OnClickListener
                }
            }
            cbPrivacyPolicy?.isChecked = !(cbPrivacyPolicy?.isChecked ?: false)

            checkCheckBoxStatus()
        }
        llPrivacyPolicy?.setOnClickListener(privacyPolicyClickListener)
        tvPrivacyPolicyTitle?.setOnClickListener(privacyPolicyClickListener)

        // user age
        llUserAge?.setOnClickListener {
            // The age, day push and night push titles carry no link, so only their rows listen.
            cbUserAge?.isChecked = !(cbUserAge?.isChecked ?: false)

            checkCheckBoxStatus()
        }

        // day push
        llDayPush?.setOnClickListener {
            cbDayPush?.isChecked = !(cbDayPush?.isChecked ?: false)

            checkCheckBoxStatus()
        }

        // night push
        llNightPush?.setOnClickListener {
            cbNightPush?.isChecked = !(cbNightPush?.isChecked ?: false)

            checkCheckBoxStatus()
        }

        // update view
        setAgreementTitleText(
            tvUserAgreementTitle, true,
            Res.getStringValue(activity,"xdg_special_kr_agreement_user_agreement_title"),
            Res.getStringValue(activity,"xdg_special_kr_agreement_user_agreement_name"),
            mAgreementConfig?.userAgreement
        )
        setAgreementTitleText(
            tvPrivacyPolicyTitle, true,
            Res.getStringValue(activity,"xdg_special_kr_agreement_privacy_policy_title"),
            Res.getStringValue(activity,"xdg_special_kr_agreement_privacy_policy_name"),
            mAgreementConfig?.privacyPolicy
        )
        // Age is marked required. Day and night push are marked optional and pass no link name, so
        // they get no link span and no LinkMovementMethod.
        setAgreementTitleText(tvUserAgeTitle, true, Res.getStringValue(activity,"xdg_special_kr_agreement_user_age_title"))
        setAgreementTitleText(tvDayPushTitle, false, Res.getStringValue(activity,"xdg_special_kr_agreement_day_push_title"))
        setAgreementTitleText(tvNightPushTitle, false, Res.getStringValue(activity,"xdg_special_kr_agreement_day_night_title"))
    }

    /**
     * Builds "(label) title", with the label taken from the required or optional string and drawn
     * in grey. When hyperLinkName occurs in the text, a clickable span opening hyperLinkUrl covers
     * it. For example, "(Required)" with title "Terms of Service apply" gives a grey span over
     * 0–10 and a link over 11–27.
     */
    private fun setAgreementTitleText(tv: TextView?, required: Boolean, title: String, hyperLinkName: String? = null, hyperLinkUrl: String? = null) {
        val label = String.format(Locale.US, "(%s)", Res.getStringValue(activity,if (required) "xdg_common_required" else "xdg_common_optional"))
        val text = String.format(Locale.US, "%s %s", label, title)
        val startIndex = text.indexOf(label)
        // Is -1 when no name is given or it is not found. indexOf takes the first match, which
        // could fall inside the label.
        val linkStartIndex = hyperLinkName?.let { text.indexOf(it) } ?: -1

        val res = SpannableString(text)
        // Normally 0, since the text starts with the label.
        if (startIndex >= 0) {
            // An exception from the color lookup or setSpan is logged, and the text is still
            // assigned below with whatever spans were already applied.
            try {
                res.setSpan(ForegroundColorSpan(activity.resources.getColor(R.color.xdg_color_888888)), startIndex, startIndex + label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (linkStartIndex >= 0) {
                    if (cbUserAgreement == tv) {
                        userAgreementSelectionStart = linkStartIndex
                        userAgreementSelectionEnd = linkStartIndex + (hyperLinkName?.length ?: 0)
                    }
                    if (cbPrivacyPolicy == tv) {
                        privacyPolicySelectionStart = linkStartIndex
                        privacyPolicySelectionEnd = linkStartIndex + (hyperLinkName?.length ?: 0)
                    }

                    // Drawing is overridden to use the link color without an underline.
                    res.setSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = activity.resources.getColor(R.color.xdg_color_15c5ce)
                            ds.setUnderlineText(false)
                        }

                        override fun onClick(widget: View) {
                            // A null URL makes the link tap do nothing. Otherwise the URL opens in
                            // a web view dialog on the host activity's fragment manager.
                            hyperLinkUrl?.let {
                                WebViewDialogFragment.newInstance("", it).apply {
                                    if (!isAdded) {
                                        show(this@KRAgreementDialogFragment.activity.fragmentManager, WebViewDialogFragment.TAG)
                                    }
                                }
                            }
                        }

                    }, linkStartIndex, linkStartIndex + (hyperLinkName?.length ?: 0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } catch (e: Exception) {
                TDSLogger.e("set span error: ${e.message}")
            }
        }
        tv?.text = res

        // ClickableSpan taps are dispatched only under LinkMovementMethod, so only titles with a
        // link get it.
        if (linkStartIndex >= 0) {
            tv?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Derives the check-all state from all five boxes, optional push boxes included, then restyles
     * the agree button. For example, the three required boxes checked and both push boxes
     * unchecked gives Mid for check-all but an enabled-looking agree button.
     */
    private fun checkCheckBoxStatus() {
        if (cbUserAgreement?.isChecked == true && cbPrivacyPolicy?.isChecked == true &&
            cbUserAge?.isChecked == true && cbDayPush?.isChecked == true && cbNightPush?.isChecked == true
        ) {
            // 如果全部同意，则 “已全部同意”
            setCheckAllStatus(CheckStatus.Checked)
            updateButtonStatus()
        } else {
            // 如果有任何一个同意了,则全部同意需要是中间态
            if (cbUserAgreement?.isChecked == true || cbPrivacyPolicy?.isChecked == true ||
                cbUserAge?.isChecked == true || cbDayPush?.isChecked == true || cbNightPush?.isChecked == true
            ) {
                setCheckAllStatus(CheckStatus.Mid)
            } else {
                setCheckAllStatus(CheckStatus.UnCheck)
            }

            updateButtonStatus()
        }
    }

    /**
     * Only the background changes. The button stays clickable, and its click handler re-checks the
     * required boxes on its own.
     */
    private fun updateButtonStatus() {
        if (cbUserAgreement?.isChecked == true && cbPrivacyPolicy?.isChecked == true && cbUserAge?.isChecked == true) {
            btnAgree?.setBackgroundResource(R.drawable.xdg_agreement_positive_enable_button_bg)
        } else {
            btnAgree?.setBackgroundResource(R.drawable.xdg_agreement_positive_disable_button_bg)
        }
    }

    /**
     * Stores the state that the check-all click handler reads, then swaps the start icon to match.
     */
    private fun setCheckAllStatus(status: CheckStatus) {
        curCheckStatus = status

        val drawable = when(status) {
            CheckStatus.UnCheck -> resources?.getDrawable(R.drawable.icon_agreement_checkbox_rectangle_uncheck)
            CheckStatus.Mid -> resources?.getDrawable(R.drawable.icon_agreement_checkbox_rectangle_check_mid_status)
            CheckStatus.Checked -> resources?.getDrawable(R.drawable.icon_agreement_checkbox_rectangle_checked)
        }
        val iconSize = UIUtils.dp2px(16f)
        // setCompoundDrawablesRelative draws with the drawable's existing bounds, so they are set
        // to a 16dp square first. A null drawable just clears the icon.
        drawable?.setBounds(0, 0, iconSize, iconSize)
        tvCheckAll?.setCompoundDrawablesRelative(drawable, null, null, null)
    }

    /**
     * Only called from newInstance, right after construction.
     */
    private fun setAgreementCallback(agreementCallback: AgreementCallback?) {
        mAgreementCallback = agreementCallback
    }
}
