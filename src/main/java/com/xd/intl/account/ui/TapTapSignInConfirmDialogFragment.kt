/*
 * A confirmation dialog for one-key sign-in. It shows a title naming the game, one checkbox row
 * per permission scope and an agreement checkbox. newInstance stores the listener, and initView
 * wires the clicks and builds the title and rows. Row clicks change the isSelected flags on the
 * shared PermissionScopeConfig objects, and oneKeySignIn later reads those same objects to collect
 * the selected keys. The close button and the back key report a cancel instead.
 */
package com.xd.intl.account.ui

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.account.R
import com.xd.intl.account.utils.PermissionScopeConfig
import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.AppUtils
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.common.widget.WebViewDialogFragment
import java.util.Locale

class TapTapSignInConfirmDialogFragment : BaseDialogFragment() {

  companion object {
    const val TAG = "TapTapSignInConfirmDialogFragment"
    private const val AGREEMENT_TITLE = ""
    private const val AGREEMENT_URL =
      "https://developer.taptap.cn/docs/user-licence-service-agreement/"

    @JvmStatic
    fun newInstance(listener: ITapSignInConfirmListener?): TapTapSignInConfirmDialogFragment {
      val fragment = TapTapSignInConfirmDialogFragment()
      fragment.confirmSignInListener = listener
      return fragment
    }
  }

  interface ITapSignInConfirmListener {
    fun onOneKeySignIn(permissionArray: Array<String>)
    fun onSignInCancel()
  }

  /**
   * Size limits in pixels. The width is capped by the screen, and the height only matters for the
   * landscape clamp in setupDialogSize.
   */
  private val mCommonDialogWidth by lazy { Res.DPToPX(520f) }
  private val mCommonDialogHeight by lazy { Res.DPToPX(662f) }
  private val mDialogHorizontalPaddingSize by lazy { Res.DPToPX(60f) }
  private val mDialogVerticalPaddingSize by lazy { Res.DPToPX(32f) }

  private var llPermissionContainer: LinearLayout? = null

  private var confirmSignInListener: ITapSignInConfirmListener? = null

  private var tvPermissionTitle: TextView? = null
  private var ivAgreementCheckBox: ImageView? = null

  /**
   * Keeps the same list whose items the row clicks mutate, so oneKeySignIn sees the user's toggles
   * without copying view state.
   */
  private var permissionScopeConfigList: List<PermissionScopeConfig>? = null


  override fun getLayoutResId(): Int {
    return R.layout.xd_acc_dialog_taptap_sign_in_confirm
  }

  /**
   * Reports the cancel first, then lets the default back handling close the dialog.
   */
  override fun onDialogBackPressed() {
    confirmSignInListener?.onSignInCancel()
    super.onDialogBackPressed()
  }

  override fun initView(view: View) {
    view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
      confirmSignInListener?.onSignInCancel()
      dismissAllowingStateLoss()
    }
    view.findViewById<TextView>(R.id.tv_one_key_sign_in_button).setOnClickListener {
      // A true result drops this click, so rapid repeat taps cannot start sign-in twice.
      if (CheckClickHelper.antiShakeClickWithTips()) {
        return@setOnClickListener
      }
      oneKeySignIn()
    }
    // The whole agreement row toggles the checkbox, and its selected state is the consent flag
    // that oneKeySignIn checks.
    view.findViewById<LinearLayout>(R.id.ll_agreement_container).setOnClickListener {
      ivAgreementCheckBox?.let {
        it.isSelected = !it.isSelected
      }
    }
    ivAgreementCheckBox = view.findViewById(R.id.iv_agreement_checkbox)
    val agreementTextView = view.findViewById<TextView>(R.id.tv_tap_agreement)
    agreementTextView.setOnClickListener {
      if (CheckClickHelper.antiShakeClickWithTips()) {
        return@setOnClickListener
      }
      val webViewDialog = WebViewDialogFragment.newInstance(AGREEMENT_TITLE, AGREEMENT_URL)
      if (!webViewDialog.isAdded) {
        webViewDialog.show(activity.fragmentManager, WebViewDialogFragment.TAG)
      }
    }

    llPermissionContainer = view.findViewById(R.id.ll_permission_container)
    tvPermissionTitle = view.findViewById(R.id.tv_permission_title)

    // Uses the configured game name when it is non-empty, otherwise the app name, and an empty
    // string if both are missing.
    val gameName = XDConfigManager.getInstance().getXdConfig()?.gameName?.takeIf { it.isNotEmpty() }
        ?: AppUtils.getAppName(activity)
    setPermissionScopeTitle(gameName ?: "")
    setupPermissionScope()
    LoginLogger.getInstance().taptapAuthorizeConfirmPage()
  }

  override fun setupDialogSize(width: Int, height: Int) {
    // For example, on a screen 480dp wide the width becomes min(520, 480-60) = 420dp.
    val finalWidth = mCommonDialogWidth.coerceAtMost(Res.getScreenWidth(activity) - mDialogHorizontalPaddingSize)
    var finalHeight =
        ViewGroup.LayoutParams.WRAP_CONTENT // 默认为 WRAP_CONTENT
    // In landscape on a screen 360dp tall, maxHeight is 328dp, which is below 662dp, so the height
    // is clamped to 328dp. In portrait the height stays as it is.
    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      val maxHeight = Res.getScreenHeight(activity) - mDialogVerticalPaddingSize
      if (mCommonDialogHeight > maxHeight) {
        finalHeight = maxHeight
      }
    }
    super.setupDialogSize(finalWidth, finalHeight)
  }

  private fun setPermissionScopeTitle(gameTitle: String) {
    tvPermissionTitle?.let {
      val title = String.format(
          Locale.US,
          activity.getString(R.string.xd_acc_one_key_sign_in_permission_scope_title),
          gameTitle
      )

      val spannable = SpannableString(title)
      // Only the first occurrence of the name is styled. If the name is missing, start is -1; if
      // it is empty, end equals start. Both cases skip the spans and show plain text.
      val start = title.indexOf(gameTitle)
      val end = start + gameTitle.length
      if (start >= 0 && end >= 0 && end > start) {
        spannable.setSpan(ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
      it.text = spannable
    }
  }

  private fun setupPermissionScope() {
    // If the helper returns null, the list stays null and no rows are added. oneKeySignIn then
    // calls no listener but still dismisses.
    permissionScopeConfigList = TapOneKeySignInHelper.getPermissionScopeConfigList()?.apply {
      if (isNotEmpty()) {
        forEach { permissionScopeConfig ->
          if (permissionScopeConfig.isSupportShowDescription) {
            llPermissionContainer?.addView(generateScopeItemView(permissionScopeConfig))
          }
        }
      }
    }
  }

  private fun generateScopeItemView(permissionScopeConfig: PermissionScopeConfig): View {
    val contentView = LayoutInflater.from(activity)
        .inflate(R.layout.xd_acc_item_permission_scope, llPermissionContainer, false)
    val checkboxView = contentView.findViewById<ImageView>(R.id.iv_item_permission_checkbox)
    contentView.findViewById<TextView>(R.id.tv_item_permission_scope_detail).text =
        permissionScopeConfig.permissionDescription ?: ""
    // A disabled checkbox keeps its layout default selection, and its config's isSelected cannot
    // be changed by clicks.
    if (permissionScopeConfig.isEnable) {
      checkboxView.isEnabled = true
      checkboxView.isSelected = permissionScopeConfig.isSelected
    } else {
      checkboxView.isEnabled = false
    }

    contentView.setOnClickListener {
      if (permissionScopeConfig.isEnable) {
        val isSelected = checkboxView.isSelected
        checkboxView.isSelected = !isSelected
        // The view and the config are flipped together so that the UI and the submitted keys stay
        // in step.
        permissionScopeConfig.isSelected = !isSelected
      }
    }
    return contentView
  }

  private fun oneKeySignIn() {
    // Only a checkbox that exists and is unselected blocks sign-in; a null view makes the
    // comparison false, so sign-in goes ahead.
    if (ivAgreementCheckBox?.isSelected == false) {

      TDSToastManager.instance().showShortMessage(activity,
          activity.getString(R.string.xd_acc_one_key_sign_in_check_agreement_tips)
      )
      return
    }
    // Keys are passed in list order, limited to the scopes currently marked selected.
    permissionScopeConfigList?.let { permissionScopeList ->
      confirmSignInListener?.onOneKeySignIn(
          permissionScopeList.filter { it.isSelected }.map { it.permissionKey }.toTypedArray()
      )
    }
    dismissAllowingStateLoss()
  }
}
