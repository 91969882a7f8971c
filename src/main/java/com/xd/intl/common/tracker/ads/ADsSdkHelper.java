package com.xd.intl.common.tracker.ads;

import com.xd.intl.common.utils.TDSLogger;

/**
 * The ads SDKs are not part of this library: their login event is written to the log.
 */
public class ADsSdkHelper {
    public static void logRegisterLoginEventWithUniqueID(String userId, String loginType) {
        TDSLogger.i("ads login event: user " + userId + ", type " + loginType);
    }
}
