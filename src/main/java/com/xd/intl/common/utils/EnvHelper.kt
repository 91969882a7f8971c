package com.xd.intl.common.utils

import android.content.pm.ApplicationInfo

object EnvHelper {
    /**
     * Debug logs are written only in a debuggable app.
     */
    @JvmStatic
    fun isLogDebuggable(): Boolean =
        (LifeUtil.getApp()?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
