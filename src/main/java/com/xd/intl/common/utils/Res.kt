/*
 * Looks up string resources by name at run time, and reads the screen metrics and the default
 * language tag.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.content.res.Resources
import java.util.Locale

object Res {

    /**
     * The string resource of that name, formatted with the arguments; "" where there is none.
     */
    @JvmStatic
    fun getStringValue(context: Context?, name: String, vararg args: Any?): String {
        val ctx = context ?: LifeUtil.getApp() ?: return ""
        // getIdentifier searches the context's own package and returns 0 when no such string
        // exists.
        val id = ctx.resources.getIdentifier(name, "string", ctx.packageName)
        if (id == 0) return ""
        return if (args.isEmpty()) ctx.getString(id) else ctx.getString(id, *args)
    }

    /**
     * Uses the system density and rounds half up: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.0,
     * so 5px.
     */
    @JvmStatic
    fun DPToPX(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * The default locale as a BCP 47 tag, such as "en-US".
     */
    fun getLang(): String = Locale.getDefault().toLanguageTag()
}
