/*
 * Static helpers that switch the device's Wi-Fi hotspot on and off and read its settings, calling
 * WifiManager methods looked up by name through reflection. openAp runs the whole start sequence:
 * it checks the SSID, asks for the write-settings permission, turns station Wi-Fi off, builds a
 * WPA-style configuration and then enables the hotspot. isApOn, openAp and closeAp let reflection
 * errors reach the caller, while getAPWIFI catches them and returns null.
 */
package com.bellebex.wifi_hotspot_helper

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import java.lang.reflect.InvocationTargetException

class ApManager {

    companion object {
        //检查系统权限问题
        fun checkPermission(context: Context): Boolean {
            // On API 23 and above without the write-settings grant, a dialog is shown whose button
            // opens the system screen for that grant; false is returned at once, so the caller
            // must try again after the user returns.
            if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
                val alertDialog = AlertDialog.Builder(context)
                        .setMessage("请找到该应用并添加修改系统设置权限以打开热点")
                        .setPositiveButton("确定") { _, _ -> context.startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)) }
                        .create()
                alertDialog.show()
                return false
            }
            return true
        }

        //判断热点是否开启了
        @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
        fun isApOn(context: Context): Boolean {
            val wifimanager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // getDeclaredMethod searches only the runtime class of the manager object, and
            // setAccessible lets a non-public method be called.
            val method = wifimanager.javaClass.getDeclaredMethod("isWifiApEnabled")
            method.isAccessible = true
            return method.invoke(wifimanager) as Boolean
        }

        fun closeWifi(context: Context) {
            val mWifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (mWifiManager.isWifiEnabled) {
                mWifiManager.isWifiEnabled = false
            }
        }

        @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
        fun openAp(context: Context, SSID: String, password: String): Boolean {
            // An empty SSID fails before any permission prompt or Wi-Fi change.
            if (TextUtils.isEmpty(SSID)) {
                return false
            }
            if (!checkPermission(context)) return false
            // Station Wi-Fi is turned off before the hotspot is enabled.
            closeWifi(context)
            val wifimanager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifimanager.isWifiEnabled) {
                wifimanager.isWifiEnabled = false
            }
            // With an empty password setupConfig returns null, and that null is what
            // setWifiApEnabled receives below.
            val wificonfiguration = setupConfig(SSID, password)
            // A hotspot that is already on is left untouched and reported as false, not as
            // success.
            if (isApOn(context)) {
                return false
            }
            val method = wifimanager.javaClass.getMethod("setWifiApEnabled", WifiConfiguration::class.java, java.lang.Boolean.TYPE)
            // The result is the Boolean returned by setWifiApEnabled, with `true` asking for the
            // hotspot to be enabled.
            return method.invoke(wifimanager, wificonfiguration, true) as Boolean
        }

        @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
        fun closeAp(context: Application) {
            val wifimanager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val method = wifimanager.javaClass.getMethod("setWifiApEnabled", WifiConfiguration::class.java, java.lang.Boolean.TYPE)
            // The configuration is passed as null here, because only the enable flag `false`
            // matters for shutting the hotspot down.
            method.invoke(wifimanager, null, false)
        }

        //热点的配置(SSID, 密码), 读取失败时为 null
        fun getAPWIFI(context: Context): WifiConfiguration? {
            try {
                val wifimanager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val method = wifimanager.javaClass.getMethod("getWifiApConfiguration")
                method.isAccessible = true
                // Any failure, such as the method being absent or access being denied, is printed
                // and turns into null below.
                return method.invoke(wifimanager) as WifiConfiguration?
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        fun getHotspotLocalIpAddress(context: Application): String? {
            var hotspotIp: String? = null
            val dhcpInfo = (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).dhcpInfo
            if (dhcpInfo != null) {
                val address = dhcpInfo.serverAddress

                hotspotIp = ((address and 0xFF).toString() + "."
                        + (address shr 8 and 0xFF) + "."
                        + (address shr 16 and 0xFF) + "."
                        + (address shr 24 and 0xFF))

            }

            return hotspotIp
        }

        private fun setupConfig(ssid: String, pwd: String?): WifiConfiguration? {
            // Only a non-empty password produces a configuration; the SSID and password are copied
            // in and the fixed bits below are set on the cipher, key-management and protocol sets.
            if (TextUtils.isEmpty(pwd))
                return null
            val wificonfiguration = WifiConfiguration()
            wificonfiguration.SSID = ssid
            wificonfiguration.preSharedKey = pwd
            wificonfiguration.status = 2
            wificonfiguration.allowedGroupCiphers.set(2)
            wificonfiguration.allowedGroupCiphers.set(3)
            wificonfiguration.allowedKeyManagement.set(4)
            wificonfiguration.allowedPairwiseCiphers.set(1)
            wificonfiguration.allowedPairwiseCiphers.set(2)
            wificonfiguration.allowedProtocols.set(1)
            return wificonfiguration
        }
    }

}
