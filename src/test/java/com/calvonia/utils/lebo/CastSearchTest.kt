/*
 * Drives the main activity's cast button under Robolectric and checks the search dialog's state
 * line and device list. It steps the paused main looper's clock past a five-second timeout.
 * Devices are fed by calling the activity's search listener directly, because startBrowse only
 * stores the listener and never calls it.
 */
package com.calvonia.utils.lebo

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.calvonia.R
import com.calvonia.idle
import com.calvonia.launch
import com.lebo.cast.CastDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CastSearchTest {

    /**
     * Advances the main looper's clock by five seconds and runs every task posted within that
     * span, so the timeout fires without a real wait.
     */
    private fun fiveSeconds() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    @Test
    fun searchSaysNoDeviceWasFoundAfterFiveSeconds() {
        launch().findViewById<View>(R.id.btn_cast).performClick()
        idle()
        val state = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_state_msg)
        assertEquals("正在搜索...", state.text.toString())
        fiveSeconds()
        assertEquals("未发现可投屏的设备", state.text.toString())
    }

    @Test
    fun foundDevicesAreListedAndTheTimeoutLeavesThem() {
        val activity = launch()
        activity.findViewById<View>(R.id.btn_cast).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val state = dialog.findViewById<TextView>(R.id.tv_state_msg)
        // Calls onDevicesFound the way the SDK would on finding a device, so the list gets one
        // row.
        activity.castSearch.onDevicesFound(listOf(CastDevice("客厅电视")))
        idle()
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("客厅电视", (list.getChildAt(0) as TextView).text.toString())
        fiveSeconds()
        // With a device already listed, the timeout leaves the searching text in place instead of
        // switching to the no-device message.
        assertEquals("正在搜索...", state.text.toString())
    }
}
