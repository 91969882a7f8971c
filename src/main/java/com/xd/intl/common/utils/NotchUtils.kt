package com.xd.intl.common.utils

import android.app.Activity

object NotchUtils {
    /**
     * The notch sits in the status bar, so its height is the status bar's.
     */
    @JvmStatic
    fun getNotchHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
