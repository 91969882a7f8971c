package com.xd.intl.account.callback;

import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * The steps of a third-party sign-in. A phone sign-in with a logged-in user binds on the server
 * itself and reports through {@link #onPhoneBindStatusResult}.
 */
public abstract class AuthorizationSaveThirdTokenStub {
    public abstract void signInStart();

    public abstract void signInSuccess(LoginEntryType type, SignInToken signInToken);

    public abstract void signInFailed(LoginEntryType type, String msg);

    public abstract void signInCancel(LoginEntryType type);

    public void onPhoneBindStatusResult(BindStatusBean bindStatusBean, XDGError e) {
    }
}
