/*
 * False for a null context, for no ConnectivityManager or for no active network. True only when
 * the active network reports it is connected.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkStatusHelper {
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
