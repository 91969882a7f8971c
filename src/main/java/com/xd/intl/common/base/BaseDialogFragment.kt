/*
 * Deprecation warnings are suppressed for the whole file because it builds on the framework
 * android.app.DialogFragment. Subclasses supply a layout id and fill the view; LoginFragment
 * overrides the back handler to report a cancel before dismissing.
 */
@file:Suppress("DEPRECATION")

package com.xd.intl.common.base

import android.app.DialogFragment
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * A dialog that inflates [getLayoutResId], hands the view to [initView], sizes its window through
 * [setupDialogSize] and sends the back key to [onDialogBackPressed].
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutResId(): Int

    abstract fun initView(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature must be requested before the window's content is set, so it is done
        // here before inflation.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back acts only on ACTION_UP, so one press calls the handler once; the DOWN event is
        // still consumed so the dialog's default cancel doesn't run.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                onDialogBackPressed()
                true
            } else {
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        // Sized in onStart because the dialog's window exists by then; the default arguments make
        // it fill the screen.
        setupDialogSize()
    }

    open fun setupDialogSize(width: Int = ViewGroup.LayoutParams.MATCH_PARENT, height: Int = ViewGroup.LayoutParams.MATCH_PARENT) {
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(width, height)
        }
    }

    /**
     * Dismisses with state loss allowed, so it also works after the activity has saved its state.
     */
    open fun onDialogBackPressed() {
        dismissAllowingStateLoss()
    }
}
