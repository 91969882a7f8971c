package com.xd.intl.common.tracker.aliyun;

public class CloudLogHelper {
    /** The login type being tried, for the login events. */
    public static String tempLoginType;
}
