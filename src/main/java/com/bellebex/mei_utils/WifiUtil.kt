/*
 * Tells whether the active network that ConnectivityManager reports is a connected Wi-Fi network.
 */
package com.bellebex.mei_utils

import android.content.Context
import android.net.ConnectivityManager

/**
 * Wi-Fi state for the controller's connection screen (ui/ConnectionActivity).
 */
class WifiUtil(context: Context, level: Int) {

    //当前网络是否为已连接的wifi
    fun isWiFiActive(ctx: Context): Boolean {
        val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, getActiveNetworkInfo returns null and the answer is false.
        val networkInfo = connectivityManager.getActiveNetworkInfo() ?: return false
        return networkInfo.type == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected
    }
}
