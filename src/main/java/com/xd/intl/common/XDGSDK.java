/*
 * Static entry point of the library. initSDK must run first: it stores the config that other code
 * reads through XDConfigManager, sets up LifeUtil with the application, and passes the callback to
 * the agreement check. The push setters store the current user's push choices in
 * CurrentSessionDataManager.
 */
package com.xd.intl.common;

import android.app.Activity;

import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDAgreementManager;
import com.xd.intl.common.utils.XDConfigManager;

public class XDGSDK {

    /**
     * Starts the library: keeps the config, then checks the agreement and reports its result.
     */
    public static void initSDK(Activity activity, XDConfig config, Callback<Boolean> callback) {
        // Stored before the agreement check, so code reached from its callback already sees this
        // config.
        XDConfigManager.getInstance().setXdConfig(config);
        LifeUtil.init(activity.getApplication());
        XDAgreementManager.getInstance().checkAgreement(activity, callback);
    }

    public static void setCurrentUserPushServiceEnable(boolean enable) {
        CurrentSessionDataManager.getInstance().setPushServiceEnable(enable);
    }

    public static void setCurrentUserDayPushServiceEnable(boolean enable) {
        CurrentSessionDataManager.getInstance().setKrOptionalDayPushSelected(enable);
    }

    public static void setCurrentUserNightPushServiceEnable(boolean enable) {
        CurrentSessionDataManager.getInstance().setKrOptionalNightPushSelected(enable);
    }
}
