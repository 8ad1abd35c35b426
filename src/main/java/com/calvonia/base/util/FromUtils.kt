/*
 * Builds the from tag: 3 gives "from_3".
 */
package com.calvonia.base.util

object FromUtils {

    /** The "from" value that tells a detail page which entry opened it. */
    @JvmStatic
    fun of(from: Int): String = "from_$from"
}
