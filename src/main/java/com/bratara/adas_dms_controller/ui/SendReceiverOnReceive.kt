package com.bratara.adas_dms_controller.ui

import android.os.Handler

import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil

/**
 * Wi-Fi is on again: the link to the device is opened again; the result (connected or the
 * failure) arrives at handler as after a tap on the connect button.
 */
suspend fun sendReceiverOnReceive(wifiHotSpotUtil: WifiHotSpotUtil, handler: Handler) {
    wifiHotSpotUtil.connect2Server(handler)
}
