/*
 * Gets a third-party token for a login type and hands it to the stub; with must set the activity
 * before signIn picks a route by type. Guest sends a per-install device id. Phone signs in, or
 * binds on the server when a user is already logged in. TapTap goes through a confirm dialog whose
 * chosen permissions become the token's scopes. A token that reaches signInSuccess is saved under
 * its type before the stub hears of it.
 */
package com.xd.intl.account.impl

import android.app.Activity
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.intl.account.utils.XDLoginTokenManager
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.stubs.PhoneSignInStub
import com.xd.intl.stubs.TapTapSignInStub
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * Third-party sign-in for each login type; a token it gets is kept by [XDLoginTokenManager].
 */
object TDSXDGAuthorizationComponent {
    private const val KEY_DEVICE_ID = "xd_guest_device_id"

    /**
     * A weak reference, so a finished activity can be collected; signIn then reports failure.
     */
    private var activityRef: WeakReference<Activity>? = null

    fun with(activity: Activity?): TDSXDGAuthorizationComponent {
        activityRef = WeakReference(activity)
        return this
    }

    fun signIn(type: LoginEntryType, stub: AuthorizationSaveThirdTokenStub) {
        // A missing activity makes signIn report the failure to the stub and return at once.
        val activity = activityRef?.get() ?: return stub.signInFailed(type, "activity is null")
        when (type) {
            LoginEntryType.GUEST -> {
                stub.signInStart()
                signInSuccess(type, SignInToken(type.type, deviceId(activity), null), stub)
            }

            LoginEntryType.PHONE -> {
                stub.signInStart()
                val token = SignInToken(type.type, PhoneSignInStub.signIn(), null)
                // With a user logged in, the phone token binds to that user and the answer comes
                // through onPhoneBindStatusResult; signInSuccess isn't called, so that token isn't
                // saved.
                if (GlobalUserStore.getCurrentXDUser() == null) {
                    signInSuccess(type, token, stub)
                } else {
                    bindPhone(token, stub)
                }
            }

            // TapTap calls signInStart only after the player confirms in the dialog; a cancel
            // there calls signInCancel instead.
            LoginEntryType.TAPTAP -> TapTapSignInConfirmDialogFragment.newInstance(
                object : TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
                    override fun onOneKeySignIn(permissionArray: Array<String>) {
                        stub.signInStart()
                        val token = TapTapSignInStub.authorize(permissionArray)
                        // The permission array becomes the token's scope list, so the server gets
                        // the scopes the player confirmed.
                        signInSuccess(type, SignInToken(type.type, token, permissionArray.toList()), stub)
                    }

                    override fun onSignInCancel() = stub.signInCancel(type)
                }
            ).show(activity.fragmentManager, TapTapSignInConfirmDialogFragment.TAG)

            else -> stub.signInFailed(type, "${type.name} has no sign-in")
        }
    }

    private fun signInSuccess(type: LoginEntryType, token: SignInToken, stub: AuthorizationSaveThirdTokenStub) {
        // Saved first, so isTokenActiveWithType already reports the type when the stub's
        // signInSuccess runs.
        XDLoginTokenManager.saveToken(type, token.token)
        stub.signInSuccess(type, token)
    }

    private fun bindPhone(token: SignInToken, stub: AuthorizationSaveThirdTokenStub) {
        TDSGlobalAccountComponent.bind(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                override fun onSuccess(result: BindStatusBean) = stub.onPhoneBindStatusResult(result, null)

                override fun onFailure(statusCode: Int, error: XDGError) = stub.onPhoneBindStatusResult(null, error)
            }))
    }

    private fun deviceId(activity: Activity): String {
        val prefs = activity.application.getSharedPreferences("xd_device", Activity.MODE_PRIVATE)
        // The first call creates a random UUID and stores it; later calls return that id until app
        // data is cleared, so each guest sign-in sends the same token.
        return prefs.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_DEVICE_ID, it).apply() }
    }

    /**
     * Clears saved tokens of every type; the device id lives in another preferences file, so a
     * later guest sign-in still sends the same id.
     */
    fun clearToken() {
        XDLoginTokenManager.clear()
    }
}
