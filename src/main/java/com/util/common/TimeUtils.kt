/*
 * Zero-pads to two digits; Locale.US keeps the digits ASCII whatever the device locale.
 */
package com.util.common

import java.util.Locale

object TimeUtils {

    /** Two digits at least: 5 gives "05", 42 gives "42". */
    @JvmStatic
    fun formatTime(value: Int): String = String.format(Locale.US, "%02d", value)
}
