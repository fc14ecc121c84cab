/*
 * Holds process-wide mutable device settings and defaults, such as tracking thresholds, identity
 * strings, upgrade file suffixes and the server address, which other code reads and assigns
 * directly. The server ip and port come from JVM system properties when set, otherwise from
 * built-in defaults.
 */
package com.bellebex.mei_utils.Data

import com.bellebex.mei_utils.MyApp
import com.bratara.eep2idhelper.DeviceType
import com.bratara.eep2idhelper.EEP2DBHelper

object Parameter {
    var eep2DBHelper = EEP2DBHelper.getEep2DBHelper()
    var direction: Float = 0.toFloat()
    var SpeedLimit = 3//限速（km/h）
    var HeartbeatTime = 60//心跳包时间间隔（秒）
    var RoundTheCorner = 1//是否提取拐点（0：否；1：是）
    var DistanceTracking = 10//上传拐点（米）
    var TimeTracking = 10//上传拐点（秒）
    var IMEI = ""
    var logo: String = "" //商标

    /** 当前版本号*/
    var VersionNumber: String = ""

    /** 设备类型 */
    var DeviceCode = DeviceType.MD500S.value
    /**
     * Compared exactly, case included, with the model prefix of an upgrade file name in
     * UpdataFileUtils.checkFileNameIsCanUpgrade.
     */
    var DeviceModel: String = DeviceType.MD500S.name
    var DeviceSoftwareVersion = "V001"
    /** SN序列号 */
    var SNNumber = "153642894"
    var AndroidVersionCode = 0

    /**是否是新版(wifi加插件)*/
    val YVersion_WGPS = 2
    /**是否是新版(单片机型+带  车调)*/
    val YVersion_peripherals = 1

    var Battery = 100//电量
    var functionCode = ""

    /** 升级文件后缀名 */
    var OTA_MCU_FILE_SUFFIX = ".OTA"
    /**
     * Together with the MCU suffix, decides in UpdataFileUtils.getversion whether the number is
     * cut between the first V and the last dot.
     */
    var OTA_ANDROID_FILE_SUFFIX = ".apk"
    var OTA_UPDATA_FILE_SUFFIX = ".zip"
    var OTA_UPDATA_FILE_PATH = ""
    // settings mei_utils.server.ip / mei_utils.server.port point the server address elsewhere
    var ip = System.getProperty("mei_utils.server.ip") ?: "mdvr.example"
    /**
     * A non-numeric property makes toInt throw when Parameter is first initialized.
     */
    var port = System.getProperty("mei_utils.server.port")?.toInt() ?: 10003
    var SMSphone1 = ""

    var saveCount = 10

    /**wifi ssid*/
    var wifiSSID = ""
    /**上次电量*/
    var lastBattery = 100
    /**停车时间*/
    var stopcartime: Int = 0

    /*忽略参数 nub，直接返回 wifi 版本标志*/
    fun checkYVersion(nub: Int): Boolean {
        return MyApp.WifiVersion
    }
}
