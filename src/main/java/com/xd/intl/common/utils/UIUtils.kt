/*
 * Converts dp to pixels through Res.DPToPX, with the same rounding.
 */
package com.xd.intl.common.utils

object UIUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = Res.DPToPX(dp)
}
