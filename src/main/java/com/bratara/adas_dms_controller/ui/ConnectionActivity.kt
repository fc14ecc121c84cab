package com.bratara.adas_dms_controller.ui

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.bellebex.mei_utils.WifiUtil
import com.bratara.adas_dms_controller.R

class ConnectionActivity : AppCompatActivity() {
    var isConnectedMD500s = false
    /**
     * Created on first click, after the activity is attached.
     */
    val wifiUtil by lazy { WifiUtil(this, 20) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection)
        initView()

    }

    fun initView() {
        // With Wi-Fi on and the flag set, this opens the main screen; with Wi-Fi off, it opens the
        // system Wi-Fi settings.
        findViewById<RelativeLayout>(R.id.rlConnection).setOnClickListener {
            //连接wifi
            if (wifiUtil.isWiFiActive(this)) {
                if (isConnectedMD500s) {
                    finish()
                    startActivity(Intent(this, MainScreenActivity::class.java))
                }
            } else {
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }
        }
    }
}
