/*
 * Singleton that holds the session's push choices as plain fields. They start false and live only
 * as long as the process; the on-disk choices are kept in LocalCacheManager.
 */
package com.xd.intl.common.utils;

/**
 * What the current session chose, kept in memory.
 */
public class CurrentSessionDataManager {
    private static final CurrentSessionDataManager INSTANCE = new CurrentSessionDataManager();

    /**
     * Each setter overwrites its one flag without checks, so the last call wins.
     */
    private boolean pushServiceEnable;
    private boolean krOptionalDayPushSelected;
    private boolean krOptionalNightPushSelected;

    public static CurrentSessionDataManager getInstance() {
        return INSTANCE;
    }

    public void setPushServiceEnable(boolean pushServiceEnable) {
        this.pushServiceEnable = pushServiceEnable;
    }

    public void setKrOptionalDayPushSelected(boolean selected) {
        this.krOptionalDayPushSelected = selected;
    }

    public void setKrOptionalNightPushSelected(boolean selected) {
        this.krOptionalNightPushSelected = selected;
    }
}
