package com.xd.intl.common.utils

import android.os.SystemClock
import com.xd.intl.common.widget.TDSToastManager

object CheckClickHelper {
    private const val MIN_CLICK_INTERVAL_MS = 500L
    private var lastAcceptedTime = -MIN_CLICK_INTERVAL_MS

    /**
     * True, with a toast, for a call within the interval since the last accepted one; the caller
     * then returns.
     */
    @JvmStatic
    fun antiShakeClickWithTips(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastAcceptedTime in 0 until MIN_CLICK_INTERVAL_MS) {
            TDSToastManager.instance().showShortMessage(LifeUtil.getApp(), Res.getStringValue(LifeUtil.getApp(), "tds_click_too_fast"))
            return true
        }
        lastAcceptedTime = now
        return false
    }
}
