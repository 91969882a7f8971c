/*
 * Counts calls made on the main thread and returns true once targetCount of them land within one
 * two-second window, also setting configUploadEnable. The first call that falls short schedules a
 * reset on a main-looper handler. Reaching the target cancels that reset and zeroes the count, so
 * each unlock needs a fresh run of calls.
 */
package com.xd.intl.common.utils

import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import java.util.concurrent.atomic.AtomicInteger

object D4MUtils {
    private val _configPostEnableCount by lazy { AtomicInteger(0) }
    private val _handler by lazy { Handler(Looper.getMainLooper()) }
    private var _configUploadEnableCountResetRunnable: Runnable? = null

    /**
     * Set to true on unlock and never cleared here.
     */
    @JvmField
    var configUploadEnable: Boolean = false

    @JvmStatic
    @MainThread
    fun getConfigUploadEnable(targetCount: Int): Boolean {
        // Example: with targetCount 5, four calls return false and the fifth within 2 s returns
        // true; a targetCount of 1 or less succeeds on the first call.
        if (_configPostEnableCount.incrementAndGet() >= targetCount) {
            _configUploadEnableCountResetRunnable?.let { _handler.removeCallbacks(it) }
            _configUploadEnableCountResetRunnable = null
            _configPostEnableCount.set(0)
            configUploadEnable = true
            return true
        } else {
            //2 秒内未达到 targetCount 则重置计数
            if (_configUploadEnableCountResetRunnable == null) {
                val resetRunnable = Runnable {
                    _configPostEnableCount.set(0)
                    _configUploadEnableCountResetRunnable = null
                }
                _handler.postDelayed(resetRunnable, 2000)
                _configUploadEnableCountResetRunnable = resetRunnable
            }
            return false
        }
    }

}
