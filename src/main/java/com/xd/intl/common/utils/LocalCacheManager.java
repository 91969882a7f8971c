/*
 * Static accessors over one private SharedPreferences file for the KR day and night push choices
 * and the signed-agreement flag. Each getter returns false while nothing is stored. Each setter
 * uses apply(), which updates the in-memory values at once and writes the file in the background.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's choices kept on the device.
 */
public class LocalCacheManager {
    private static final String KEY_KR_DAY_PUSH = "kr_day_push_enable";
    private static final String KEY_KR_NIGHT_PUSH = "kr_night_push_enable";
    /**
     * XDAgreementManager sets this on agree or on login. It clears it on logout, which brings the
     * agreement dialog back.
     */
    private static final String KEY_AGREEMENT_SIGNED = "agreement_signed";

    /**
     * LifeUtil.init must run first, because getApp() is used here without a null check.
     */
    private static SharedPreferences prefs() {
        return LifeUtil.getApp().getSharedPreferences("xdg_local_cache", Context.MODE_PRIVATE);
    }

    /**
     * Push stays on; the KR day and night choices are kept apart.
     */
    public static boolean isCurrentAgreementPushServiceEnable() {
        return true;
    }

    public static boolean isCurrentKRDayPushServiceEnable() {
        return prefs().getBoolean(KEY_KR_DAY_PUSH, false);
    }

    public static void setCurrentKRDayPushServiceEnable(boolean enable) {
        prefs().edit().putBoolean(KEY_KR_DAY_PUSH, enable).apply();
    }

    public static boolean isCurrentKRNightPushServiceEnable() {
        return prefs().getBoolean(KEY_KR_NIGHT_PUSH, false);
    }

    public static void setCurrentKRNightPushServiceEnable(boolean enable) {
        prefs().edit().putBoolean(KEY_KR_NIGHT_PUSH, enable).apply();
    }

    public static boolean isAgreementSigned() {
        return prefs().getBoolean(KEY_AGREEMENT_SIGNED, false);
    }

    public static void setAgreementSigned(boolean signed) {
        prefs().edit().putBoolean(KEY_AGREEMENT_SIGNED, signed).apply();
    }
}
