/*
 * Appends each map entry to the URI as a query parameter, in the map's iteration order. Parameters
 * already on the URI are kept.
 */
package com.xd.intl.common.utils

import android.net.Uri

object HttpUtils {
    @JvmStatic
    fun buildUri(uri: Uri, params: Map<String, String?>): Uri =
        uri.buildUpon().apply { params.forEach { (key, value) -> appendQueryParameter(key, value) } }.build()
}
