/*
 * Singleton that holds the game's XDConfig once setXdConfig is called. It answers region questions
 * from that config and from the app's locale.
 */
package com.xd.intl.common.utils;

import android.app.Application;

import com.xd.intl.common.XDConfig;

public class XDConfigManager {
    private static final XDConfigManager INSTANCE = new XDConfigManager();

    private XDConfig xdConfig;

    public static XDConfigManager getInstance() {
        return INSTANCE;
    }

    public XDConfig getXdConfig() {
        return xdConfig;
    }

    public void setXdConfig(XDConfig xdConfig) {
        this.xdConfig = xdConfig;
    }

    public boolean isRegionTypeCN() {
        // A null config counts as not CN. The match ignores case, so "cn" passes.
        return xdConfig != null && "CN".equalsIgnoreCase(xdConfig.regionType);
    }

    /**
     * The device's country or region, such as "KR"; "" before the start.
     */
    public String getCountryOrRegion() {
        Application app = LifeUtil.getApp();
        // Uses the first locale, so ko-KR gives "KR". A locale without a country gives "".
        return app == null ? "" : app.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
