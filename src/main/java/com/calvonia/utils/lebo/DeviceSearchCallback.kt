/*
 * Binds the device-search dialog by putting a loading view with a searching message in the list
 * and attaching the helper's device adapter. A runnable is scheduled on the main thread five
 * seconds later and receives the message view and the loading view.
 */
package com.calvonia.utils.lebo

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.widget.dialog.CommonDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import com.calvonia.R
import java.util.concurrent.TimeUnit

internal class DeviceSearchCallback(private val helper: SearchDialogHelper) : CommonDialog.OnDialogBindListener {

    override fun onDialogBind(dialog: CommonDialog, view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val emptyView = LayoutInflater.from(recyclerView.context).inflate(R.layout.empty_loading_view, recyclerView, false)
        val adapter = helper.deviceAdapter
        val tvStateMsg = emptyView.findViewById<TextView>(R.id.tv_state_msg)
        // The timeout is scheduled only when the inflated layout has the message view. Otherwise
        // the loading view stays without text and nothing is scheduled.
        if (tvStateMsg != null) {
            tvStateMsg.text = "正在搜索..."
            AndroidSchedulers.mainThread().scheduleDirect(SearchTimeoutRunnable(tvStateMsg, emptyView), 5, TimeUnit.SECONDS)
        }
        adapter.setEmptyView(emptyView)
        recyclerView.adapter = adapter
    }

}
