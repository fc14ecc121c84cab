/*
 * Main screen of the controller app: it shows the camera panel and the settings list, sends text
 * commands to the connected device through WifiHotSpotUtil, and turns the device's replies into
 * view changes and stored parameters. Replies pass through dealJson, which joins fragments in
 * lastjsonstr, hands parameter data to JsonUtil.json2database and routes control strings to
 * calibration, toast or sync handling. eepHandler is passed to json2database and handles GET_EEP
 * messages that refresh the title, IMEI and SSID labels. A parameter sync runs from SyncPar to
 * SyncParOver, guarded by isSyncPar and a 10-second SYNC_EEP timeout that restarts it. Calibration
 * buttons and OnStepListener callbacks move between the normal layout, the calibration views and
 * landscape full screen through switch2FullScreen and the isFull flag.
 */
package com.bratara.adas_dms_controller.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil
import com.bellebex.wifi_hotspot_helper.data.Calibration
import com.bratara.adas_dms_controller.MMParameter
import com.bratara.adas_dms_controller.MyApplication
import com.bratara.adas_dms_controller.R
import com.bratara.adas_dms_controller.Util.JsonUtil
import com.bratara.adas_dms_controller.Util.L
import com.bratara.adas_dms_controller.Util.MyToastUtil
import com.bratara.adas_dms_controller.Util.PermissionUtil
import com.bratara.adas_dms_controller.Util.ThreadUtils
import com.bratara.adas_dms_controller.controls.LineItem
import com.bratara.adas_dms_controller.ui.Setting.AlertConditionsActivity
import com.bratara.adas_dms_controller.ui.Setting.CommonSwitchActivity
import com.bratara.adas_dms_controller.ui.Setting.EventWarnActivity
import com.bratara.adas_dms_controller.ui.Setting.FakeSpeedActivity
import com.bratara.adas_dms_controller.ui.Setting.MDVRSettingActivity
import com.bratara.adas_dms_controller.ui.Setting.ResetAllActivity
import com.bratara.adas_dms_controller.ui.Setting.SDKGeneralSettingActivity
import com.bratara.adas_dms_controller.ui.Setting.TrackerSettingActivity
import com.bratara.adas_dms_controller.ui.view.AdasCalibrationView
import com.bratara.adas_dms_controller.ui.view.BaseCalibrationView
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.CommandConstants
import com.bratara.eep2idhelper.EEP2
import com.bratara.eep2idhelper.EEP2CommHelper
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.model.ADASCalibrationConfigInfo
import com.bratara.eep2idhelper.model.APConfig

import java.util.Timer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class MainScreenActivity : BaseSimpleActivity(), View.OnClickListener,
    BaseCalibrationView.OnStepListener, CompoundButton.OnCheckedChangeListener {
    /**
     * True while the landscape full-screen layout is shown. switch2FullScreen flips it as its last
     * step, so callers that set it to true just before calling it force the portrait branch
     * (onStep 21 and finish_dms_calibration do this).
     */
    var isFull = false
    /**
     * what code of the sync timeout message on eepHandler; it is matched in the same when as
     * WifiHotSpotUtil.GET_EEP, so the two codes have to stay distinct.
     */
    val SYNC_EEP = 0x151
    /**
     * Timeout in milliseconds passed to sendEmptyMessageDelayed: 10 * 1000 = 10 000 ms.
     */
    val SYNC_EEP_TIME = (10 * 1000).toLong()
    /**
     * Guard for a running parameter sync. SyncPar does nothing while it is true, so every retry
     * path clears it before calling SyncPar again.
     */
    var isSyncPar = false;
    var logIndex = 0
    /**
     * Resolves the same id as acv_adas_cali, so both names refer to one view; this one uses a cast
     * instead of the typed lookup.
     */
    val acv by lazy { findViewById<View>(R.id.acv_adas_cali) as AdasCalibrationView }
    // Views of activity_main_screen
    val acv_adas_cali by lazy { findViewById<AdasCalibrationView>(R.id.acv_adas_cali) }
    /**
     * Held as the base type; its step events reach this activity through the OnStepListener set in
     * initAll.
     */
    val acv_dms_cali by lazy { findViewById<BaseCalibrationView>(R.id.acv_dms_cali) }
    val btnAdas by lazy { findViewById<Button>(R.id.btnAdas) }
    val btnDms by lazy { findViewById<Button>(R.id.btnDms) }
    val btnChannel3 by lazy { findViewById<Button>(R.id.btnChannel3) }
    val btnChannel4 by lazy { findViewById<Button>(R.id.btnChannel4) }
    val btnADASJust by lazy { findViewById<Button>(R.id.btnADASJust) }
    val btnDMSJust by lazy { findViewById<Button>(R.id.btnDMSJust) }
    val btnPar by lazy { findViewById<Button>(R.id.btnPar) }
    val btnCam by lazy { findViewById<View>(R.id.btnCam) }
    val btnScreenSwitch by lazy { findViewById<ImageView>(R.id.btnScreenSwitch) }
    /**
     * Sync trigger; it spins with the shared rotate animation while a sync is running and is
     * disabled until SyncParOver.
     */
    val ivSync by lazy { findViewById<View>(R.id.ivSync) }
    val switchADAS by lazy { findViewById<CompoundButton>(R.id.switchADAS) }
    val switchDMS by lazy { findViewById<CompoundButton>(R.id.switchDMS) }
    /**
     * Held as a plain View; eepHandler looks the same id up again as a TextView to set its text.
     */
    val tvImei by lazy { findViewById<View>(R.id.tvImei) }
    val tvSid by lazy { findViewById<View>(R.id.tvSid) }
    val tvCalib by lazy { findViewById<View>(R.id.tvCalib) }
    val rlPanelConn by lazy { findViewById<View>(R.id.rlPanelConn) }
    /**
     * Success overlay shown by dealJson after a calibration finishes; but_ok hides it again.
     */
    val dialog_success by lazy { findViewById<View>(R.id.dialog_success) }
    val but_ok by lazy { findViewById<View>(R.id.but_ok) }
    val ll_device_info by lazy { findViewById<View>(R.id.ll_device_info) }
    val rel_camera_info by lazy { findViewById<View>(R.id.rel_camera_info) }
    val llMain by lazy { findViewById<View>(R.id.llMain) }
    val svSetting by lazy { findViewById<View>(R.id.svSetting) }
    val llContainer by lazy { findViewById<View>(R.id.llContainer) }
    val llCalibration by lazy { findViewById<View>(R.id.llCalibration) }
    val relBottomBar by lazy { findViewById<View>(R.id.relBottomBar) }
    val setting_but_tracker by lazy { findViewById<LineItem>(R.id.setting_but_tracker) }
    val setting_but_commonswitch by lazy { findViewById<LineItem>(R.id.setting_but_commonswitch) }
    val setting_but_eventwarm by lazy { findViewById<LineItem>(R.id.setting_but_eventwarm) }
    val setting_but_eventselector by lazy { findViewById<LineItem>(R.id.setting_but_eventselector) }
    val setting_but_mdvr_settings by lazy { findViewById<LineItem>(R.id.setting_but_mdvr_settings) }
    val setting_but_alert_conditions by lazy { findViewById<LineItem>(R.id.setting_but_alert_conditions) }
    val setting_but_testmode by lazy { findViewById<LineItem>(R.id.setting_but_testmode) }
    val setting_but_reset by lazy { findViewById<LineItem>(R.id.setting_but_reset) }
    val setting_but_upinit by lazy { findViewById<LineItem>(R.id.setting_but_upinit) }
    var timerHeartbeat: Timer? = null
    /**
     * The four channel buttons recoloured together by selectChannel; the order in the list has no
     * effect.
     */
    val channelBtnArr: ArrayList<Button> by lazy {
        arrayListOf(
            findViewById<Button>(R.id.btnAdas), findViewById<Button>(R.id.btnDms),
            findViewById<Button>(R.id.btnChannel3), findViewById<Button>(R.id.btnChannel4)
        )
    }
    val btnConn: RelativeLayout by lazy {
        findViewById<View>(R.id.btnConn) as RelativeLayout
    }
    /**
     * Created on first use with this activity and used for connecting, disconnecting, sending
     * commands and reaching clientConnectThread.
     */
    val wifiHotSpotUtil: WifiHotSpotUtil by lazy {
        WifiHotSpotUtil(this)
    }
    /**
     * Unprocessed tail of the previous chunk handed to dealJson; it is prepended to the next
     * chunk, and an empty string means nothing is pending.
     */
    var lastjsonstr = ""
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so these
     * callbacks run on the main thread and may change views.
     */
    private var eepHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                WifiHotSpotUtil.GET_EEP -> {
                    // Only four record IDs lead to a view update; any other eepid is ignored.
                    val eepid = msg.data.getInt("eepid")
                    if (eepid == EEP2ID.EEP2_SYS_GET_DEVICE_FUNCTION_VERSION.value) {
                        // The function code is kept in Parameter because the IMEI branch reads it
                        // to choose the label prefix, so its value at the moment the IMEI record
                        // arrives decides that prefix.
                        Parameter.functionCode =
                            ByteUtilPlus.getString(EEP2DBHelper.getEep2DBHelper().getBytesFrom(EEP2ID.EEP2_SYS_GET_DEVICE_FUNCTION_VERSION.value))
                        Log.e("get DMS Params", "功能码:" + Parameter.functionCode)
                    } else if (eepid == EEP2ID.EEP2_SYS_DEVICE_NAME.value) {
                        // The name is decoded from its stored bytes; a missing record or an empty
                        // decoded name leaves the header title unchanged.
                        val devicename = EEP2DBHelper.getEep2DBHelper()
                            .getBytesFrom(EEP2ID.EEP2_SYS_DEVICE_NAME.value)
                        if (devicename != null) {
                            val nickName = ByteUtilPlus.byteArray2UnicodeString(devicename)
                            Log.e("get DMS Params", "别名:$nickName")
                            if (nickName != "") {
                                changeTitle(nickName)
                            }
                        }
                    } else if (eepid == EEP2ID.EEP2_TRACKER_IMEI.value) {
                        Parameter.IMEI =
                            ByteUtilPlus.getString(EEP2DBHelper.getEep2DBHelper().getBytesFrom(EEP2ID.EEP2_TRACKER_IMEI.value))
                        Log.e("get DMS Params", "imei:" + Parameter.IMEI)
                        // The prefix is "ID:" when the function code contains the given model
                        // string and "IMEI:" otherwise.
                        if (Parameter.functionCode.indexOf("MD500S-PT1W2B4") >= 0) {
                            val tvImei = findViewById<TextView>(R.id.tvImei);
                            tvImei.text = "ID:" + Parameter.IMEI;
                        } else {
                            val tvImei = findViewById<TextView>(R.id.tvImei);
                            tvImei.text = "IMEI:" + Parameter.IMEI;
                        }

                    } else if (eepid == EEP2ID.EEP2_MDVR_PARA_AP_CONFIG.value) {
                        // The access-point record is parsed into APConfig only to take the
                        // wireless SSID, which is kept in Parameter and shown in tvSid.
                        val eep = EEP2CommHelper.eep2DBHelper
                            .searchEEP2(EEP2ID.EEP2_MDVR_PARA_AP_CONFIG.value)
                        val apConfig = APConfig(eep.eepData)
                        Parameter.wifiSSID = apConfig.wireless.ssid
                        Log.e("get DMS Params", "SSID:" + apConfig.toString())
                        val tvSid = findViewById<TextView>(R.id.tvSid);
                        tvSid.text = "SSID:" + Parameter.wifiSSID;
                    }
                }
                // Sync timeout. If no finish arrives within SYNC_EEP_TIME (10 000 ms), the flag is
                // cleared and sync starts again. This repeats until SyncParOver or onDestroy
                // removes the message.
                SYNC_EEP -> {//全部同步命令是否发送成功
                    L.d("Params 10秒未收到同步完成，重新同步")
                    isSyncPar = false
                    SyncPar()
                }
            }
        }
    }
    /**
     * Default header text, replaced by changeTitle once a non-empty device name arrives.
     */
    override fun getHeadTitle() = getString(R.string.main_title_no_name)
    var jsonUtil = JsonUtil()
    /**
     * Handed to connect2Server and to sendReceiverOnReceive so that connection events are reported
     * back to this activity.
     */
    private val clientHandler: Handler = MainScreenClientHandler(this)


    /**
     * Gives each settings row its icon and label and routes their clicks to onClick. The
     * event-warning and initialisation rows are hidden but still receive listeners.
     */
    fun initSettingUI() {
        setting_but_tracker.setView(
            R.drawable.icon_setting_tracker,
            R.string.setting_tracker
        )
        setting_but_commonswitch.setView(
            R.drawable.icon_setting_common,
            R.string.setting_commonswitch
        )
        setting_but_eventwarm.setView(
            R.drawable.icon_setting_eventwarm,
            R.string.setting_eventwarn
        )
        setting_but_eventselector.setView(
            R.drawable.icon_setting_sdk,
            R.string.setting_eventselector
        )
        setting_but_mdvr_settings.setView(
            R.drawable.icon_setting_mdvr,
            R.string.setting_mdvr
        )
        setting_but_alert_conditions.setView(
            R.drawable.icon_alert,
            R.string.setting_alert_conditions
        )
        setting_but_testmode.setView(
            R.drawable.icon_setting_fake_speed,
            R.string.setting_testmode
        )
        setting_but_reset.setView(R.drawable.icon_reset, R.string.setting_reset)
        setting_but_eventwarm.visibility = View.GONE
        setting_but_tracker.setOnClickListener(this)
        setting_but_commonswitch.setOnClickListener(this)
        setting_but_eventselector.setOnClickListener(this)
        setting_but_eventwarm.setOnClickListener(this)
        setting_but_mdvr_settings.setOnClickListener(this)
        setting_but_alert_conditions.setOnClickListener(this)
        setting_but_testmode.setOnClickListener(this)
        setting_but_reset.setOnClickListener(this)
        // Unlike the other rows, this one gets a literal label; a click on it reaches initFromData
        // through onClick.
        setting_but_upinit.setView(R.mipmap.icon_setting1, "初始化设置APP的参数设置")
        setting_but_upinit.visibility = View.GONE
        setting_but_upinit.setOnClickListener(this);
        dialog_success.setVisibility(View.GONE);
        dialog_success.setOnClickListener(MainScreenInitSettingUiListener);
        // Closing the success overlay only hides it; no command is sent.
        but_ok.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog_success.setVisibility(View.GONE);
                }
            })
    }

    /**
     * The keep-screen-on flag is added before super.onCreate. Permissions are requested and the
     * Wi-Fi receiver registered before initAll wires the views, and the connection panel starts
     * visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        initPermission()
        sendReceiver();
        initAll()
        rlPanelConn.visibility = View.VISIBLE;
        initSettingUI();
    }

    /**
     * Every button is first painted gray_3, and only the one whose id equals selectID is then
     * painted colorMain. For example, selectChannel(R.id.btnDms) leaves btnDms highlighted and the
     * other three gray.
     */
    private fun selectChannel(selectID: Int) {
        channelBtnArr.forEach {
            it.setBackgroundColor(resources.getColor(R.color.gray_3))
            if (selectID == it.id)
                it.setBackgroundColor(resources.getColor(R.color.colorMain))
        }
    }

    /**
     * Wires the calibration views, the connect button, the camera/settings tabs, the channel and
     * calibration buttons and the ADAS/DMS switches, then registers the receiver for
     * WifiHotSpotUtil.ACTION.
     */
    fun initAll() {
        acv.setMyLis(object : AdasCalibrationView.Listeners {
            override fun onStep(step: Int) {
                if (step == 2) {
                    ll_device_info.visibility = View.VISIBLE;
                    rel_camera_info.visibility = View.VISIBLE;
                } else {
                    ll_device_info.visibility = View.VISIBLE;
                    rel_camera_info.visibility = View.VISIBLE;
                }
            }
        })
        ivSync.setOnClickListener(this);
        showHeader(false);
        // A tap on the connect panel starts the connection, and progress is reported to
        // clientHandler.
        btnConn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                wifiHotSpotUtil.connect2Server(clientHandler)
            }
        })
        setStatusBar(resources.getColor(R.color.white))
        // llMain is not one of the four channel buttons, so this call leaves all of them gray at
        // start.
        selectChannel(llMain.id)
        // The parameter and camera tabs swap llMain and svSetting and mirror each other's colours,
        // so exactly one tab is highlighted after either tap.
        btnPar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                llMain.visibility = View.GONE
                svSetting.visibility = View.VISIBLE;
                btnPar.setBackgroundColor(resources.getColor(R.color.colorMain))
                btnCam.setBackgroundColor(resources.getColor(R.color.gray_3))
            }
        })
        btnCam.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                llMain.visibility = View.VISIBLE
                svSetting.visibility = View.GONE;
                btnCam.setBackgroundColor(resources.getColor(R.color.colorMain))
                btnPar.setBackgroundColor(resources.getColor(R.color.gray_3))
            }
        })


        btnAdas.setOnClickListener(this)
        btnDms.setOnClickListener(this)
        btnScreenSwitch.setOnClickListener(this)
        btnDMSJust.setOnClickListener(this)
        btnADASJust.setOnClickListener(this)
        btnChannel3.setOnClickListener(this)
        btnChannel4.setOnClickListener(this)
        switchADAS.setOnCheckedChangeListener(this)
        switchDMS.setOnCheckedChangeListener(this)
        acv_adas_cali.setOnStepListener(this)
        acv_dms_cali.setOnStepListener(this)
        // A broadcast with WifiHotSpotUtil.ACTION has its "MSG" extra forwarded to the device
        // unchanged through sendMessage; the !! throws if that extra is absent.
        val filter = IntentFilter()
        filter.addAction(WifiHotSpotUtil.ACTION)
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action!!
                when (action) {
                    WifiHotSpotUtil.ACTION -> {
                        val msg = intent.getStringExtra("MSG")!!
                        sendMessage(msg)
                    }
                }
            }
        }, filter)
    }


    /**
     * The server link is closed before the base class finishes the activity.
     */
    override fun doFinish() {
        wifiHotSpotUtil?.disconnect2Server()
        super.doFinish()
    }

    /**
     * The id-based when handles the camera, channel and calibration controls, and the identity
     * checks after it handle the settings rows. Both run for every click, but a view matches at
     * most one case.
     */
    override fun onClick(p0: View) {
        when (p0.id) {
            // ADAS calibration swaps the normal container for the ADAS calibration view, shows
            // tvCalib instead of the IMEI and SSID labels, starts the local calibration flow and
            // then tells the device.
            R.id.btnADASJust -> {
                llContainer.visibility = View.GONE
                acv_dms_cali.visibility = View.GONE
                llCalibration.visibility = View.VISIBLE
                acv_adas_cali.visibility = View.VISIBLE
                tvCalib.visibility = View.VISIBLE;
                tvImei.visibility = View.GONE;
                tvSid.visibility = View.GONE;
                acv_adas_cali.startCalibration()
                sendMessage("start_adas_calibration")
            }
            R.id.btnAdas -> {
                selectChannel(p0.id)
                sendMessage("switch_to_adas")
            }
            R.id.btnChannel3 -> {
                selectChannel(p0.id)
                sendMessage("switch_to_channel3")
            }
            R.id.btnChannel4 -> {
                selectChannel(p0.id)
                sendMessage("switch_to_channel4")
            }
            // DMS calibration also toggles the screen mode; switch2FullScreen chooses its branch
            // from isFull, so from portrait it goes to landscape full screen.
            R.id.btnDMSJust -> {
                llContainer.visibility = View.GONE
                acv_adas_cali.visibility = View.GONE
                llCalibration.visibility = View.VISIBLE
                acv_dms_cali.visibility = View.VISIBLE

                acv_dms_cali.startCalibration()
                switch2FullScreen()
                sendMessage("start_dms_calibration")
            }
            R.id.btnDms -> {
                selectChannel(p0.id)
                sendMessage("switch_to_dms")
            }
            R.id.btnScreenSwitch -> {
                switch2FullScreen()
            }
            R.id.ivSync -> {
                SyncPar();
            }
        }
        // Each settings row opens its own settings activity for a result, using the request code
        // from MMParameter that matches that row.
        if (p0 == setting_but_tracker) {
            val trackerIntent =
                Intent(MyApplication.getAppContext(), TrackerSettingActivity::class.java)
            startActivityForResult(trackerIntent, MMParameter.REQUEST_SETTING_TRACKER)
        } else if (p0 == setting_but_commonswitch) {
            val commonswitch =
                Intent(MyApplication.getAppContext(), CommonSwitchActivity::class.java)
            startActivityForResult(commonswitch, MMParameter.REQUEST_SETTING_COMMON)
        } else if (p0 == setting_but_eventselector) {
            val eventselector =
                Intent(MyApplication.getAppContext(), SDKGeneralSettingActivity::class.java)
            startActivityForResult(eventselector, MMParameter.REQUEST_SETTING_EVENT)
        } else if (p0 == setting_but_eventwarm) {
            val eventwarm =
                Intent(MyApplication.getAppContext(), EventWarnActivity::class.java)
            startActivityForResult(eventwarm, MMParameter.REQUEST_SETTING_EVENT_WARN)
        } else if (p0 == setting_but_alert_conditions) {
            val AlertConditionsWarn =
                Intent(MyApplication.getAppContext(), AlertConditionsActivity::class.java)
            startActivityForResult(AlertConditionsWarn, MMParameter.REQUEST_SETTING_ALERT_CONDITIONS)
        } else if (p0 == setting_but_testmode) {
            val fakespeedactivity =
                Intent(MyApplication.getAppContext(), FakeSpeedActivity::class.java)
            startActivityForResult(fakespeedactivity, MMParameter.REQUEST_SETTING_FALSE_SPEED)
        } else if (p0 == setting_but_mdvr_settings) {
            val fakespeedactivity =
                Intent(MyApplication.getAppContext(), MDVRSettingActivity::class.java)
            startActivityForResult(fakespeedactivity, MMParameter.REQUEST_SETTING_MDVR)
        } else if (p0 == setting_but_reset) {
            val reset =
                Intent(MyApplication.getAppContext(), ResetAllActivity::class.java)
            startActivityForResult(reset, MMParameter.REQUEST_RESET_SETTING)
        } else if (p0 == setting_but_upinit) {
            // Reloads the local parameter store from the application metadata.
            initFromData()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.e("changed_screen", "onConfigurationChanged")
    }

    /**
     * Toggles between landscape full screen, with the container, calibration layout, labels,
     * header and bottom bar hidden, and portrait, where they come back except llCalibration, which
     * stays hidden. The icon shows the way back.
     */
    fun switch2FullScreen() {
        if (!isFull) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            llContainer.visibility = View.GONE
            llCalibration.visibility = View.GONE
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            tvSid.visibility = View.GONE;
            tvImei.visibility = View.GONE;
            btnScreenSwitch.setImageResource(R.drawable.full_screen_out_w)
            showHeader(false)
            relBottomBar.visibility = View.GONE;
        } else {
            tvSid.visibility = View.VISIBLE;
            tvImei.visibility = View.VISIBLE;
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            llContainer.visibility = View.VISIBLE
            llCalibration.visibility = View.GONE
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            btnScreenSwitch.setImageResource(R.drawable.full_screen_w)
            showHeader(true)
            relBottomBar.visibility = View.VISIBLE;
        }
        // Flipped last, so the branch taken above always matches the state before the call.
        isFull = !isFull
    }

    /***发送消息*/
    fun sendMessage(msg: String) {
        try {
            if (wifiHotSpotUtil != null)
                wifiHotSpotUtil.sendSyncMsg(msg)
        } catch (e: Exception) {
            L.e("发送异常" + e.message)
        }

    }

    /**********发送图片接收线程消息****************/
    fun sendPicMessage(msg: String) {
        try {
            Thread(object : Runnable {
                override fun run() {
                    val clientConnectThread = wifiHotSpotUtil.clientConnectThread
                    clientConnectThread?.sendData(msg)
                }
            }).start()
        } catch (e: Exception) {
            L.e("发送异常" + e.message)
        }
    }

    /**
     * Clears every stored record, then rebuilds the store from the hex string in the
     * "InitializeEEP" metadata. Each record is 4 hex digits of ID, 4 hex digits of byte length,
     * then length * 2 hex digits of data. For example, "00010003AABBCC" gives ID 1 with 3 bytes,
     * and pos advances 8 + 6 = 14.
     */
    @Throws(Exception::class)
    protected fun initFromData() {
        EEP2CommHelper.eep2DBHelper.deleteEEP2All()
        val json =
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString(
                "InitializeEEP"
            )!!
        // A malformed or truncated record throws out of the loop. The exception is only printed,
        // so records added before it stay and the store is not refilled.
        var pos = 0
        try {
            while (pos < json.length) {
                val eepid = Integer.valueOf(json.substring(pos, pos + 4), 16).toInt()
                pos = pos + 8
                val len = Integer.valueOf(json.substring(pos - 4, pos), 16).toInt()
                val data = json.substring(pos, pos + len * 2)
                pos += len * 2
                val eep = EEP2(eepid, len, ByteUtilPlus.toByteArray(data))
                EEP2CommHelper.eep2DBHelper.addEEP2(eep)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runtime permissions exist only from API 23 (M), so older devices skip the request.
     */
    private fun initPermission() {
        //Android 6.0申请主要权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permission = PermissionUtil()
            permission.getPermission(this, true, true)
        }
    }

    /**
     * Step codes from the calibration views. 20 restores the normal layout and toggles the screen
     * mode. 21 sets isFull first, so the toggle always returns to portrait. 22 restores the layout
     * without touching orientation. Any other index is ignored.
     */
    override fun onStep(index: Int) {
        when (index) {
            20 -> {
                llCalibration.visibility = View.GONE;
                llContainer.visibility = View.VISIBLE
                switch2FullScreen()
                tvCalib.visibility = View.GONE
                tvImei.visibility = View.VISIBLE;
                tvSid.visibility = View.VISIBLE;
            }
            21 -> {
                llCalibration.visibility = View.GONE;
                llContainer.visibility = View.VISIBLE
                isFull = true
                switch2FullScreen()
                tvCalib.visibility = View.GONE
                tvImei.visibility = View.VISIBLE;
                tvSid.visibility = View.VISIBLE;
            }
            22 -> {
                llCalibration.visibility = View.GONE;
                llContainer.visibility = View.VISIBLE
                tvCalib.visibility = View.GONE
                tvImei.visibility = View.VISIBLE;
                tvSid.visibility = View.VISIBLE;
            }
        }
    }

    /**
     * JSON produced by a calibration view is relayed to the device as an ordinary command.
     */
    override fun onSendJson(json: String) {
        sendMessage(json);
    }

    /**
     * Builds the ADAS car parameters, in metres as strings, for MMParameter.ADAS_Calibration. It
     * uses the stored calibration record when present and the literal defaults otherwise.
     */
    fun testAdasParameter() {
        var heightStr = "1.50";
        var horizonStr = "1.700";
        var vehicleWidthStr = "1.82";
        var backAxlePosStr = "3.43";
        var wheelbaseStr = "2.62";
        var leftGapStr = "0.95";
        val adasParams = java.util.HashMap<String, String>();
        if (EEP2CommHelper.eep2DBHelper
                .getBytesFrom(EEP2ID.ADAS_CALIBRATION_CONFIG.value) != null
        ) {
            val calibrationConfigInfo =
                ADASCalibrationConfigInfo(
                    EEP2CommHelper.eep2DBHelper
                        .getBytesFrom(EEP2ID.ADAS_CALIBRATION_CONFIG.value)
                )
            // Stored values are divided by 1000 and formatted by Float.toString, so 1500 becomes
            // "1.5", not the "1.50" of the default.
            heightStr = (calibrationConfigInfo.adas_camera_height / 1000f).toString();
            horizonStr = (calibrationConfigInfo.adas_camera_horizon / 1000f).toString();
            vehicleWidthStr = (calibrationConfigInfo.adas_car_width / 1000f).toString();
            backAxlePosStr = (calibrationConfigInfo.adas_car_back_axle / 1000f).toString();
            wheelbaseStr = (calibrationConfigInfo.adas_car_wheel_base / 1000f).toString();
            leftGapStr = (calibrationConfigInfo.adas_camera_left / 1000f).toString();
            Log.e("xiugaicaoshu", "AdasParameter EEP值" + calibrationConfigInfo.toString())
        } else {
            Log.e("xiugaicaoshu", "AdasParameter 默认值")
        }
        adasParams["heightStr"] = heightStr;
        adasParams["horizonStr"] = horizonStr
        adasParams["vehicleWidthStr"] = vehicleWidthStr
        adasParams["backAxlePosStr"] = backAxlePosStr
        adasParams["wheelbaseStr"] = wheelbaseStr
        adasParams["leftGapStr"] = leftGapStr;
        val adasCalibration = Calibration()
        adasCalibration.carParmeters = adasParams
        MMParameter.ADAS_Calibration = adasCalibration
    }

    /**
     * The pending timeout is removed first, so eepHandler cannot call SyncPar after destruction.
     * The picture thread is then closed, and the device is told to close its side.
     */
    override fun onDestroy() {
        eepHandler.removeMessages(SYNC_EEP)
        wifiHotSpotUtil.clientConnectThread?.close();
        sendMessage("close_pic_thread")

        super.onDestroy()
    }


    /**
     * Each switch sends an open or close command for its feature; a null button or another id
     * sends nothing.
     */
    override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
        when (p0?.id) {
            R.id.switchADAS -> {
                sendMessage(if (isChecked) "open_adas" else "close_adas")
            }
            R.id.switchDMS -> {
                sendMessage(if (isChecked) "open_dms" else "close_dms")
            }
        }
    }

    /**
     * Listens for Wi-Fi and connectivity broadcasts. Only the Wi-Fi enabled and disabled states
     * change anything; the other actions are only logged.
     */
    private fun sendReceiver() {
        Log.i("tag", "sendReceiver");
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val Conn: Boolean
                if (WifiManager.WIFI_STATE_CHANGED_ACTION == intent.action) {
                    Log.i("tag", "WIFI_STATE_CHANGED_ACTION")
                    // When the extra is missing, the default WIFI_STATE_DISABLING matches neither
                    // branch below, so nothing happens.
                    val wifistate = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLING
                    )
                    when (wifistate) {
                        // Wi-Fi turned off drops the server link and shows the connection panel
                        // again so the user can reconnect.
                        WifiManager.WIFI_STATE_DISABLED -> { //断开
                            showHeader(false)
                            setStatusBar(resources.getColor(R.color.white))
                            if (wifiHotSpotUtil != null) {
                                wifiHotSpotUtil.disconnect2Server();
                            }
                            rlPanelConn.visibility = View.VISIBLE;

                        }
                        WifiManager.WIFI_STATE_ENABLED -> { //连接
                            // Wi-Fi turned on runs sendReceiverOnReceive in a coroutine on the
                            // main dispatcher with the same util and clientHandler used by the
                            // connect button.
                            GlobalScope.launch(Dispatchers.Main) { sendReceiverOnReceive(wifiHotSpotUtil, clientHandler) }

                        }
                    }
                }
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action) {
                    Log.i("tag", "NETWORK_STATE_CHANGED_ACTION")
                    val parcelableExtra = intent
                        .getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO)!!
                    if (null != parcelableExtra) {
                        val networkInfo = parcelableExtra as NetworkInfo
                        val state = networkInfo.state
                        // The connection state from this broadcast is only logged.
                        Conn = state == NetworkInfo.State.CONNECTED
                        Log.e("ConnBBBB", "Conn is$Conn")
                    }
                }
                if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                    Log.i("tag", "CONNECTIVITY_ACTION")
                    val manager =
                        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // null on a device without a cellular radio
                    val gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)

                    val wifi =
                        manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!
                    Log.i("tag", "网络状态改变:" + wifi.isConnected + " 3g:" + gprs?.isConnected)
                    val parcelableExtra = intent
                        .getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO)!!
                    //获取联网状态的NetworkInfo对象
                    val networkInfo = parcelableExtra as NetworkInfo
                    if (networkInfo != null) {
                        Log.i("tag", "info.getTypeName():" + networkInfo.typeName)
                        Log.i("tag", "getSubtypeName():" + networkInfo.subtypeName)
                        Log.i("tag", "getState():" + networkInfo.state)
                        Log.i(
                            "tag",
                            "getDetailedState():" + networkInfo.detailedState.name
                        )
                        Log.i("tag", "getDetailedState():" + networkInfo.extraInfo)
                        Log.i("tag", "getType():" + networkInfo.type)
                        if (NetworkInfo.State.CONNECTED !== networkInfo.state && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                            if (networkInfo.state === NetworkInfo.State.DISCONNECTING) {

                            }
                        }
                    }


                }
                if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION == intent.action) {
                    Log.i("tag", "SUPPLICANT_STATE_CHANGED_ACTION")
                    // The supplicant error code defaults to -1 when the extra is absent and is
                    // only logged.
                    val networkInfoExtra = intent.getIntExtra("supplicantError", -1)
                    Log.i("tag", "linkWifiResult -> $networkInfoExtra")
                }
            }

        }, filter)
    }


    /**
     * Starts a full parameter sync unless one is running. The sync button spins, and the parameter
     * tab, sync button and settings rows are locked. "sync_params" is sent, and the SYNC_EEP
     * timeout is re-armed.
     */
    fun SyncPar() {
        if (!isSyncPar) {
            isSyncPar = true;
            ivSync.startAnimation(animation);
            btnPar.isEnabled = false;
            ivSync.isEnabled = false;
            btnPar.setTextColor(getColor(R.color.darkgray));
            sendMessage("sync_params")
            // Removing the old timeout before posting keeps at most one pending timeout message.
            eepHandler.removeMessages(SYNC_EEP)
            eepHandler.sendEmptyMessageDelayed(SYNC_EEP, SYNC_EEP_TIME)
            // The settings rows stay locked until SyncParOver, so no setting can be opened while
            // the records are being rewritten.
            lineViewList.forEach {
                it.setAllowedClick(false);
                it.isEnabled = false
            };
        }
    }

    /**
     * Ends a sync: clears the guard and the pending timeout, stops the animation and unlocks
     * everything SyncPar locked. It may be called when no sync is running.
     */
    fun SyncParOver() {
        isSyncPar = false;
        eepHandler.removeMessages(SYNC_EEP)
        animation.cancel();
        ivSync.clearAnimation();
        btnPar.setTextColor(getColor(R.color.white));
        btnPar.isEnabled = true;
        ivSync.isEnabled = true;
        lineViewList.forEach {
            it.setAllowedClick(true);
            it.isEnabled = true;
        };
    }

    /**
     * Loaded once and shared, so SyncParOver cancels the same animation that SyncPar started.
     */
    val animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.rotate_one);
    }
    /**
     * The eight settings rows that SyncPar locks and SyncParOver unlocks; the hidden
     * initialisation row is not included.
     */
    val lineViewList: ArrayList<LineItem> by lazy {
        arrayListOf(
            setting_but_tracker,
            setting_but_commonswitch,
            setting_but_eventwarm,
            setting_but_mdvr_settings,
            setting_but_alert_conditions,
            setting_but_testmode,
            setting_but_reset,
            setting_but_eventselector
        )
    }

    /**
     * Handles one chunk of text from the device. A leftover from the previous chunk is prepended
     * and the buffer is cleared, then the combined text goes to the first matching branch. The two
     * calibration-finished strings are checked separately, before that chain.
     */
    fun dealJson(jsonstr: String) {
        var realstr: String
        if (lastjsonstr == "") {
            realstr = jsonstr;
        } else {
            realstr = lastjsonstr + jsonstr;
            lastjsonstr = ""
            L.e("get DMS Params拼接后JSON:$realstr")
        }
        // Exact match only: the calibration-finished strings must arrive as a whole chunk, with no
        // surrounding text.
        if (realstr == "finish_adas_calibration") {
            llContainer.visibility = View.VISIBLE;
            acv_dms_cali.visibility = View.GONE
            llCalibration.visibility = View.GONE;
            acv_adas_cali.visibility = View.GONE
            ll_device_info.visibility = View.VISIBLE;
            rel_camera_info.visibility = View.VISIBLE;
            // Showing and then hiding the soft keyboard on the DMS view leaves it closed after the
            // calibration screen goes away.
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(
                acv_dms_cali,
                InputMethodManager.SHOW_FORCED
            ); //强制显示键盘
            imm.hideSoftInputFromWindow(
                acv_dms_cali.windowToken,
                0
            ); //强制隐藏键盘
            tvCalib.visibility = View.GONE
            tvImei.visibility = View.VISIBLE;
            tvSid.visibility = View.VISIBLE;
            dialog_success.setVisibility(View.VISIBLE);
        }
        if (realstr == "finish_dms_calibration") {
            llContainer.visibility = View.VISIBLE;
            acv_dms_cali.visibility = View.GONE
            llCalibration.visibility = View.GONE;
            acv_adas_cali.visibility = View.GONE;
            tvCalib.visibility = View.GONE;
            tvImei.visibility = View.VISIBLE;
            tvSid.visibility = View.VISIBLE;
            // Setting isFull first makes switch2FullScreen take its portrait branch, which leaves
            // the landscape mode used during DMS calibration.
            isFull = true;
            switch2FullScreen();
            dialog_success.setVisibility(View.VISIBLE);
        }

        // A quoted "ADAS_CALIBRATION" key marks a JSON object whose six string fields are passed
        // to the ADAS calibration view. A missing field or invalid JSON is only logged.
        if (realstr.indexOf("\"ADAS_CALIBRATION\"")
                >= 0
        ) {
            L.e("get DMS Params    带引号ADAS_CALIBRATION" + realstr)
            try {
                var jobj: JSONObject = JSONObject(realstr)
                var h = jobj.getString("height");
                var hr = jobj.getString("horizon");
                var vw = jobj.getString("vehicleWidth");
                var bap = jobj.getString("backAxlePos");
                var wb = jobj.getString("wheelbase");
                var lg = jobj.getString("leftGap");
                acv.setParams(h, hr, vw, bap, wb, lg);
            } catch (e: Exception) {
                Log.e("ADAS_CALIBRATION", e.message!!);
            }
        } else if (realstr.indexOf("sync_params") >= 0) {
            // the received text before it is split at the end of the complete JSON
            val receivedstr = realstr
            // Sync data is cut after the last "}]}". For "A}]}B", idx is 1, subidx is 4, the part
            // handed to json2database is "A}]}", and "B" waits in lastjsonstr. When no marker is
            // found at an index above 0, the whole text is kept for the next chunk.
            var endstr = "}]}";
            var idx = realstr.lastIndexOf(endstr);
            if (idx > 0) {
                if (idx < realstr.length) {
                    //补齐尾字符的长度
                    val subidx = idx + endstr.length;
                    //截取完整J son
                    //赋值为 完全体json
                    var fullstr = realstr.substring(0, subidx);
                    //获取剩余字段
                    var laststr = realstr.substring(subidx);
                    lastjsonstr = laststr;
                    //执行完整json方法
                    realstr = fullstr;
                } else {
                    lastjsonstr = "";
                }
                L.e("get DMS Params传输完成,存储 ，剩余字段：" + lastjsonstr);
                jsonUtil.json2database(
                    realstr,
                    eepHandler
                )
                // When the same reception also held the finish marker, dealJson("") re-enters with
                // just the leftover, so a finish message that arrived glued to the data is still
                // handled.
                if (receivedstr.indexOf("EPP_Data_send_finish") >= 0) {
                    dealJson("")
                }
            } else {
                L.e("get DMS Params传输未完成，需要拼接")
                lastjsonstr = realstr;
            }
        } else if ((realstr.indexOf(CommandConstants.CMD_MDVR_FORMATTING_DISK) >= 0)) {
            val parmeter = JsonUtil.toParmeter(realstr);
            L.e("格式化磁盘结果" + parmeter.order)
            when (Integer.parseInt(parmeter.order)) {
                0 -> {
                    MyToastUtil.ShortCentreErrorToast(getString(R.string.main_format_disk_failure));
                }
                1 -> {
                    MyToastUtil.ShortCentreSuccessToast(getString(R.string.main_format_disk_success));
                }
                2 -> MyToastUtil.ShortCentreErrorToast(getString(R.string.str_mdcr_response_timeout))
            }
        } else if ((realstr.indexOf(CommandConstants.CMD_RESET_PARAMS) >= 0)) {
            val parmeter = JsonUtil.toParmeter(realstr);
            L.e("重置结果" + parmeter.order)
            when (Integer.parseInt(parmeter.order)) {
                0 -> {
                    MyToastUtil.ShortCentreErrorToast(getString(R.string.tip_reset_error));
                }
                1 -> {
                    MyToastUtil.ShortCentreSuccessToast(getString(R.string.tip_reset_succeed));
                }
            }
            SyncPar()
        } else if ((realstr.indexOf(
                "EPP_Data_send_finish"
            )
                    >= 0)
        ) {
            L.e("get DMS Params  EEP_SYNC_FINISHL:" + realstr);
            val parmeter = JsonUtil.toParmeter(realstr);
            if (parmeter != null) {
                val EEPSize = Integer.parseInt(parmeter.order)
                //通过数据库查询，判断参数是否有丢失
                val hashMap =
                    EEP2CommHelper.eep2DBHelper
                L.d("get DMS Params,收到EEP size： $EEPSize  本地EEP size ${hashMap.eep2Count}")
                if (hashMap.eep2Count >= EEPSize) {
                    SyncParOver();
                    L.e("get DMS Params,同步数据完成 + jsonstr");
                } else {
                    L.d("get DMS Params,参数有遗漏，重新同步")
                    val sb = StringBuffer()
                    hashMap.allEEP2.forEach {
                        // Each stored ID is logged as uppercase hex followed by "|", to compare
                        // against the device's list.
                        sb.append(ByteUtilPlus.getHexString(ByteUtilPlus.get2len(it.intEEPId)).uppercase())
                            .append("|")
                    }
                    L.d("get DMS Params 收到同步的数据EEP:" + hashMap.allEEP2.size + "    ${sb.toString()}")
                    // The retry waits 200 ms off the main thread before asking for parameters
                    // again.
                    // The sync still counts as running (isSyncPar), so, as on a timeout, the flag
                    // is cleared first; SyncPar changes views, so both run on the main thread.
                    ThreadUtils.runOnSubThreads(object : Runnable {
                        override fun run() {
                            try {
                                Thread.sleep(200)
                            } catch (e: Exception) {
                            }
                            runOnUiThread {
                                isSyncPar = false
                                SyncPar()
                            }
                        }
                    })
                }
            } else {
                // A finish message that does not parse into a parameter object ends the sync
                // without the count check.
                SyncParOver();
                L.e("get DMS Params,同步数据完成 + jsonstr");
            }
        } else if ((realstr.indexOf(
                "EPP Data send finish"
            )
                    >= 0)
        ) {
            // The spaced form of the finish marker also ends the sync, with no count check.
            SyncParOver();
            L.e("get DMS Params,旧版同步数据完成 ");
        } else {
            // Any other text goes to json2database. Returned items of type calibration_dms or
            // calibration_adas open the matching calibration view at the page flag the device
            // sent.
            L.e("get DMS Params" + realstr);
            val parmeterlist =
                jsonUtil.json2database(
                    realstr,
                    eepHandler
                )
            if (parmeterlist != null) {
                for (item in parmeterlist) {
                    L.e("收到 MSG：" + item.type + "~~~~~" + realstr)
                    if (item.type == "calibration_dms") {
                        llContainer.visibility = View.GONE;
                        acv_adas_cali.visibility = View.GONE
                        llCalibration.visibility = View.VISIBLE;
                        acv_dms_cali.visibility = View.VISIBLE;
                        acv_dms_cali.setPageFlag(item.calibration.page_flag)
                    } else if (item.type == "calibration_adas") {
                        llContainer.visibility = View.GONE;
                        acv_dms_cali.visibility = View.GONE
                        llCalibration.visibility = View.VISIBLE;
                        acv_adas_cali.visibility = View.VISIBLE
                        acv_adas_cali.setPageFlag(item.calibration.page_flag)
                    }
                }
            }
        }


    }

    /**
     * Layout that the base activity inflates for this screen.
     */
    override fun getResourcesID() = R.layout.activity_main_screen
    /**
     * The header of this screen shows no return button.
     */
    override fun showReturnButton() = false
}
