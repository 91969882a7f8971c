/*
 * Shows a loading indicator when the wrapped Observable is subscribed and dismisses it when it
 * completes, errors or is disposed. The activity is held weakly, so showLoading may receive null.
 */
package com.xd.intl.common.utils

import android.app.Activity
import com.xd.intl.common.widget.TDSToastManager
import io.reactivex.ObservableTransformer
import java.lang.ref.WeakReference

object RxLoadingTransformer {

    @JvmStatic
    fun <T> newAutoLoadingTransformer(activity: Activity): ObservableTransformer<T, T> {
        val activityWR = WeakReference<Activity>(activity)
        return ObservableTransformer {
            it.doOnSubscribe {
                TDSToastManager.instance().showLoading(activityWR.get())
            }.doFinally { TDSToastManager.instance().dismiss() }
        }
    }
}
