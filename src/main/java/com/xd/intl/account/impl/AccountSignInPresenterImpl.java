/*
 * Turns a login type into a logged-in user. login asks TDSXDGAuthorizationComponent for a
 * third-party token, and loginWithToken trades it at the account server on an io thread and comes
 * back on the main thread. deliver then passes the outcome to the callback. Only the first outcome
 * is passed on, so setLoginCallback must come before login and resetLoginStatus before reusing the
 * object; otherwise a result is dropped. unAttachView drops both the activity and the callback.
 */
package com.xd.intl.account.impl;

import android.app.Activity;

import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.RxLoadingTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Signs in with a login type, logs in on the account server with the token, saves the user and
 * hands the callback the user or the error, once.
 */
public class AccountSignInPresenterImpl {
    private Activity activity;
    private CallbackStub<XDGUser> loginCallback;
    /**
     * Set by the first outcome that reaches a callback; later successes, failures or cancels are
     * dropped until resetLoginStatus clears it.
     */
    private boolean resultDelivered;

    public AccountSignInPresenterImpl(Activity activity) {
        this.activity = activity;
    }

    public void resetLoginStatus() {
        resultDelivered = false;
    }

    public void setLoginCallback(CallbackStub<XDGUser> loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void unAttachView() {
        activity = null;
        loginCallback = null;
    }

    public void login(LoginEntryType type) {
        TDSXDGAuthorizationComponent.INSTANCE.with(activity).signIn(type, new AuthorizationSaveThirdTokenStub() {
            @Override
            public void signInStart() {
            }

            @Override
            public void signInSuccess(LoginEntryType type, SignInToken signInToken) {
                loginWithToken(signInToken);
            }

            @Override
            public void signInFailed(LoginEntryType type, String msg) {
                // The sign-in's message serves as both the player message and the detail message;
                // a failure and a cancel carry the same code and differ only in text.
                deliver(null, new XDGError(9999, msg, msg));
            }

            @Override
            public void signInCancel(LoginEntryType type) {
                deliver(null, new XDGError(9999, "login cancelled: " + type.getName()));
            }
        });
    }

    private void loginWithToken(SignInToken signInToken) {
        TDSGlobalAccountComponent.INSTANCE
                .login(signInToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLoadingTransformer.<XDGUser>newAutoLoadingTransformer(activity))
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGUser>() {
                    @Override
                    public void onSuccess(XDGUser user) {
                        // The user is stored before the callback runs, so code inside the callback
                        // can read it from GlobalUserStore.
                        GlobalUserStore.INSTANCE.saveXDUser(user);
                        deliver(user, null);
                    }

                    @Override
                    public void onFailure(int statusCode, XDGError error) {
                        deliver(null, error);
                    }
                }));
    }

    private void deliver(XDGUser user, XDGError error) {
        // A missing callback returns before the flag is set, so a callback set afterwards can
        // still receive a later outcome.
        if (resultDelivered || loginCallback == null) {
            return;
        }
        resultDelivered = true;
        loginCallback.onCallback(user, error);
    }
}
