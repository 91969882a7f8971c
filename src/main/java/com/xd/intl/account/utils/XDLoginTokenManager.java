package com.xd.intl.account.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.TDSLogger;

/**
 * Each login type's third-party token, kept on the device.
 */
public class XDLoginTokenManager {

    private static SharedPreferences prefs() {
        return LifeUtil.getApp().getSharedPreferences("xd_login_tokens", Context.MODE_PRIVATE);
    }

    public static boolean isTokenActiveWithType(LoginEntryType type) {
        return prefs().contains(type.getName());
    }

    public static void saveToken(LoginEntryType type, String token) {
        prefs().edit().putString(type.getName(), token).apply();
    }

    /**
     * The stand-in sign-ins give tokens that don't expire, so there is nothing to renew.
     */
    public static void updateThirdPlatformToken() {
        TDSLogger.i("third platform tokens: " + prefs().getAll().keySet());
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }
}
