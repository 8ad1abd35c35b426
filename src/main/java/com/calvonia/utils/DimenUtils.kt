package com.calvonia.utils

import android.content.res.Resources

object DimenUtils {

    @JvmStatic
    fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
