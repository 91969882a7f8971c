/*
 * Singleton whose public methods each pass an event name and a detail to log(). log() tags the
 * line with CloudLogHelper.tempLoginType as callers last set it.
 */
package com.xd.intl.common.tracker.aliyun;

import com.xd.intl.common.utils.TDSLogger;

/**
 * Login events. The cloud log is not part of this library: each event is written to the log.
 */
public class LoginLogger {
    private static final LoginLogger INSTANCE = new LoginLogger();

    public static LoginLogger getInstance() {
        return INSTANCE;
    }

    /**
     * For example, loginFailed("timeout") with tempLoginType "Guest" logs "login event loginFailed
     * [Guest] timeout". A type that was never set prints as [null].
     */
    private void log(String event, String detail) {
        TDSLogger.i("login event " + event + " [" + CloudLogHelper.tempLoginType + "] " + detail);
    }

    public void loginStart() {
        log("loginStart", "");
    }

    public void loginSuccess() {
        log("loginSuccess", "");
    }

    public void loginFailed(String reason) {
        log("loginFailed", reason);
    }

    public void loginRiskSuccess(String reason) {
        log("loginRisk", reason);
    }

    public void logout(String reason) {
        log("logout", reason);
    }

    public void taptapAuthorizeConfirmPage() {
        log("taptapAuthorizeConfirmPage", "");
    }
}
