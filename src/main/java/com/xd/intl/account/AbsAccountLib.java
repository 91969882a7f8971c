/*
 * Abstract account API that a game codes against; getInstance hands back the instance from
 * XDAccountCore, so each account call goes through that object. Most methods report through the
 * callback they are given, while isTokenActiveWithType answers with a plain boolean.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * The account API that a game calls; {@link #getInstance()} gives the library's one account core.
 */
public abstract class AbsAccountLib {

    /**
     * Delegates on every call, so callers get whatever XDAccountCore.getInstance returns at that
     * moment.
     */
    public static AbsAccountLib getInstance() {
        return XDAccountCore.getInstance();
    }

    /**
     * The example calls init with its activity before loginByType.
     */
    public abstract void init(Activity activity);

    public abstract void login(LoginEntriesConfig loginEntriesConfig, Callback<XDGUser> callback);

    public abstract void loginByType(LoginEntryType type, Callback<XDGUser> callback);

    public abstract void logout();

    public abstract void openUserCenter();

    public abstract void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback);

    public abstract XDGUserStatusChangeCallback getUserStatusChangeCallback();

    public abstract void getUser(Callback<XDGUser> callback);

    public abstract void accountCancellation();

    public abstract void bindByType(LoginEntryType type, XDGBindResultCallback callback);

    public abstract boolean isTokenActiveWithType(LoginEntryType type);
}
