/*
 * Reacts to the connection, send and receive events that WifiHotSpotUtil posts, and updates
 * MainScreenActivity to match. It branches on msg.what. A connect failure shows the connection
 * panel and a dialog that leads to the Wi-Fi settings. A connect success hides the panel and
 * enables the feature buttons, then acts on which port connected. On the picture port it requests
 * images and starts a 60-second heartbeat. On the message port it clears the local EEP2 records
 * and syncs parameters. Incoming text goes to dealJson and incoming bitmaps go to the image view.
 * The state kept across messages lives on the activity: timerHeartbeat, logIndex and
 * wifiHotSpotUtil.isMsgConnected.
 */
package com.bratara.adas_dms_controller.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.yhq.dialog.core.DialogBuilder

import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.Util.L
import com.bratara.eep2idhelper.EEP2CommHelper

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The no-argument Handler() binds to the Looper of the thread that builds it. Because
 * handleMessage touches views, the handler must be created on the activity's UI thread.
 */
class MainScreenClientHandler(private val activity: MainScreenActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        Log.e("clientHandler", "received what=" + msg.what)

        if (msg.what == WifiHotSpotUtil.DEVICE_CONNECTED_ERROR) {
            val navigationView = activity.findViewById<RelativeLayout>(R.id.rlPanelConn)
            navigationView.visibility = View.VISIBLE
            activity.showHeader(false);
            // Cancelling the dialog does nothing. The positive button opens the system Wi-Fi
            // settings so the user can join the device hotspot.
            DialogBuilder.alertDialog(activity.findViewById<RelativeLayout>(R.id.rlPanelConn).context).setTitle("温馨提示").setMessage(
                "无法连接到设备,请确定是否成功连接热点"
            ).setOnCancelListener {
            }.setOnPositiveButtonClickListener { _, _ ->
                activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            }.show()
        } else if (msg.what == WifiHotSpotUtil.DEVICE_CONNECTED) {
            // The flag is set before any UI work in this branch.
            activity.wifiHotSpotUtil.isMsgConnected = true;
            //连接设备成功后的，处理页面UI
            val port = msg.obj
            val navigationView = activity.findViewById<RelativeLayout>(R.id.rlPanelConn)
            navigationView.visibility = View.GONE
            activity.showHeader(true);
            // btnPar is disabled after connecting, while the other four buttons are enabled.
            activity.findViewById<Button>(R.id.btnPar).isEnabled = false
            activity.findViewById<Button>(R.id.btnDms).isEnabled = true
            activity.findViewById<Button>(R.id.btnAdas).isEnabled = true
            activity.findViewById<Button>(R.id.btnDMSJust).isEnabled = true
            activity.findViewById<Button>(R.id.btnADASJust).isEnabled = true
            if (port == WifiHotSpotUtil.PORT) {
                activity.sendPicMessage("ready_send_pic")
                //发送心跳包
                if (activity.timerHeartbeat != null) {
                    activity.timerHeartbeat!!.cancel();
                }
                activity.timerHeartbeat = Timer();
                activity.timerHeartbeat?.schedule(object : TimerTask() {
                    override fun run() {
                        Log.e("", "send heartbeat")
                        activity.sendPicMessage("ready_send_pic_heartbeat");
                    }
                }, 60 * 1000, 60 * 1000);
            }

            if (port == WifiHotSpotUtil.PORT_MSG) {
                // All EEP2 records are deleted before SyncPar runs.
                EEP2CommHelper.eep2DBHelper.deleteEEP2All()
                activity.SyncPar()
            }
            // The status bar colour is set in a coroutine on the Main dispatcher.
            GlobalScope.launch(Dispatchers.Main) {
                //更改顶部状态颜色
                activity.setStatusBar(activity.getStatusBarColor())
            }
        } else if (msg.what == WifiHotSpotUtil.SEND_MSG_SUCCSEE) {
            //发送成功无需处理
        } else if (msg.what == WifiHotSpotUtil.SEND_MSG_ERROR) {
            //处理页面UI
            val content = msg.data.getString("MSG")
            // A SEND_MSG_ERROR without a "MSG" string makes handleMessage throw
            // NullPointerException.
            if (content != null) {
                activity.findViewById<Button>(R.id.btnPar).isEnabled = false
                activity.findViewById<Button>(R.id.btnDms).isEnabled = false
                activity.findViewById<Button>(R.id.btnAdas).isEnabled = false


                // The connection panel is shown again so the user can reconnect.
                activity.findViewById<RelativeLayout>(R.id.rlPanelConn).visibility =
                    View.VISIBLE
            } else {
                throw NullPointerException()
            }
        } else if (msg.what == WifiHotSpotUtil.GET_MSG) {
            //收到设备消息,刷新页面
            val msgrev = msg.data.getString("MSG")
            // As with send errors, a missing "MSG" string throws rather than being skipped.
            if (msgrev != null) {
                L.e("get DMS Params收到的消息是:$msgrev");
                activity.dealJson(msgrev)
            } else {
                throw NullPointerException()
            }

        } else if (msg.what == WifiHotSpotUtil.GET_BITMAP) {
            //收到服务器的图片
            try {
                // logIndex throttles logging to one line per ten bitmaps. For example, frames 1 to
                // 9 only count up, and frame 10 resets it to 0 and logs.
                activity.logIndex = activity.logIndex + 1
                if (activity.logIndex >= 10) {
                    activity.logIndex = 0;
                    L.e("接收到图片数据")
                }
                if (msg.obj != null) {
                    // If obj is not a Bitmap, the cast throws, and the catch below logs the
                    // message.
                    val bitmap = msg.obj as Bitmap;
                    activity.findViewById<ImageView>(R.id.imageView).setImageBitmap(bitmap)
                }

            } catch (e: Exception) {
                L.e("接收图片数据出错:e=" + e.message)
            }
        }
    }
}
