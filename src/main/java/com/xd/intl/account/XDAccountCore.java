/*
 * Runs account login, logout, binding and the account web pages as one process-wide singleton that
 * keeps the Activity from init, an initialized flag and one user-status listener. Login has two
 * paths. A cached user goes through autoLogin's RxJava chain (token checks, user-info fetch, a
 * silent refresh, the TDS session check). With no cached user, a login dialog opens. Both paths
 * end in onLoginSuccess or onLoginFailed, and the failure path clears the session through
 * logoutImpl. Binding first signs in with the third-party platform, then sends the token to the
 * server, and handleBindResult records the new bound type. init must be called first: login,
 * loginByType and bindByType reject calls until then, and the UI steps read the stored Activity.
 */
package com.xd.intl.account;

import android.app.Activity;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.webkit.URLUtil;

import cn.leancloud.LCException;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.impl.AccountSignInPresenterImpl;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.account.ui.AccountCancellationDialogFragment;
import com.xd.intl.account.ui.AccountSafeFragment;
import com.xd.intl.account.ui.AccountSimpleContentDialog;
import com.xd.intl.account.ui.LoginFragment;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.account.utils.XDLoginTokenManager;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.CheckNetworkManager;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.utils.XDAgreementManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.xd.intl.common.widget.TDSToastManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.HttpException;

/**
 * <p>
 *     内部登录核心类。
 * </p>
 * 登录成功后会调用 {@link XDGSDK} setCurrentUserXXX 三个接口更新推送设置
 */
class XDAccountCore extends AbsAccountLib {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance, so
     * another thread never sees a half-constructed one.
     */
    private static volatile XDAccountCore instance;

    /**
     * Set only by init and never reset in this class. login, loginByType and bindByType answer
     * with error 9999 while it is false.
     */
    private boolean initialized = false;
    /**
     * A weak reference, so this singleton does not keep the Activity alive. Every dialog, toast
     * and fragment step reads it through get().
     */
    private WeakReference<Activity> mWeakRefActivity;
    /**
     * Holds only one listener: addUserStatusChangeCallback replaces the previous one rather than
     * adding to it.
     */
    private XDGUserStatusChangeCallback mUserStatusCallback;

    public static XDAccountCore getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (XDAccountCore.class) {
                if (instance == null) {
                    instance = new XDAccountCore();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Activity activity) {
        // The reference is replaced only when a different Activity is passed. Calling init again
        // with the same Activity keeps the existing reference.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
            mWeakRefActivity = new WeakReference<>(activity);
        }
        initialized = true;
    }

    @Override
    public void login(LoginEntriesConfig loginEntriesConfig, final Callback<XDGUser> callback) {
        // When the anti-shake helper reports a repeated call, login returns at once without
        // logging and without invoking the callback.
        if (CheckClickHelper.antiShakeClickWithTips()) return;
        // loginStart is recorded before the init check, so a call that is rejected still logs both
        // a start and a failure.
        LoginLogger.getInstance().loginStart();

        if (!initialized) {
            if (callback != null) {
                callback.onCallback(null, new XDGError(9999, "not initialized", "not initialized"));
            }
            LoginLogger.getInstance().loginFailed("not initialized");
            return;
        }
        // The cached user decides the path. If one is stored, autoLogin re-validates it with the
        // server. If none is stored, the login dialog lets the user choose an entry.
        final XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (currentXDUser != null) {
            // 已有本地用户，进行自动登录
            autoLogin(currentXDUser, callback);

        } else {
            showLoginDialog(loginEntriesConfig, callback);
        }


    }

    @Override
    public void loginByType(final LoginEntryType type, final Callback<XDGUser> tempLoginCallback) {
        if (CheckClickHelper.antiShakeClickWithTips()) return;
        // 设置临时登录类型
        CloudLogHelper.tempLoginType = type.getName();
        LoginLogger.getInstance().loginStart();

        if (!initialized) {
            if (tempLoginCallback != null) {
                tempLoginCallback.onCallback(null, new XDGError(9999, "not initialize", "not initialize"));
            }
            LoginLogger.getInstance().loginFailed("not initialize");
            return;
        }
        // Phone login is accepted only when the configured region is CN. Elsewhere the caller gets
        // error 9999 and no sign-in starts.
        if (!XDConfigManager.getInstance().isRegionTypeCN() && type == LoginEntryType.PHONE) {
            if (tempLoginCallback != null) {
                tempLoginCallback.onCallback(null, new XDGError(9999, "Login by phone number is not support outside CN",
                        "Login by phone number is not support outside CN"));
            }
            LoginLogger.getInstance().loginFailed("Login by phone number is not support outside CN");
            return;
        }
        // DEFAULT opens no sign-in UI and only re-validates the cached user. With no cached user,
        // the callback gets "user token is empty" directly, so onLoginFailed does not run: no
        // logout and no failure log.
        if (type == LoginEntryType.DEFAULT) {
            // 默认类型直接使用本地用户自动登录
            final XDGUser currentXDUser =
                    GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (currentXDUser != null) {
                autoLogin(currentXDUser, tempLoginCallback);
            } else if (tempLoginCallback != null) {
                tempLoginCallback.onCallback(null, new XDGError(9999, "user token is empty", "user token is empty"));
            }
            return;
        }
        // A fresh presenter is built for each call, bound to the Activity from init.
        // resetLoginStatus runs before the callback is attached and before login starts.
        final AccountSignInPresenterImpl loginPresenter =
                new AccountSignInPresenterImpl(mWeakRefActivity.get());
        loginPresenter.resetLoginStatus();
        loginPresenter.setLoginCallback(new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser result, XDGError e) {
                // 没有返回用户时，代表登录出错
                if (result != null) {
                    onLoginSuccess(result, tempLoginCallback);
                } else {
                    onLoginFailed(e, tempLoginCallback);
                }
                // unAttachView runs after the result has been routed, for success and failure
                // alike, so the presenter lets go of its view once it has answered.
                loginPresenter.unAttachView();
            }
        });
        loginPresenter.login(type);
    }


    @Override
    public void logout() {
        if (CheckClickHelper.antiShakeClickWithTips()) return;

        // The message is what the logout logger records. true marks an explicit request, so the
        // toast and the user-status notifications fire.
        logoutImpl("LOGOUT_API", true);
    }

    /**
     * isAPIReq separates an explicit logout from the cleanup that onLoginFailed runs with false.
     * Only the explicit case logs, shows the toast and notifies the status listener; both cases
     * clear the stored session.
     */
    private void logoutImpl(String msg, boolean isAPIReq) {
        if (isAPIReq) {
            LoginLogger.getInstance().logout(msg);
            // The toast text comes from the "tds_logout" string resource, looked up through the
            // stored Activity. The listener then gets code 36865 before any agreement check.
            TDSToastManager
                    .instance()
                    .showShortMessage(
                            mWeakRefActivity.get(),
                            Res.getStringValue(mWeakRefActivity.get(), "tds_logout")
                    );
            // logout callback
            getUserStatusChangeCallback().userStatusChange(36865, "");
        }
        // The user is read before GlobalUserStore.logout below clears it. So the agreement reset
        // and re-check happen only when someone was logged in.
        final XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (currentXDUser != null) {
            // 登出时清除协议状态，并重新检查协议
            XDAgreementManager.getInstance().clearStatusWhenLogout();
            // A FALSE result ends the whole process with System.exit(0) and sends no further
            // status code. Any other result, null included, sends code 8193 to the listener, but
            // only for an explicit logout.
            XDAgreementManager.getInstance().checkAgreement(mWeakRefActivity.get(), new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean result, XDGError e) {
                    // 返回false时直接退出应用，不再继续回调
                    if (Boolean.FALSE.equals(result)) {
                        System.exit(0);
                        return;
                    }
                    if (isAPIReq) {
                        // logout callback
                        getUserStatusChangeCallback().userStatusChange(
                                8193, "");
                    }
                }
            });
        }

        // These three clears run whether or not a user was cached: the stored user, the
        // authorization component's token, then the TDS user.
        GlobalUserStore.INSTANCE.logout();
        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
        TapSDKHelper.tdsUserLogout();
    }

    @Override
    public void openUserCenter() {
        if (CheckClickHelper.antiShakeClickWithTips()) return;

        // With no logged-in user, nothing is shown and only a warning is logged.
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            TDSLogger.w("no logged in users, can't open UserCenter.");
        } else {
            AccountSafeFragment.newInstance()
                    .show(
                            mWeakRefActivity.get().getFragmentManager(),
                            AccountSafeFragment.TAG
                    );
        }
    }

    @Override
    public void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
        mUserStatusCallback = callback;
    }

    @Override
    public XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        // With no listener registered, each call returns a new callback that only logs the code.
        // Callers can invoke the result without a null check.
        return mUserStatusCallback == null ? new XDGUserStatusChangeCallback() {
            @Override
            public void userStatusChange(int code, String msg) {
                TDSLogger.i("code:" + code);
            }
        } : mUserStatusCallback;
    }

    @Override
    public void getUser(Callback<XDGUser> callback) {
        // readLocalUserCache returns null both when no user is cached and when the lookup throws.
        // Either way the caller gets code 36865.
        Observable<XDGUser> observable = readLocalUserCache();
        if (observable != null) {
            // No subscribeOn or observeOn is applied, so this pipeline asks for no thread switch.
            observable.subscribe(new AbstractSubscriber<>(new Callback<XDGUser>() {
                @Override
                public void onCallback(XDGUser result, XDGError e) {
                    // A result only counts when the user is present and there is no error. If both
                    // are missing, a generic 9999 "current user is null" error is made, so the
                    // callback never gets two nulls.
                    if (result != null && e == null) {
                        callback.onCallback(result, null);
                    } else {
                        callback.onCallback(
                                null,
                                e == null ? new XDGError(9999, "current user is null") : e
                        );
                    }
                }
            }));
        } else {
            callback.onCallback(null, new XDGError(36865, "User has logged out"));
        }
    }

    @Override
    public void accountCancellation() {
        if (CheckClickHelper.antiShakeClickWithTips()) return;

        // Without a loaded config, the page is not opened and the call only logs an error.
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig == null) {
            TDSLogger.e("xd config is null, error open accountCancellation!");
            return;
        }

        String logoutUrl = xdConfig.logoutUrl;

        // Only http and https URLs pass this check. Anything else, including null, is logged and
        // dropped.
        if (!URLUtil.isHttpsUrl(logoutUrl) && !URLUtil.isHttpUrl(logoutUrl)) {
            TDSLogger.e("incorrect logout url，please check");
            return;
        }

        Uri uri = null;
        try {
            // A parse exception is only logged and leaves uri null, which the next check turns
            // into a silent return.
            uri = Uri.parse(logoutUrl);
        } catch (Exception e) {
            TDSLogger.w(e.getMessage());
        }

        if (uri == null) return;

        // kid and mac_key are added only when the current user has an access token. The other keys
        // are always set, and country_code is added only when a non-empty value is configured.
        final Map<String, String> logoutParams = new HashMap<>();
        final XDGUser currentUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (currentUser != null) {
            XDAccessToken accessToken = currentUser.getAccessToken();
            if (accessToken != null) {
                logoutParams.put("kid", accessToken.getKid());
                logoutParams.put("mac_key", accessToken.getMacKey());
            }
        }
        logoutParams.put("source", "game");
        logoutParams.put("cn", XDConfigManager.getInstance().isRegionTypeCN() ? "1" : "0");
        logoutParams.put("sdk_lang", Res.INSTANCE.getLang());
        logoutParams.put("version", "6.18.0");
        logoutParams.put("client_id", xdConfig.clientId);
        String countryOrRegion = XDConfigManager.getInstance().getCountryOrRegion();
        if (!TextUtils.isEmpty(countryOrRegion)) {
            logoutParams.put("country_code", countryOrRegion);
        }

        // The base URI from the config is rebuilt with these parameters as its query. The
        // unmodified logoutUrl is the one that gets logged below.
        uri = HttpUtils.buildUri(uri, logoutParams);

        if (EnvHelper.isLogDebuggable()) {
            // 只记录基础地址，查询参数中含有 token 信息
            TDSLogger.d("accountCancellation load web url: " + logoutUrl);
        }

        // The full URI, query included, goes to the dialog fragment. The fragment is shown on the
        // stored Activity's fragment manager under a fixed tag.
        AccountCancellationDialogFragment.newInstance(uri.toString())
                .show(
                        mWeakRefActivity.get().getFragmentManager(),
                        "AccountCancellationDialogFragment"
                );
    }

    @Override
    public void bindByType(final LoginEntryType type, final XDGBindResultCallback callback) {
        if (CheckClickHelper.antiShakeClickWithTips()) return;

        // The checks run in a fixed order: init, then a bindable type, then the network, then a
        // logged-in user. The first one that fails reports false with its own error code, and no
        // sign-in starts.
        if (!initialized) {
            if (callback != null) {
                callback.onBindResult(false, new XDGError(9999, "not initialize", "not initialize"));
            }
            TDSLogger.e("not initialize");
            return;
        }
        // Both DEFAULT and GUEST are refused with 9999. Only real third-party entry types go on to
        // the network and login checks.
        if (type == LoginEntryType.DEFAULT) {
            // 不支持的绑定类型
            if (callback != null) {
                callback.onBindResult(
                        false,
                        new XDGError(9999, "can't bind Default type.", "can't bind Default type.")
                );
            }
            TDSLogger.e("can't bind Default type.");
            return;
        } else if (type == LoginEntryType.GUEST) {
            // 不支持的绑定类型
            if (callback != null) {
                callback.onBindResult(
                        false,
                        new XDGError(9999, "Guest is not supported to bind.", "Guest is not supported to bind.")
                );
            }
            TDSLogger.e("Guest is not supported to bind.");
            return;
        }
        // A network check runs before sign-in, so an offline attempt fails with code 4100 and the
        // "tds_network_error_safe_retry" text. It does not start a platform sign-in.
        if (!NetworkStatusHelper.isNetworkAvailable(mWeakRefActivity.get())) {
            String errorMsg = Res.getStringValue(mWeakRefActivity.get(), "tds_network_error_safe_retry");
            if (callback != null) {
                callback.onBindResult(false, new XDGError(4100, errorMsg, errorMsg));
            }
            TDSLogger.e(errorMsg);
            return;
        }
        XDGUser currentXDUser =
                GlobalUserStore.INSTANCE.getCurrentXDUser();
        // Binding attaches a platform to the current account, so a cached user is required.
        // Without one, the error is 4098 "Please Login First.".
        if (currentXDUser == null) {
            if (callback != null) {
                callback.onBindResult(false, new XDGError(
                        4098,
                        "Please Login First.",
                        "Please Login First."
                ));
            }
            TDSLogger.e("Please Login First.");
            return;
        }
        // Sign-in runs through the authorization component bound to the stored Activity. The stub
        // shows the loading toast at start and dismisses it on every outcome before the next step.
        TDSXDGAuthorizationComponent
                .INSTANCE
                .with(mWeakRefActivity.get())
                .signIn(type, new AuthorizationSaveThirdTokenStub() {
                    @Override
                    public void signInStart() {
                        TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                    }

                    @Override
                    public void signInSuccess(LoginEntryType type, SignInToken signInToken) {
                        TDSToastManager.instance().dismiss();
                        // On success the token is passed on to the server bind. requestBindByToken
                        // shows its own loading toast for that request.
                        XDAccountCore.this.requestBindByToken(signInToken, callback);
                    }

                    @Override
                    public void signInFailed(LoginEntryType type, String msg) {
                        TDSToastManager.instance().dismiss();
                        // A platform sign-in failure reports 4098 with the platform message. The
                        // message is logged only in debuggable builds.
                        if (callback != null) {
                            callback.onBindResult(
                                    false,
                                    new XDGError(4098, msg, msg)
                            );
                        }
                        if (EnvHelper.isLogDebuggable()) {
                            TDSLogger.e("bindByType failed: " + msg);
                        }
                    }

                    @Override
                    public void signInCancel(LoginEntryType type) {
                        TDSToastManager.instance().dismiss();
                        if (callback != null) {
                            // A cancel reports 4099 with the "tds_cancel_bind" text, read from the
                            // application context rather than the Activity.
                            callback.onBindResult(
                                    false,
                                    new XDGError(
                                            4099,
                                            Res.getStringValue(LifeUtil.getApp(), "tds_cancel_bind")
                                    )
                            );
                        }
                        if (EnvHelper.isLogDebuggable()) {
                            TDSLogger.i("bindByType cancel by user");
                        }
                    }

                    @Override
                    public void onPhoneBindStatusResult(BindStatusBean bindStatusBean, XDGError e) {
                        // Phone binding reports its status here instead of through signInSuccess.
                        // The result goes straight to handleBindResult with the PHONE type, and
                        // that call also dismisses any loading toast.
                        super.onPhoneBindStatusResult(bindStatusBean, e);
                        XDAccountCore.this.handleBindResult(
                                LoginEntryType.PHONE.getType(),
                                bindStatusBean,
                                e,
                                callback
                        );
                    }
                });
    }

    @Override
    public boolean isTokenActiveWithType(LoginEntryType type) {
        // Delegates entirely to XDLoginTokenManager. checkDefaultSignInTokenValid also uses it
        // during auto login.
        return XDLoginTokenManager.isTokenActiveWithType(type);
    }

    // -------------------------------- 以下为内部实现 -------------------------------------------

    /**
     * 请求使用第三方平台token进行绑定
     */
    private void requestBindByToken(SignInToken signInToken, final XDGBindResultCallback callback) {
        // A null token ends the bind with 4098 before any loading toast appears, so nothing needs
        // dismissing.
        if (signInToken == null) {
            // 回调空token
            if (callback != null) {
                callback.onBindResult(false, new XDGError(
                        4098,
                        "bind error: token is empty",
                        "bind error: token is empty"
                ));
            }
            return;
        }

        // 开启loading
        TDSToastManager.instance().showLoading(mWeakRefActivity.get());

        // The bind request runs on the io scheduler and is observed on the main thread. Success
        // and failure both go to handleBindResult with the token's login type, and that method
        // dismisses the loading toast.
        TDSGlobalAccountComponent
                .INSTANCE
                .bind(signInToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new NetRespObserver<>(new OnNetReqResultListener<BindStatusBean>() {
                            @Override
                            public void onSuccess(BindStatusBean bindStatusBean) {
                                XDAccountCore.this.handleBindResult(
                                        signInToken.getLoginType(),
                                        bindStatusBean,
                                        null,
                                        callback
                                );
                            }

                            @Override
                            public void onFailure(int statusCode, XDGError e) {
                                XDAccountCore.this.handleBindResult(
                                        signInToken.getLoginType(),
                                        null,
                                        e,
                                        callback
                                );
                            }
                        })
                );
    }

    /**
     * Four outcomes: a true status records the type and reports success; a false status reports a
     * formatted 4098 error; a given error is passed on; and an empty response becomes 4100 or 4098
     * depending on the network.
     */
    private void handleBindResult(int loginType, BindStatusBean bindStatusBean, XDGError e, XDGBindResultCallback callback) {
        // dismiss loading
        TDSToastManager.instance().dismiss();
        if (callback != null) {
            if (bindStatusBean != null && e == null) {
                if (bindStatusBean.isStatus()) {
                    // 结果为绑定成功
                    final XDGUser gUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
                    if (gUser != null) {
                        // The user's bound-account list is changed in place and saved back. This
                        // happens only when the cached user already has a non-empty list.
                        List<String> list = gUser.getBoundAccounts();
                        if (list != null && !list.isEmpty()) {
                            String boundType = "";
                            // A login type of -100 skips the name lookup and leaves boundType
                            // empty, so nothing is added to the list below.
                            if (loginType != -100) {
                                boundType = LoginEntriesHelper.getLoginEntryTypeByType(loginType).getName();
                            }
                            boolean isRecorded = false;
                            // 先比对判断是否已记录该绑定账号
                            for (String accountLoginType : list) {
                                if (accountLoginType != null
                                        && accountLoginType.equalsIgnoreCase(boundType)) {
                                    isRecorded = true;
                                    break;
                                }
                            }
                            if (!isRecorded && !TextUtils.isEmpty(boundType)) {
                                list.add(boundType.toLowerCase(Locale.US));
                                GlobalUserStore.INSTANCE.saveXDUser(gUser);
                            }
                        }
                    }
                    // Success is reported once the status is true, whether or not the list was
                    // updated.
                    callback.onBindResult(true, null);
                } else {
                    // 绑定状态为失败
                    String boundType = "";
                    if (loginType != -100) {
                        boundType = LoginEntriesHelper.getLoginEntryTypeByType(loginType).getName();
                    }
                    // For PHONE, the looked-up name is replaced by the fixed text before
                    // formatting. Other types keep their entry name, or an empty string for -100.
                    if (loginType == LoginEntryType.PHONE.getType()) {
                        boundType = "手机";
                    }
                    // The "tds_bind_error_reason_format" resource takes the type name as its only
                    // format argument.
                    String msg = Res.getStringValue(LifeUtil.getApp(), "tds_bind_error_reason_format", boundType);
                    callback.onBindResult(
                            false,
                            new XDGError(
                                    4098,
                                    msg
                            )
                    );
                }
            } else {
                // With no bean and no error, an error is built. It gets 4100 and the retry text
                // when the network is down at this moment, otherwise 4098 with "response is null".
                if (e == null) {
                    int code = 4098;
                    String msg;
                    if (!NetworkStatusHelper.isNetworkAvailable(LifeUtil.getApp())) {
                        code = 4100;
                        msg = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry");
                    } else {
                        msg = "response is null";
                    }
                    e = new XDGError(code, msg, msg);
                }
                callback.onBindResult(false, e);
            }
        } else {
            // Without a callback, the outcome is only logged, with the error's debug message when
            // there is one.
            TDSLogger.e("XDGBindResultCallback is null and bind failed: "
                    + (e != null ? e.getDetailDebugMsg() : ""));
        }
    }

    /**
     * 读取本地用户缓存
     */
    private Observable<XDGUser> readLocalUserCache() {
        // Stays null when no user is cached or when the lookup throws, because the exception is
        // swallowed. Callers must null-check rather than expect an empty Observable.
        Observable<XDGUser> observable = null;
        try {
            XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (user != null) {
                observable = Observable.just(user);
            }
        } catch (Exception e) {
            // do nothing and return null
        }
        return observable;
    }

    /**
     * 通用刷新token
     */
    private void requestRefreshToken() {
        // 请求刷新 token
        TDSGlobalAccountComponent
                .INSTANCE
                .refreshToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<RefreshToken>() {
                    // Runs on the main thread. The refresh is fire-and-forget: autoLogin starts it
                    // but does not wait for it.
                    @Override
                    public void onSuccess(RefreshToken refreshToken) {
                        TDSLogger.i("refreshToken success: " + refreshToken);
                        // Nothing changes unless the server marks the token as updated and sends
                        // one. The new token is then saved on its own and also written into the
                        // cached user, so both stores hold the same token.
                        if (refreshToken != null && refreshToken.isUpdated()) {
                            XDAccessToken newToken = refreshToken.getToken();
                            if (newToken != null) {
                                // 更新缓存
                                GlobalUserStore.INSTANCE.saveAccessToken(newToken);
                                // 更新user
                                XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
                                if (user != null) {
                                    user.setAccessToken(newToken);
                                    GlobalUserStore.INSTANCE.saveXDUser(user);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, XDGError error) {
                        // A failed refresh is only logged. It does not fail the login that started
                        // it, and it does not clear the session.
                        TDSLogger.w("refreshToken failure: " + error);
                    }
                }));
    }

    /**
     * 展示登录弹窗
     *
     * @param loginEntriesConfig 登录弹窗配置
     * @param originCallback     回调
     */
    private void showLoginDialog(LoginEntriesConfig loginEntriesConfig, final Callback<XDGUser> originCallback) {
        // The dialog's single callback sends a user to onLoginSuccess and a null user to
        // onLoginFailed. The dialog is shown on the stored Activity.
        LoginFragment
                .Companion
                .newInstance(
                        loginEntriesConfig,
                        new CallbackStub<XDGUser>() {
                            @Override
                            public void onCallback(XDGUser result, XDGError e) {
                                if (result != null) {
                                    onLoginSuccess(result, originCallback);
                                } else {
                                    onLoginFailed(e, originCallback);
                                }
                            }
                        }
                )
                .show(
                        mWeakRefActivity.get().getFragmentManager(),
                        "LoginFragment"
                );
    }

    /**
     * 登录前检查是否存在退款
     */
    private void checkRefundStatusBeforeLoginSuccess(Callback<Boolean> tempCallback) {
        try {
            // The refund check is found by service and method name at run time. The callback is
            // handed to that service, which answers it.
            IscServiceManager
                    .service("XDPayment")
                    .method("checkRefundStatusWithUI")
                    .call(tempCallback);
            TDSLogger.i("checkRefundStatusBeforeLoginSuccess call success");
        } catch (IscException e) {
            TDSLogger.e("checkRefundStatusBeforeLoginSuccess call failed: " + e.getMessage());
            // When the service call throws, the callback gets true at once so login can go on.
            // autoLogin ignores the value in both cases.
            tempCallback.onCallback(true, null);
        }
    }

    /**
     * 通用自动登录
     *
     * @param tempResultUser 自动登录的user信息
     * @param tempCallback   临时回调
     */
    private void autoLogin(final XDGUser tempResultUser, final Callback<XDGUser> tempCallback) {
        // Steps run in order, and any error skips the rest and reaches onFailure: access and
        // third-party token check, user-info fetch, silent refresh plus TDS session check. The
        // loading toast is shown when the chain is subscribed.
        Observable.just(tempResultUser)
                .flatMap(new Function<XDGUser, ObservableSource<XDGUser>>() {
                    @Override
                    public ObservableSource<XDGUser> apply(XDGUser xdgUser) throws Exception {
                        // Each step works on the captured tempResultUser, not on the value the
                        // previous step emits.
                        return XDAccountCore.this.checkDefaultSignInTokenValid(tempResultUser);
                    }
                })
                .flatMap(new Function<XDGUser, ObservableSource<XDGUser>>() {
                    @Override
                    public ObservableSource<XDGUser> apply(XDGUser xdgUser) throws Exception {
                        // 验证用户信息
                        return TDSGlobalAccountComponent
                                .INSTANCE
                                .getUserInfo()
                                // 除 401 外忽略错误
                                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends XDGUser>>() {
                                    @Override
                                    public ObservableSource<? extends XDGUser> apply(Throwable throwable) throws Exception {
                                        // Only an HTTP 401 turns into a 4101 "XD_TOKEN_EXPIRED"
                                        // error that fails the login. Any other error, such as a
                                        // network failure, resumes with the cached user, so auto
                                        // login can still succeed offline.
                                        if (throwable instanceof HttpException &&
                                                401 == ((HttpException) throwable).code()) {
                                            return Observable.error(new XDGError(
                                                    4101,
                                                    "XD_TOKEN_EXPIRED"
                                            ));
                                        }
                                        return Observable.just(tempResultUser);
                                    }
                                });
                    }
                })
                .flatMap(new Function<XDGUser, ObservableSource<XDGUser>>() {
                    @Override
                    public ObservableSource<XDGUser> apply(XDGUser xdgUser) throws Exception {
                        // 静默刷新
                        XDAccountCore.this.requestRefreshToken();
                        // 检查tds
                        return checkTDSUserAuthenticateStatus(tempResultUser);
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGUser>() {
                    // Success waits for the refund check, then reports the user no matter what
                    // that check returned.
                    @Override
                    public void onSuccess(final XDGUser user) {
                        // 先检查退款状态，再回调登录成功
                        XDAccountCore.this.checkRefundStatusBeforeLoginSuccess(new Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean result, XDGError e) {
                                onLoginSuccess(user, tempCallback);
                            }
                        });
                    }

                    // Any error from the chain lands here, including the 4101 token errors.
                    // onLoginFailed clears the stored session.
                    @Override
                    public void onFailure(int statusCode, final XDGError error) {
                        // 登录失败，进行清除缓存
                        onLoginFailed(error, tempCallback);
                    }
                }));
    }

    /**
     * 检查默认的主账号登录凭证
     *
     * @param serverResultUser 登录态user
     * @return 返回下游，决定成功 or 失败
     */
    private Observable<XDGUser> checkDefaultSignInTokenValid(XDGUser serverResultUser) {
        // A missing or expired access token fails at once with 4101 "XD_TOKEN_EXPIRED". If the
        // token is still valid, the third-party token is checked next.
        XDAccessToken xdAccessToken = serverResultUser.getAccessToken();
        if (xdAccessToken != null && !xdAccessToken.isExpired()) {
            // access token 未过期时，再检查第三方 token
            if (-100 == serverResultUser.getLoginType()
                    || isTokenActiveWithType(
                    LoginEntriesHelper.getLoginEntryTypeByType(serverResultUser.getLoginType()))
            ) {
                // The platform token is updated only on the valid path, just before the user is
                // passed on.
                XDLoginTokenManager.updateThirdPlatformToken();
                return Observable.just(serverResultUser);
            } else {
                // 第三方token过期了，当前主账号无效
                return Observable.error(new XDGError(
                        4101,
                        "THIRD_TOKEN_EXPIRED"));
            }
        } else {
            // expired --> 自身token过期了
            return Observable.error(new XDGError(
                    4101,
                    "XD_TOKEN_EXPIRED"));
        }
    }


    /**
     * 检查TDS登录状态
     *
     * @param tempResultUser 之前的登录态
     * @return 最后处理返回接口
     */
    private Observable<XDGUser> checkTDSUserAuthenticateStatus(final XDGUser tempResultUser) {
        // Without the TDSUser class at run time, this step passes the user through unchanged.
        if (!TapSDKHelper.hasTDSUserClz()) {
            return Observable.just(tempResultUser);
        }
        // No current TDS user, or one whose objectId differs from the user id, triggers a new
        // session. A matching id needs no work.
        TDSUser tdsUser = TDSUser.getCurrentUser();
        if (tdsUser == null ||
                !TextUtils.equals(tdsUser.getObjectId(), tempResultUser.getId())) {
            // 尝试更新登录态
            return TDSGlobalAccountComponent
                    .INSTANCE
                    .connectTDSServer()
                    .flatMap(new Function<TapSessionToken, ObservableSource<XDGUser>>() {
                        @Override
                        public ObservableSource<XDGUser> apply(TapSessionToken tapSessionToken) throws Exception {

                            // 从服务端获取到tapSessionToken
                            if (tapSessionToken != null && !TextUtils.isEmpty(tapSessionToken.sessionToken)) {
                                try {
                                    TDSUser tdsUser = TDSUser.createWithSessionToken(TDSUser.class,
                                            tempResultUser.getId(),
                                            tapSessionToken.sessionToken);
                                    TDSLogger.i(
                                            "checkTDSUserAuthenticateStatus createWithSessionToken success: "
                                                    + tdsUser);
                                } catch (LCException e) {
                                    TDSLogger.w(
                                            "checkTDSUserAuthenticateStatus createWithSessionToken failed: "
                                                    + e.getMessage());
                                }
                            }
                            return Observable.just(tempResultUser);
                        }
                    })

                    .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends XDGUser>>() {
                        @Override
                        public ObservableSource<? extends XDGUser> apply(Throwable throwable) throws Exception {
                            // 出错不影响结果，沿用当前登录态
                            TDSLogger.w("checkTDSUserAuthenticateStatus onErrorResumeNext: " + throwable.getMessage());
                            return Observable.just(tempResultUser);
                        }
                    });
        } else {
            // 属于同个用户
            return Observable.just(tempResultUser);
        }
    }

    /**
     * 登录成功时的操作
     */
    private void onLoginSuccess(XDGUser user, Callback<XDGUser> originCallback) {
        // 先关闭加载
        TDSToastManager.instance().dismiss();

        // 1. 检查网络状态
        CheckNetworkManager.getInstance().checkNetwork();

        // 2. 检测未完成的订单
        checkIncompleteTransaction4Upload();

        // 3. 登录成功日志
        if (TapSDKHelper.hasTDSUserClz()) {
            // The success log is written only when the TDSUser class is present. onLoginFailed
            // applies the same rule to the failure log.
            LoginLogger.getInstance().loginSuccess();
        }

        // 4. 更新用户推送设置
        XDGSDK.setCurrentUserPushServiceEnable(LocalCacheManager.isCurrentAgreementPushServiceEnable());
        // Push, day-push and night-push flags are copied from local cache into the SDK for the
        // user who just logged in.
        XDGSDK.setCurrentUserDayPushServiceEnable(LocalCacheManager.isCurrentKRDayPushServiceEnable());
        XDGSDK.setCurrentUserNightPushServiceEnable(LocalCacheManager.isCurrentKRNightPushServiceEnable());

        // 5. 更新广告注册登录事件信息
        ADsSdkHelper.logRegisterLoginEventWithUniqueID(user.getId(), user.getLoginTypeEntryName());

        // 6. 保存同意协议的结果
        saveAgreementSigned(user);

        // 7. 回调登录成功结果
        if (originCallback != null) {
            // The caller's callback runs last, after all the side effects above, so it sees the
            // updated push settings and agreement state.
            originCallback.onCallback(user, null);
        }
    }

    /**
     * 登录失败时
     */
    private void onLoginFailed(XDGError e, Callback<XDGUser> originCallback) {
        // 先关闭加载
        TDSToastManager.instance().dismiss();

        // 没有有效的登录返回，直接清除 token 缓存
        logoutImpl(e.getMessage(), false);
        // By this point logoutImpl has already cleared the session without notifying the listener.
        // e must not be null, since its message and code are read.
        boolean isShowVerifyDialogTips = false;
        int code = e.getCode();
        // The five risk codes only log a risk event and show no dialog. Any other code may show an
        // explanation dialog through checkLoginBlackProcess.
        switch (code) {
            case 40101:
            case 40107:
            case 40108:
            case 40109:
            case 42900:
                // 风控相关错误码
                LoginLogger.getInstance().loginRiskSuccess(e.getDetailDebugMsg());
                break;
            default:
                isShowVerifyDialogTips = checkLoginBlackProcess(code, e, originCallback);
                break;
        }

        // 登录失败日志
        if (TapSDKHelper.hasTDSUserClz()) {
            LoginLogger.getInstance().loginFailed(e.getDetailDebugMsg());
        }

        // 已展示弹窗时由弹窗进行回调
        if (!isShowVerifyDialogTips && originCallback != null) {
            originCallback.onCallback(null, e);
        }
    }

    /**
     * 尝试上报未处理完成的交易
     */
    private void checkIncompleteTransaction4Upload() {
        // Runs only outside CN. The payment service class is registered by reflection, so a build
        // without it only logs ClassNotFoundException.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            // 海外环境才实现的远程业务
            try {
                IscServiceManager.register(Class.forName(
                        "com.xd.intl.payment.IscXDPaymentService"
                ));
                // The call is made by service and method name with no callback, so its outcome is
                // not known here.
                IscServiceManager
                        .service("XDPayment")
                        .method("checkIncompleteTransaction4Upload")
                        .call();
                TDSLogger.i("checkIncompleteTransaction4Upload call success");
            } catch (ClassNotFoundException | IscException e) {
                TDSLogger.e("checkIncompleteTransaction4Upload call failed: " + e.getMessage());
            }
        }
    }

    /**
     * 检查登录的风险错误代码，且进行对应黑名单流程
     *
     * @param errorCode    错误代码
     * @param tempCallback 当次的临时回调
     */
    private boolean checkLoginBlackProcess(int errorCode, final XDGError e4Callback, final Callback<XDGUser> tempCallback) {
        // Returns true only when a dialog was shown. Missing or empty error data means there is
        // nothing to display.
        if (e4Callback == null) return false;
        Map<String, Object> map = e4Callback.getErrorDataMap();
        if (map == null || map.isEmpty()) {
            return false;
        }

        try {
            // These casts expect strings. A value of another type throws, the catch below logs it
            // and the method returns false.
            String loginType = (String) map.get("loginType");
            String email = (String) map.get("email");
            Object conflictV = map.get("conflicts");
            String conflicts = "";
            if (conflictV != null) {
                // Conflicting login types are joined with "/". For example,
                // [{"loginType":"Google"},{"loginType":"Apple"}] becomes "Google/Apple", and a
                // single entry gets no separator.
                // A parsed error body gives a list; an array is taken as it is.
                JSONArray jsonArray = conflictV instanceof List
                        ? new JSONArray((List<?>) conflictV) : new JSONArray(conflictV);
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws when an element is not an object, which ends in the
                    // catch below. An object without a loginType is appended as the text "null",
                    // so [{}] gives "null".
                    builder.append(jsonArray.getJSONObject(i).opt("loginType"));
                    if (i != jsonArray.length() - 1) {
                        builder.append("/");
                    }
                }
                conflicts = builder.toString();
            }
            // For any code other than the three below, title and content stay null, no dialog is
            // shown, and false is returned.
            String title = null;
            SpannableString content = null;
            // 检测返回错误
            if (errorCode == 40021) {
                //尚未验证邮箱
                title = Res.getStringValue(mWeakRefActivity.get(), "xdg_email_not_verified");
                // The format arguments here are loginType, email, loginType, so the login type
                // appears twice in the text.
                String details =
                        Res.getStringValue(mWeakRefActivity.get(), "xdg_user_email_not_verified_tips", loginType, email, loginType);
                SpannableString spannableString = new SpannableString(details);
                if (email != null) {
                    // The first place the email occurs in the formatted text is coloured with
                    // tds_font_green. The span covers exactly the email's length.
                    int start = details.indexOf(email);
                    int end = start + email.length();
                    spannableString.setSpan(new ForegroundColorSpan(
                            LifeUtil
                                    .getApp()
                                    .getResources()
                                    .getColor(R.color.tds_font_green)
                    ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                content = spannableString;
            } else if (errorCode == 40901) {
                //同登录方式但不同账号的帐号已存在
                title = Res.getStringValue(mWeakRefActivity.get(), "xdg_account_exist");
                // This variant fills in the joined conflict list, for example "Google/Apple", in
                // place of the second login type.
                String details =
                        Res.getStringValue(mWeakRefActivity.get(), "xdg_user_email_conflict_tips", loginType, email, conflicts);
                SpannableString spannableString = new SpannableString(details);
                if (email != null) {
                    int start = details.indexOf(email);
                    int end = start + email.length();
                    spannableString.setSpan(new ForegroundColorSpan(
                            LifeUtil
                                    .getApp()
                                    .getResources()
                                    .getColor(R.color.tds_font_green)
                    ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                content = spannableString;
            } else if (errorCode == 40902) {
                // 登录失败，同登录方式的帐号已存在
                title = Res.getStringValue(mWeakRefActivity.get(), "xdg_account_exist");
                // Four arguments here: loginType, email, loginType again, then the conflict list.
                String details =
                        Res.getStringValue(mWeakRefActivity.get(), "xdg_user_email_login_type_conflict_tips", loginType, email, loginType, conflicts);
                SpannableString spannableString = new SpannableString(details);
                if (email != null) {
                    int start = details.indexOf(email);
                    int end = start + email.length();
                    spannableString.setSpan(new ForegroundColorSpan(
                            LifeUtil
                                    .getApp()
                                    .getResources()
                                    .getColor(R.color.tds_font_green)
                    ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                content = spannableString;
            }

            // One of a title or content is enough to show the dialog. Its right button text comes
            // from "xdg_already_known", and it has no left button text.
            if (!TextUtils.isEmpty(title) || content != null) {
                AccountSimpleContentDialog
                        .newInstance(
                                title,
                                content,
                                null,
                                Res.getStringValue(mWeakRefActivity.get(), "xdg_already_known"),

                                new AbstractAlertDialog.AlertClickCallback() {
                                    @Override
                                    public void onRightClick() {
                                        // The right button and the close button both send the
                                        // caller a new error with the original code, message and
                                        // debug message. The left button sends nothing.
                                        if (tempCallback != null) {
                                            tempCallback.onCallback(null, new XDGError(
                                                    e4Callback.getCode(),
                                                    e4Callback.getMessage(),
                                                    e4Callback.getDetailDebugMsg()
                                            ));
                                        }
                                    }

                                    @Override
                                    public void onLeftClick() {
                                        // nothing need to do
                                    }

                                    @Override
                                    public void onCloseClick() {
                                        if (tempCallback != null) {
                                            tempCallback.onCallback(null, new XDGError(
                                                    e4Callback.getCode(),
                                                    e4Callback.getMessage(),
                                                    e4Callback.getDetailDebugMsg()
                                            ));
                                        }
                                    }
                                }
                        )
                        .show(mWeakRefActivity.get().getFragmentManager(),
                                AccountSimpleContentDialog.TAG
                        );
                // true tells onLoginFailed not to call the callback itself, because the dialog
                // will.
                return true;
            }
        } catch (Exception e) {
            // Any failure while building the dialog is logged, and false is returned, so
            // onLoginFailed reports the error directly.
            TDSLogger.e("checkLoginBlackProcess error: " + e.getMessage());
        }
        return false;
    }

    /**
     * 保存同意协议信息
     */
    private void saveAgreementSigned(XDGUser user) {
        // Saves the agreement status for this user. onLoginSuccess calls it just before reporting
        // success.
        XDAgreementManager.getInstance().agreementConfirmAndSavedSignedStatus(user);
    }
}
