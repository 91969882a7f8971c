/*
 * Singleton that writes to the log whether the device has a connected active network, checked
 * through the application held by LifeUtil.
 */
package com.xd.intl.common.net;

import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.TDSLogger;

public class CheckNetworkManager {
    private static final CheckNetworkManager INSTANCE = new CheckNetworkManager();

    public static CheckNetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the network's state after a login.
     */
    public void checkNetwork() {
        // Before LifeUtil.init the context is null, and the helper reports false.
        boolean available = NetworkStatusHelper.isNetworkAvailable(LifeUtil.getApp());
        TDSLogger.i("network available: " + available);
    }
}
