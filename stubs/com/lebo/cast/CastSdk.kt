/*
 * Stand-in for the casting SDK, a host for the screens on the local network, which no registry
 * here serves. It has only the calls SearchDialogHelper makes. No cast device exists here, so a
 * search never reports one.
 */
package com.lebo.cast

class CastDevice(val name: String)

interface BrowseListener {
    fun onDevicesFound(devices: List<CastDevice>)
}

object CastSdk {

    private var listener: BrowseListener? = null

    /** Starts a search; the listener hears of each device found until stopBrowse. */
    fun startBrowse(listener: BrowseListener) {
        this.listener = listener
    }

    fun stopBrowse() {
        listener = null
    }
}
