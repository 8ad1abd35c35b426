/*
 * Reads the full display size and density from the system resources; dpToPx rounds half up, so
 * density 1.5 turns 3 dp into 5 px.
 */
package com.util.display

import android.content.res.Resources

object ScreenUtils {

    @JvmStatic
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
