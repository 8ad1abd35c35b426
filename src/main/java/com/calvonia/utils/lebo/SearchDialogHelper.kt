/*
 * Opens the device search dialog and starts a browse whose results replace deviceAdapter's list.
 * The dialog's view is handed to DeviceSearchCallback, which is built with this helper, once the
 * dialog is first shown. Dismissing the dialog stops the browse, so browsing lasts only while the
 * dialog is open.
 */
package com.calvonia.utils.lebo

import android.app.Activity
import com.calvonia.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lebo.cast.BrowseListener
import com.lebo.cast.CastDevice
import com.lebo.cast.CastSdk
import com.widget.dialog.CommonDialog

/** Shows the cast search dialog and lists the devices that the casting SDK's search finds. */
class SearchDialogHelper(private val activity: Activity) : BrowseListener {

    internal val deviceAdapter = object : BaseQuickAdapter<CastDevice, BaseViewHolder>(R.layout.item_device, ArrayList()) {
        override fun convert(helper: BaseViewHolder, item: CastDevice?) {
            helper.setText(R.id.tv_name, item?.name)
        }
    }

    fun show() {
        val dialog = CommonDialog(activity, R.layout.dialog_device_search, DeviceSearchCallback(this))
        dialog.setOnDismissListener { CastSdk.stopBrowse() }
        dialog.show()
        CastSdk.startBrowse(this)
    }

    override fun onDevicesFound(devices: List<CastDevice>) {
        // Adapters must change on the UI thread, so the swap is posted there; each report replaces
        // the whole list with the devices it carries.
        activity.runOnUiThread { deviceAdapter.setNewData(devices.toMutableList()) }
    }
}
