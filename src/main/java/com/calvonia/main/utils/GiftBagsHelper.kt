/*
 * Records claims in shared preferences keyed by lecture id, so any later claim for the same
 * lecture, even from another bag or after a restart, only shows the already-claimed toast and
 * skips onReceived. The flag is stored before onReceived runs.
 */
package com.calvonia.main.utils

import android.app.Activity
import android.content.Context
import com.calvonia.main.model.BagsModel.CanReceiveBean
import com.util.toast.ToastUtils

object GiftBagsHelper {

    private const val PREFS = "gift_bags"

    /**
     * Claims the bag. Claimed bags are kept by lecture id in the app's preferences; a bag claimed
     * before is not claimed again.
     */
    @JvmStatic
    fun receive(activity: Activity, bean: CanReceiveBean, onReceived: () -> Unit) {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = "received_${bean.lecture.id}"
        if (prefs.getBoolean(key, false)) {
            ToastUtils.show(activity, "您已领取过该礼包")
            return
        }
        prefs.edit().putBoolean(key, true).apply()
        ToastUtils.show(activity, "领取成功")
        onReceived()
    }
}
