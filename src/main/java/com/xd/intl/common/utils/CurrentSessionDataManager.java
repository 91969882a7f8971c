package com.xd.intl.common.utils;

/**
 * What the current session chose, kept in memory.
 */
public class CurrentSessionDataManager {
    private static final CurrentSessionDataManager INSTANCE = new CurrentSessionDataManager();

    private boolean pushServiceEnable;
    private boolean krOptionalDayPushSelected;
    private boolean krOptionalNightPushSelected;

    public static CurrentSessionDataManager getInstance() {
        return INSTANCE;
    }

    public boolean isPushServiceEnable() {
        return pushServiceEnable;
    }

    public void setPushServiceEnable(boolean pushServiceEnable) {
        this.pushServiceEnable = pushServiceEnable;
    }

    public boolean isKrOptionalDayPushSelected() {
        return krOptionalDayPushSelected;
    }

    public void setKrOptionalDayPushSelected(boolean selected) {
        this.krOptionalDayPushSelected = selected;
    }

    public boolean isKrOptionalNightPushSelected() {
        return krOptionalNightPushSelected;
    }

    public void setKrOptionalNightPushSelected(boolean selected) {
        this.krOptionalNightPushSelected = selected;
    }
}
