/*
 * Thin wrappers over Log: info writes at INFO level, log at DEBUG level.
 */
package com.util.log

import android.util.Log

object LogUtils {

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
