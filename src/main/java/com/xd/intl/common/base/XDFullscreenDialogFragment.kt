/*
 * Keeps a dialog's title bar and content container clear of a display notch by adding the notch
 * height to their padding on the side the notch faces at the current rotation. After the view is
 * created, it builds a display listener and, on a posted pass, measures the notch once and records
 * each container's starting padding. Every later padding is that starting value plus the offset
 * for the rotation, so repeated rotations replace the offset rather than stack it. The listener is
 * registered in onStart, applies the same rotation table when the dialog's display changes, and is
 * unregistered in onDestroyView. Subclasses supply both views.
 */
package com.xd.intl.common.base

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.view.Surface
import android.view.View
import com.xd.intl.common.utils.NotchUtils

abstract class XDFullscreenDialogFragment : BaseDialogFragment() {

    /**
     * Null until onViewCreated builds it; onStart and onDestroyView touch DisplayManager only when
     * it is set.
     */
    private var displayListener: DisplayManager.DisplayListener? = null

    /**
     * title bar paddings (left, top, right, bottom)
     */
    private val titleBarOriginPaddingArray: IntArray by lazy {
        // -1 marks "not yet captured"; only index 0 is checked for it.
        intArrayOf(-1, -1, -1, -1)
    }

    /**
     * content container paddings (left, top, right, bottom)
     */
    private val contentContainerPaddingArray: IntArray by lazy {
        // Same -1 convention as the title bar array, checked on index 0.
        intArrayOf(-1, -1, -1, -1)
    }

    /**
     * 刘海高度
     */
    private var notchBarHeight = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDisplayListener()
        // Posted so the notch fit runs on a later main-thread pass, after the view is attached and
        // its padding is settled.
        view.post {
            fitsNotchWindow()
        }
    }

    override fun onStart() {
        setupDialogSize()
        super.onStart()
        displayListener?.let {
            val displayManager =
                activity!!.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
            // A null handler delivers callbacks on the calling thread's looper, here the main
            // thread.
            displayManager?.registerDisplayListener(it, null)
        }
    }

    private fun setupDisplayListener() {
        displayListener = object : DisplayManager.DisplayListener {

            override fun onDisplayChanged(displayId: Int) {
                dialog?.window?.decorView?.let { decorView ->
                    if (decorView.display.displayId == displayId) {
                        when (decorView.display.rotation) {
                            // Example with an 80 px notch: at rotation 90 both views get +80 on
                            // the left; back at rotation 0 only the title bar gets +80 on top and
                            // the content returns to its original padding.
                            Surface.ROTATION_0 -> { //此时刘海向上
                                setTitleBarPadding(0, notchBarHeight, 0, 0)
                                setContentPadding(0, 0, 0, 0)
                            }

                            Surface.ROTATION_90 -> { //此时刘海向左
                                setTitleBarPadding(notchBarHeight, 0, 0, 0)
                                setContentPadding(notchBarHeight, 0, 0, 0)
                            }

                            Surface.ROTATION_180 -> { //此时刘海向下
                                setTitleBarPadding(0, 0, 0, notchBarHeight)
                                setContentPadding(0, 0, 0, 0)
                            }

                            Surface.ROTATION_270 -> { //此时刘海向右
                                setTitleBarPadding(0, 0, notchBarHeight, 0)
                                setContentPadding(0, 0, notchBarHeight, 0)
                            }
                        }
                    }
                }
            }

            override fun onDisplayAdded(displayId: Int) {
            }

            override fun onDisplayRemoved(displayId: Int) {
            }
        }
    }

    private fun fitsNotchWindow() {
        // Measured once and then reused by the display listener.
        if (notchBarHeight == -1) {
            activity?.let {
                notchBarHeight = NotchUtils.getNotchHeight(it)
            }
        }
        // The originals must be cached before any setPadding below, or the cached "original" would
        // already contain a notch offset.
        cacheTitleBarOriginPadding()
        cacheContentContainerOriginPadding()

        // If the activity, window or display is null, no branch matches and padding is left
        // unchanged.
        when (activity?.window?.decorView?.display?.rotation) {
            Surface.ROTATION_0 -> { //此时刘海向上
                setTitleBarPadding(0, notchBarHeight, 0, 0)
                setContentPadding(0, 0, 0, 0)
            }

            Surface.ROTATION_90 -> { //此时刘海向左
                setTitleBarPadding(notchBarHeight, 0, 0, 0)
                setContentPadding(notchBarHeight, 0, 0, 0)
            }

            Surface.ROTATION_180 -> { //此时刘海向下
                setTitleBarPadding(0, 0, 0, notchBarHeight)
                setContentPadding(0, 0, 0, 0)
            }

            Surface.ROTATION_270 -> { //此时刘海向右
                setTitleBarPadding(0, 0, notchBarHeight, 0)
                setContentPadding(0, 0, notchBarHeight, 0)
            }
        }
    }

    /**
     * 获取并缓存 titleBar 初始 padding，请在执行任何处理之前调用，保持为原始 padding
     */
    private fun cacheTitleBarOriginPadding() {
        // If the view is null, the array stays -1 and a later call tries again; once filled, it is
        // never overwritten.
        if (titleBarOriginPaddingArray[0] == -1) {
            getTitleBarContainerView()?.apply {
                titleBarOriginPaddingArray[0] = paddingLeft
                titleBarOriginPaddingArray[1] = paddingTop
                titleBarOriginPaddingArray[2] = paddingRight
                titleBarOriginPaddingArray[3] = paddingBottom
            }
        }
    }

    /**
     * 获取并缓存 contentContainer 初始 padding，请在执行任何处理之前调用，保持为原始 padding
     */
    private fun cacheContentContainerOriginPadding() {
        if (contentContainerPaddingArray[0] == -1) {
            getContentContainerView()?.let {
                contentContainerPaddingArray[0] = it.paddingLeft
                contentContainerPaddingArray[1] = it.paddingTop
                contentContainerPaddingArray[2] = it.paddingRight
                contentContainerPaddingArray[3] = it.paddingBottom
            }

        }
    }

    /**
     * Offsets are added to the cached originals, not to the current padding, so each call sets the
     * padding outright.
     */
    private fun setTitleBarPadding(left: Int, top: Int, right: Int, bottom: Int) {
        getTitleBarContainerView()?.setPadding(
            titleBarOriginPaddingArray[0] + left,
            titleBarOriginPaddingArray[1] + top,
            titleBarOriginPaddingArray[2] + right,
            titleBarOriginPaddingArray[3] + bottom
        )
    }

    private fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        getContentContainerView()?.setPadding(
            contentContainerPaddingArray[0] + left,
            contentContainerPaddingArray[1] + top,
            contentContainerPaddingArray[2] + right,
            contentContainerPaddingArray[3] + bottom
        )
    }

    /**
     * Either view may be null; padding for that view is then skipped.
     */
    abstract fun getTitleBarContainerView(): View?

    abstract fun getContentContainerView(): View?

    override fun onDestroyView() {
        super.onDestroyView()
        displayListener?.let {
            val displayManager =
                activity!!.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
            displayManager?.unregisterDisplayListener(it)
        }
    }
}
