/*
 * Lets the user into the main screen only once a device link is reported. Each onResume with Wi-Fi
 * on and no link asks wifiHotSpotUtil to connect, and a main-thread Handler sets isConnectedMD500s
 * on DEVICE_CONNECTED. A tap on rlConnection opens system Wi-Fi settings when Wi-Fi is off, or
 * opens MainScreenActivity once linked. With Wi-Fi on but no link, the tap does nothing.
 */
package com.bratara.adas_dms_controller.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.bellebex.mei_utils.WifiUtil
import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil
import com.bratara.adas_dms_controller.R

class ConnectionActivity : AppCompatActivity() {
    /**
     * Only ever set to true here; written by the Handler and read by the click, both on the main
     * thread.
     */
    var isConnectedMD500s = false
    /**
     * Created on first use, after the activity is attached.
     */
    val wifiUtil by lazy { WifiUtil(this, 20) }
    /**
     * Reaches the device at the Wi-Fi gateway as the main screen's connect does; a connected port
     * sets isConnectedMD500s.
     */
    val wifiHotSpotUtil by lazy { WifiHotSpotUtil(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection)
        initView()

    }

    fun initView() {
        findViewById<RelativeLayout>(R.id.rlConnection).setOnClickListener {
            //连接wifi
            if (wifiUtil.isWiFiActive(this)) {
                if (isConnectedMD500s) {
                    finish()
                    startActivity(Intent(this, MainScreenActivity::class.java))
                }
            } else {
                // Returning from settings runs onResume again, which starts the connect attempt.
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Retried on every resume until a link is reported.
        if (!isConnectedMD500s && wifiUtil.isWiFiActive(this)) {
            wifiHotSpotUtil.connect2Server(object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    // Any other message code is ignored.
                    if (msg.what == WifiHotSpotUtil.DEVICE_CONNECTED) isConnectedMD500s = true
                }
            })
        }
    }

    override fun onDestroy() {
        // Touching the lazy property here creates the helper if it was never used, for example
        // when Wi-Fi stayed off.
        wifiHotSpotUtil.disconnect2Server()
        super.onDestroy()
    }
}
