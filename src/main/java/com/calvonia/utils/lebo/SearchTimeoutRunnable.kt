/*
 * A delayed check on the search result: isShown is true only while the empty view and all its
 * parents are visible in an attached window, so a dismissed dialog's text is also left unchanged.
 */
package com.calvonia.utils.lebo

import android.view.View
import android.widget.TextView

/**
 * Runs when the search has had its time: while the device list still shows its empty view, the
 * state text says that no device was found. A filled list is left alone.
 */
internal class SearchTimeoutRunnable(private val stateView: TextView,
                                     private val emptyView: View) : Runnable {

    override fun run() {
        if (emptyView.isShown) {
            stateView.text = "未发现可投屏的设备"
        }
    }
}
