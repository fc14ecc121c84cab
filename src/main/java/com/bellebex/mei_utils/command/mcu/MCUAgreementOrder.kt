package com.bellebex.mei_utils.command.mcu

import android.content.Context
import com.bellebex.mei_utils.CSVUtil
import com.bellebex.mei_utils.Data.CCEInfo
import com.bellebex.mei_utils.Data.GpsMCU
import com.bellebex.mei_utils.Data.TCPAndUDP
import com.bellebex.mei_utils.SerialTool
import com.bellebex.mei_utils.production.AudioRecorderUtils2
import com.bellebex.mei_utils.production.Beep
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.GpsBeanFromMCU
import java.util.LinkedList
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job

class MCUAgreementOrder(serialTool: SerialTool, context: Context, name: String) :
    MCUAgreementBase(serialTool, context) {

    companion object {
        val NOTICE_RESTART_MDVR: Byte = 0x01
        val NOTICE_RESTART_ALL: Byte = 0x02
    }

    var Cnt = 0
    interface MCUTCPOrderListen {
        fun dostartTCP(link: TCPAndUDP)
        fun doshutDownTCP(linkNO: Int)
        fun doshotDownAll()
    }

    interface MCUCONTROLOrderListen {
        fun doenterTheDormant(type: Int): Boolean

        fun cancelTheDormant(type: Int): Boolean
    }

    interface MCUControlListen {
        fun controlRing(ring: Boolean)
        fun startCalibration()
        fun FormatSD(index: Int): Boolean

        fun ATCMD(
            type: Int,
            cmd: Array<out String>
        ): Int
    }

    interface MCUUpdataListen {
        fun MCUUpdataResults(resuluts: Boolean)
        fun MCUUpgrade(resuluts: Boolean)
        fun checkUpdataMCUFile(resuluts: Boolean)
        fun allowResults(resuluts: Int)

    }

    interface MCUCCEListen {
        fun getCCEData(cceInfo: CCEInfo)
        fun getevent35(cceInfo: CCEInfo)
    }

    interface MCUSaveEventListen {
        fun onSaveEvent(bean: GpsBeanFromMCU)
    }

    interface MCUGPSListen {
        fun onGPS(gpsinfo: GpsMCU)
        fun onEvent(event: Int)
        fun onEEPUpdata()
    }

    interface MCUProductionTestListen {
        fun MICProductionTest()
        fun SetVideoUpload(bytes: ByteArray): Boolean
        fun ReUploadVideoUpload(filepath: String)
        fun USBOTGProductionTest()
        fun VideoProductionTest()
    }

    fun setMcuProductionTestListen(mcuProductionTestListen: MCUProductionTestListen?) {
        this.mcuProductionTestListen = mcuProductionTestListen
    }

    private var mcuProductionTestListen: MCUProductionTestListen? = null

    fun setMcuGPSListen(gpsListen: MCUGPSListen?) {
        mcuGPSListen = gpsListen
    }

    fun setMcuControlListen(gpsListen: MCUControlListen?) {
        mcuControlListen = gpsListen
    }

    fun setMcuCCEListen(mcuCCEListen: MCUCCEListen?) {
        this.mcuCCEListen = mcuCCEListen
    }

    fun setMcuUpdataListen(mcuUpdataListen: MCUUpdataListen?) {
        this.mcuUpdataListen = mcuUpdataListen
    }

    /**
     * Unlike the other setters, this takes a non-null listener, so it cannot be used to clear
     * mcuOrderListen.
     */
    fun setMcuOrderListener(mcuOrderListen: MCUTCPOrderListen) {
        this.mcuOrderListen = mcuOrderListen
    }

    fun setMcuorderControlListen(mcuOrderControlListen: MCUCONTROLOrderListen?) {
        this.mcuOrderControlListen = mcuOrderControlListen
    }

    fun setmcuSaveEventListen(mcuSaveEventListen: MCUSaveEventListen?) {
        this.mcuSaveEventListen = mcuSaveEventListen
    }

    /**
     * Holds at most 50 byte arrays; once full, offer() returns false and put() blocks until a slot
     * frees.
     */
    var queueAdasDmsAlarm = ArrayBlockingQueue<ByteArray>(50)
    val MAX_NUM = 4
    var GPRSState: ByteArray? = ByteUtilPlus.getBytes(0x0A, 0x02)
    var wifidatalist: MutableList<ByteArray> = ArrayList()
    var wifiindex = 1
    /**
     * Result bytes: 0x01 for success, 0x00 for failure.
     */
    val SUCCESS: Byte = 0x01
    val FAILURE: Byte = 0x00
    val TGA: String = "kkkkl_mcu_order"
    val TGA_SL: String = "kkkkl_mcu_order_sleep"

    /**
     * Two slots: the first starts as "0", the same text as SMS_NO, and the second starts empty.
     */
    var smsState = arrayOf("0", "")
    /**
     * Same layout as smsState; the first slot starts as "0", matching PHONE_NO.
     */
    var phoneState = arrayOf("0", "")

    /**
     * 是否休眠
     */
    var isDormancy = AtomicBoolean(false)

    /**
     * 文件查询
     */
    private var filemap: MutableMap<String, String> = HashMap()

    private val GET_INFORMATION_AUTHORIZATION = 0x01.toByte()
    private val GET_INFORMATION_HARDWARE = 0x02.toByte()

    private var mcuOrderListen: MCUTCPOrderListen? = null

    private var mcuOrderControlListen: MCUCONTROLOrderListen? = null
    private var mcuControlListen: MCUControlListen? = null
    private var mcuUpdataListen: MCUUpdataListen? = null
    private var mcuCCEListen: MCUCCEListen? = null
    private var mcuGPSListen: MCUGPSListen? = null
    private var mcuSaveEventListen: MCUSaveEventListen? = null
    /**
     * Maps each Int key to one Job; putting a second Job under the same key replaces the stored
     * reference.
     */
    private var ledmap = HashMap<Int, Job>()
    private var jobUpdataFileLsit: Job? = null

    /**
     * Starts at construction time rather than zero, so the first elapsed-time check measures from
     * when this object was created.
     */
    private var lastSendGpsTime = System.currentTimeMillis()
    /**
     * Starts at 0, so any comparison against the current time sees a very large gap on first use.
     */
    private var lasttime = 0L
    private var gpsLogList = arrayListOf<String>()
    private var jobUpdataMcuFile: Job? = null
    private val buffersize = 1024

    //包大小
    private var buffer = ByteArray(buffersize)

    private var crc = 0
    private var jobSelectUpdateFile: Job? = null
    private var jobSMS: Job? = null
    private var jobPhone: Job? = null
    private var job: Job? = null


    var isNeedRepeatErrorState = false
    private var SMS_TYPE_ACSII = 0x00.toByte()
    private val SMS_TYPE_UNICODE = 0x01.toByte()
    private val TYPE_SMS = 1
    private var TYPE_PHONE = 0

    /**
     * Status codes are strings, so they must be compared and stored as text, not as numbers.
     */
    private val SMS_NO = "0"
    private val SMS_SEND_SUCCESS = "1"
    private val SMS_SENGING = "2"
    private val SMS_SEND_FAILURE = "3"

    private val PHONE_NO = "0"
    private val PHONE_CALLING = "1"
    private val PHONE_DIALING = "2"
    private val PHONE_BELL_RING = "3"
    private val PHONE_DIAL_FAILURE = "4"
    private val PHONE_ANSWER_FAILURE = "5"

    private var reportPhoneRestule = true
    private var sendUpdataFilehasrestule = true
    private var sendUpdataFileOver = true
    private var isRuning111 = true
    var UpdataFileDataList = LinkedList<ByteArray>()
    var phoneDataList = LinkedList<ByteArray>()
    var smsDataList = LinkedList<ByteArray>()
    var AlarmDataList = LinkedList<ByteArray>()
    private var sendUpdataFilenorestuleCount = 0

    var speech: Beep? = null
    private var lastNumber: String = ""
    private var lastStatus: Int = -1
    var isSendGNSS = false
    var csvUtil: CSVUtil? = null

    var myName = name

    /**
     * 设置录音资源
     */

    var audio: AudioRecorderUtils2? = null
    var audio2: AudioRecorderUtils2? = null


}
