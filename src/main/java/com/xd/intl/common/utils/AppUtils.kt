/*
 * Reads the app's label through the package manager. A null context gives null.
 */
package com.xd.intl.common.utils

import android.content.Context

object AppUtils {
    @JvmStatic
    fun getAppName(context: Context?): String? =
        context?.applicationInfo?.loadLabel(context.packageManager)?.toString()
}
