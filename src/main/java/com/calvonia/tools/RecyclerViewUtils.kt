/*
 * Guards scrollToPosition against positions outside the list: with 5 items, 4 scrolls, while 5 or
 * -1 does nothing, and with no adapter nothing scrolls.
 */
package com.calvonia.tools

import android.support.v7.widget.RecyclerView

object RecyclerViewUtils {

    /** Scrolls to the position; one outside the list does nothing. */
    @JvmStatic
    fun scrollToPosition(recyclerView: RecyclerView, position: Int) {
        if (position >= 0 && position < (recyclerView.adapter?.itemCount ?: 0)) {
            recyclerView.scrollToPosition(position)
        }
    }
}
