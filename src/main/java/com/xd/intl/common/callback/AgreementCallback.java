package com.xd.intl.common.callback;

public interface AgreementCallback {
    /**
     * @param tagInfo the push choices, such as "kr_day_push_enable, kr_night_push_disable"
     */
    void onAgree(String tagInfo);

    void onDisagree();
}
