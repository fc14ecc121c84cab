package com.bellebex.mei_utils

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.telephony.TelephonyManager
import com.bellebex.mei_utils.BroadcastReceiver.PhoneReceiver
import android.os.Handler
import android.util.Log
import com.bellebex.mei_utils.Agreement.HostPorts
import com.bellebex.mei_utils.Agreement.jsalt.BaseJsaltAgreement
import com.bellebex.mei_utils.Agreement.peripherals.BasePerAgreement
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.command.mcu.MCUAgreementMM
import com.bellebex.mei_utils.core.BaseCommunication
import com.bellebex.mei_utils.core.Communication
import com.bellebex.mei_utils.core.CommunicationWithMcu
import com.bellebex.mei_utils.rtmp.AvCommandListener
import com.bellebex.mei_utils.socket.SocketUtil
import com.bratara.adas_dms_controller.Util.ThreadUtils
import com.bravin.btoast.BToast
import com.bratara.eep2idhelper.BaseDbHelper
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.FtpEvidenceBean
import com.bratara.eep2idhelper.GpsBeanFromMCU
import com.bratara.eep2idhelper.GpsBeen
import com.bratara.eep2idhelper.GpsFromMcuHelper
import com.bratara.eep2idhelper.model.SysteyHisiVersion
import com.bratara.eep2idhelper.model.peripherals.PerGPSInfo
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class MyApp : Application() {
    fun sendErrorState(errorState: Int) {
        KLogUtil.get().e(TAG, "Mcu_error_state value=$errorState")
        // If communication or any link in this chain is null, the error state is logged but not
        // reported.
        val mcuOrderCommunication = communication?.myCommand?.mcuOrderCommunication
        mcuOrderCommunication?.mcuAgreementOrder?.reportErrorState(errorState)
    }

    override fun onCreate() {
        super.onCreate()
        KLogUtil.get().logLevel = 10

        isVideoTestIng = true
        //启动1分钟后，每2分钟调用一次，用于校验该任务是否都执行过
        service.scheduleAtFixedRate(object : Runnable {
            override fun run() {
                try {
                    val don = 10L
                    // Each check waits 10 s more before reading taskValue, so the first check
                    // happens about 1 min 10 s after start.
                    TimeUnit.SECONDS.sleep(don)
                    KLogUtil.get().e("ffbbaba", "TimeUnit.SECONDS.sleep($don)")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The video-test flag set in onCreate stays true until the first check finishes.
                isVideoTestIng = false
                KLogUtil.get().e(TAG, "excute at Application")
                // SUCCTAKSVSALUE is 0x000f0f07, so a run only passes when bits 0-2, all of bits
                // 8-11 and all of bits 16-19 are set in taskValue.
                if (taskValue == SUCCTAKSVSALUE) {
                    KLogUtil.get().e(TAG, "Mcu_error_state taskvalue is normal")
                    getspSetting().putBoolean("restart_before_str", false)
                } else {
                    KLogUtil.get().e(TAG, "excute at taskValue=$taskValue")
                    // Each missing part of taskValue sets its own error bit. For example,
                    // taskValue 0x00000f03 lacks bit 2 and the 0x000f0000 group, giving error 0x10
                    // | 0x08 = 0x18.
                    var error = 0
                    if ((taskValue and 0x00000001) != 0x00000001) {
                        error = error or 0x01
                    }
                    if ((taskValue and 0x00000002) != 0x00000002) {
                        error = error or 0x02
                    }
                    // Each four-bit group must be fully set, so a partly set group such as
                    // 0x00000300 still raises 0x04.
                    if ((taskValue and 0x00000f00) != 0x00000f00) {
                        error = error or 0x04
                    }
                    if ((taskValue and 0x000f0000) != 0x000f0000) {
                        error = error or 0x08
                    }
                    if ((taskValue and 0x00000004) != 0x00000004) {
                        error = error or 0x10
                    }
                    sendErrorState(error)
                    // This relies on the 1-minute initial delay: getsetting is only assigned
                    // further down in onCreate, and the !! would throw if the task ran first.
                    if (!getsetting!!.getBoolean("restart_before_str", false)) {
                        //记录重启，用于异常状态重启
                        getspSetting().putBoolean("restart_before_str", true)
                        KLogUtil.get().e(TAG, "非重启过,需要故障重启")
                    }
                    // This counts failed checks only. 30 failures at the 2-minute period is about
                    // 60 minutes.
                    excuteTimes++
                    if (excuteTimes >= 30) {
                        KLogUtil.get().e(TAG, "60分钟都失败重启,需要故障重启")
                    }
                }
            }
        }, 1, 2, TimeUnit.MINUTES)

        // This must run before any caller of getSetting() or getspSetting(), which throw
        // NullPointerException while these are null.
        getsetting = getSharedPreferences("setting", Context.MODE_PRIVATE)
        setting = getsetting!!.edit()
        context = getApplicationContext()
        BaseDbHelper.initDb(context)

        DeviceUtil.instance.init(this) // the network and GSM state the server links check
        if (Parameter.IMEI.isEmpty()) Parameter.IMEI = DeviceUtil.instance.getIMEI(this)
        // With an MCU (setting mei_utils.mcu): the MCU's command and GPS ports, the server links it
        // orders. Without: link 1 to Parameter.ip/port, the device's own GPS and tracker events,
        // with the stored tracker settings and FTP record applied.
        supportMCU = System.getProperty(SUPPORT_MCU).toBoolean()
        communication = if (supportMCU) startWithMcu() else Communication(this).apply { initParameterData(); applyFtpRecord() }
        // the device's own records (without an MCU), as the MCU's: a position report (0x23) goes
        // into the recordings, other events record clips
        communication!!.gpsListener = object : BaseCommunication.GpsListener {
            override fun onEvent(eventid: String, gps: GpsBeen) {
                val code = eventid.toInt()
                val cce = gps.copyToNew1().apply { eventCode = code }.getCCEByte(false)
                if (code == 0x23) av()?.writeGps(cce) else av()?.recordEvent(code, 0, cce)
            }
            override fun locationSucceed(times: Int, lat: Float, lng: Float) {}
        }
        // AD8's set: an item of the ADAS calibration record takes the value the server sends
        communication!!.adasCommandListenr = object : BaseCommunication.AdasCommandListenr {
            override fun adasSetting(cmd: String?, code: Int, value: String?) = EEPUtil.setAdasCalibration(code, value!!.toFloat())
        }

        // sent/delivered SMS and the call state go back to the MCU
        EEPUtil.registerSMSReceiver()
        registerReceiver(PhoneReceiver(), IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED))

        // the host recorder's links (peripheral protocol, JSALT); received SMS on to the MCU
        HostPorts.open(this)
        SMSReceiver.registerReceived(this)

        // recording, live stream and talk: one encoder per camera, driven by the server's AV commands
        communication!!.avListener = AvCommandListener(this)
        // journey and runtime are kept for the next start (without an MCU, in the preferences)
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { communication?.onDestory() }
        }, IntentFilter(Intent.ACTION_SHUTDOWN))

        //配置BToast
        BToast.Config.getInstance().setLongDurationMillis(6000).apply(this)
    }

    private fun av() = communication?.avListener as? AvCommandListener

    //启动MCU通讯(命令串口、GPS串口、服务器链路)
    private fun startWithMcu(): CommunicationWithMcu {
        val mcu = CommunicationWithMcu(this)
        // The records of what the MCU sends to the server are stored; its positions go into the
        // recordings and its events record clips. The MCU's sleep/wake orders put the whole
        // communication, or only the video, to sleep or wake it.
        mcu.eventListener = object : BaseCommunication.EventListener {
            override fun onEvent(eventId: Int, eventIdExt: Int, message: String, data: ByteArray?) { av()?.recordEvent(eventId, eventIdExt, data) }
            override fun onSaveGps(data: ByteArray) { av()?.writeGps(data) }
            override fun onSaveEvent(bean: GpsBeanFromMCU) = GpsFromMcuHelper.getGpsdbHelper().add(bean)
        }
        mcu.statusListener = object : BaseCommunication.StatusListener {
            override fun onStatusControl(status: Int): Boolean {
                // on the main thread, where the GPS set-up creates its handlers
                when (status) {
                    BaseCommunication.STATUS_SLEPP_ALL -> ThreadUtils.runOnUiThread { mcu.doSleep() }
                    BaseCommunication.STATUS_WAKEUP_ALL, BaseCommunication.STATUS_WAKEUP_CMD -> {
                        av()?.sleepVideo(false)
                        ThreadUtils.runOnUiThread { mcu.doWakeup() }
                    }
                    BaseCommunication.STATUS_SLEPP_VIDEO -> av()?.sleepVideo(true)
                    else -> return false
                }
                return true
            }
        }
        // The end of an MM parameter sync lifts its block on later 2007 polls; the firmware
        // version block the sync read (EEP 0x6111) answers the MCU's version query, and the FTP
        // settings it read set the uploads up.
        mcu.myCommand.mcuOrderCommunication?.mcuAgreementMM?.setSynchronizationListen(object : MCUAgreementMM.SynchronizationListen {
            override fun startSynchronization() {}
            override fun stopSynchronization() {}
            override fun get6111EEP() {
                val version = EEP2DBHelper.getEep2DBHelper().getBytesFrom(EEP2ID.EEP2_SYSTEM_HISI_FW_VERSION.value)
                if (version != null) systemHisiVersion = SysteyHisiVersion(version)
            }
            override fun syncSoundUpdata() {}
            override fun syncCameraRotateUpdata() {}
            override fun syncTimeOutUpdate() {}
            override fun syncDMSCalibrationUpdate() {}
            override fun syncAPNUpdata() {}
            override fun syncNetUpdate() {}
            override fun syncFTPUpdate() { mcu.initUpload() }
            override fun syncTakePhotoUpdate() {}
            override fun syncMDVRUpdate() {}
            override fun syncMDVRRencodeUpdate(chs: List<Int>, needReset: Boolean) {}
            override fun syncOSDUpdate() {}
            override fun syncSystemUpdate() {}
            override fun syncDMSUpdate() {}
        })
        return mcu
    }

    private val service: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
    private val TAG = "MyApplication"
    private var excuteTimes = 0 //累计失败次数

    companion object {
        private var setting: SharedPreferences.Editor? = null
        var taskValue = 0 //检查任务成功的值
        /**
         * Only the companion can change this value, so other code cannot alter the pass mask.
         */
        var SUCCTAKSVSALUE = 0x000f0f07
            private set

        fun getspSetting(): SharedPreferences.Editor {
            return setting!!
        }

        var isStartAutoCalibartion: Boolean = false //是否开始自动标定

        /**
         * Entries for channels 1 to 4, all starting as false.
         */
        var isRealTime = hashMapOf(1 to false, 2 to false,3 to false, 4 to false)
        val CODE_SAVE_VOLUME_EEP_SWTICH = 0x102
        fun getSetting(): SharedPreferences {
            return getsetting!!
        }

        fun getAppContext(): Context {
            return context!!
        }

        private var context: Context? = null
        var hobotSDKWork: Int = -1  //-1 未工作
        var listToSave: List<FtpEvidenceBean> = ArrayList() //文件保存到本地
        var sendData2Server: Boolean = false //是否需要发送车数据
        var speedType: Int = 0 //速度平滑to客户端
        var isPeripheral: Boolean = false //控制外设标志
        var isdoAuthIng: Boolean = true //鉴权过程中
        var carDistance: Float = 0f //gps累计里程


        var ftpResourceType: Int = 2
        private var getsetting: SharedPreferences? = null //设置
        var currentFolder = HashMap<String, String>() //当前路径

        var isRinngOrOffHook = false//来电接听或者去电状态
        var isWriteVideoData = false //视频数据验证的控制标志
        var gsmInfo: String = ""
        var ledUtil = LedUtil()
        var finishedLoad: Boolean = false //初始化数据
        var gpsSpeed = 0f //定位返回的速度

        var gpsValid: Boolean = false //是否有信号
        var communication: BaseCommunication<*>? = null
        var socketUtilmap: HashMap<Int, SocketUtil> = HashMap<Int,SocketUtil>()
        var lastCce: ByteArray? = null //上一帧cce
        var cameraStatemap: HashMap<Int,Boolean> = HashMap<Int,Boolean>()
        var cameraState: Int = 0 //通道状态
        var LastLinkNO: Int = 1
        var supportMCU: Boolean = false //默认不支持MCU
        /** System property: "true" starts the device with an MCU (CommunicationWithMcu). */
        const val SUPPORT_MCU = "mei_utils.mcu"
        var TelephoneNumber = ""
        var SMSNubber = ""  //接收到短信的号码

        var systemHisiVersion: SysteyHisiVersion? = null  // 版本号
        var isupdata: Boolean = true
        var isCallPhone = false

        var CallPhoneIng: Boolean = false //是否在通话中
        var CellIngMIC: Int = -1 //通话mic volumn
        var wlanMac: String = ""
        var fc3str: String = ""
        var fc3link = -1
        var fc3reult = false

        var needopenSpeaker = true
        var needopenMic = true
        var usbState = false //usb存储卡检测
        var usbOTGState = false
        var productionACCisSignaloffline = false //产测ACC信号掉线
        var productionACCisSingnalon = false
        var productionGPSiscoordinates = false //产测GPS有定位
        var productionGPSissignal = false  //产测gps信号
        var productionGPSisSignaloffline = false
        var productionGPSisSignalOnline = false
        var productionGSMPhoneAnswer = false
        var productionGSMPhoneHangUp = true
        var isVideoTestIng = false //视频测试中
        var isProductiontest = false //是否在产测
        var isProductionPhonetest = false //是否在用电话功能进行产测
        var videoProductionMap = HashMap<Int, String>()  //产测 视频
        var videoProductionResultMap = HashMap<Int, Int> ()  //产测 视频通道结果
        var videoProductionPathMap = HashMap<String, String>()

        var startUploadTime: Long = -1
        var isReUpload: Boolean = false //是否重传

        var mNitzTime: Boolean = false
        var FormatSD: Boolean = false //格式化SD 卡

        var startlog: Boolean = false //启动Log抓取开关
        var baseJsaltAgreement: BaseJsaltAgreement? = null

        var basePerCommander: BasePerAgreement? = null // 公用外设

        var WifiVersion: Boolean = false
        var WVisProduction: Boolean = false //Wifi产测
        var gpsinfo: PerGPSInfo? = null
        var LatLngString: String = ""
        var run_dis: Long = 0

        var run_sec: Long = 0

        var needsaveVolumetoEEP: Boolean  = true //是否需要保存音量到EEP
        private var mMainHandler: Handler? = null
        /**
         * Ten slots, one per AAC file, all starting at 0, with matching result bytes below.
         */
        var sendAACTestTime = ByteUtilPlus.getlongs(10,0) //AAC 10个文件时间号
        val sendAACTestTimeThreshold = 5000L //AAC 时间号时间门槛
        var sendAACResults = ByteUtilPlus.getBytes(10,0) //AAC 10个文件时间号是否通过


        var needCellRing = AtomicBoolean(false)
        var supportEEP = HashMap<Int, Boolean>() //是否支持EEP
        var SocketHasSend = false

        fun setmMainHandler(mMainHandler: Handler?) {
            this.mMainHandler = mMainHandler
        }

        //延时2秒通知主线程保存音量到EEP
        fun setNeedsaveVolumetoEEPbytime(needsaveVolumetoEEP: Boolean) {
            Log.e("PhoneStatue", "mMainHandler:" + mMainHandler)
            // Nothing is sent until setmMainHandler has registered a handler. The main thread gets
            // CODE_SAVE_VOLUME_EEP_SWTICH after 2000 ms.
            if (mMainHandler != null) {
                MyApp.mMainHandler?.sendEmptyMessageDelayed(
                    CODE_SAVE_VOLUME_EEP_SWTICH
                    , 2000
                )
            }
        }


    }
}
