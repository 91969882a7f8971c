/*
 * Singleton that posts each toast and each loading-dialog change to a main-looper Handler.
 * showLoading and dismiss share the one loadingDialog field, touched only inside posted blocks. A
 * dismiss called after showLoading therefore runs after the dialog is created.
 */
@file:Suppress("DEPRECATION")

package com.xd.intl.common.widget

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Short toasts and the one loading dialog. Each runs on the main thread, in the order called.
 */
class TDSToastManager private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var loadingDialog: ProgressDialog? = null

    companion object {
        private val INSTANCE = TDSToastManager()

        @JvmStatic
        fun instance(): TDSToastManager = INSTANCE
    }

    fun showShortMessage(context: Context?, message: String?) {
        // A null context, or a null or empty message, shows nothing.
        if (context == null || message.isNullOrEmpty()) return
        handler.post { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }

    fun showLoading(activity: Activity?) {
        if (activity == null) return
        handler.post {
            // Checked when the block runs: a dialog already showing, or a finishing activity,
            // means no new dialog.
            if (loadingDialog?.isShowing == true || activity.isFinishing) return@post
            loadingDialog = ProgressDialog(activity).apply {
                // Not cancelable, so only dismiss() removes it.
                setCancelable(false)
                show()
            }
        }
    }

    fun dismiss() {
        handler.post {
            loadingDialog?.takeIf { it.isShowing }?.dismiss()
            loadingDialog = null
        }
    }
}
