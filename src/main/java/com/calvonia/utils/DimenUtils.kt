/*
 * Converts whole dp to rounded pixels using ScreenUtils' system density.
 */
package com.calvonia.utils

import com.util.display.ScreenUtils

object DimenUtils {

    @JvmStatic
    fun dp2px(dp: Int): Int = ScreenUtils.dpToPx(dp.toFloat())
}
