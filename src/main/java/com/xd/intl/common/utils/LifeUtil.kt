package com.xd.intl.common.utils

import android.app.Application

/**
 * Holds the game's application, handed in at the start.
 */
object LifeUtil {
    private var app: Application? = null

    @JvmStatic
    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    fun getApp(): Application? = app
}
