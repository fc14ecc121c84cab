/*
 * Decodes command frames that the MCU sends over a serial link, dispatches them by their 16-bit
 * order code to handlers, and answers each through sendDatatoMCU, which frames the reply and
 * writes it to the serial port unless dormancy blocks that code. The handlers act on device
 * services: sockets, SMS, phone calls, LEDs, clock, FTP chunks, firmware update and production
 * tests. Callers register listener interfaces to receive the decoded events. Outgoing SMS, phone
 * and alarm reports are kept in LinkedLists until the MCU acknowledges them, and alarms first pass
 * through a bounded queue that a dedicated thread drains. MCU firmware update is a chain of steps:
 * file selection (0x0C3E), an allow check (0x0C35), chunked transfer driven by 0x0C36 acks and a
 * watchdog coroutine, a CRC check (0x0C37), then perform (0x0C38) and result (0x0C39).
 */
package com.bellebex.mei_utils.command.mcu

import android.app.Application
import android.content.Context
import android.net.wifi.ScanResult
import android.os.Build
import android.util.Log
import com.bellebex.mei_utils.AuthTools
import com.bellebex.mei_utils.CRC16Tool
import com.bellebex.mei_utils.CSVUtil
import com.bellebex.mei_utils.CommonUtil
import com.bellebex.mei_utils.Data.CCEInfo
import com.bellebex.mei_utils.Data.GPSLogInfo
import com.bellebex.mei_utils.Data.GpsMCU
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.Data.TCPAndUDP
import com.bellebex.mei_utils.DeviceUtil
import com.bellebex.mei_utils.FileUtils2
import com.bellebex.mei_utils.GSMUtil
import com.bellebex.mei_utils.GpsUtil
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.LEDTool
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.SerialTool
import com.bellebex.mei_utils.StringUtil
import com.bellebex.mei_utils.Updata.UpdataAndroid
import com.bellebex.mei_utils.Updata.UpdataFileUtils
import com.bellebex.mei_utils.ftp.FTPUtil
import com.bellebex.mei_utils.production.AudioRecorderUtils2
import com.bellebex.mei_utils.production.Beep
import com.bellebex.mei_utils.production.TelephonyUtil
import com.bellebex.mei_utils.socket.Listen
import com.bellebex.mei_utils.web.WebSeeting
import com.bellebex.wifi_hotspot_helper.ApManager
import com.bratara.adas_dms_controller.Util.HexUtil
import com.bratara.adas_dms_controller.Util.ThreadUtils
import kotlin.jvm.internal.Ref
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.ByteUtilPlus.BigbyteArray2UnicodeString
import com.bratara.eep2idhelper.ByteUtilPlus.UnicodeString2BigBytes
import com.bratara.eep2idhelper.ByteUtilPlus.bytesAdd
import com.bratara.eep2idhelper.ByteUtilPlus.bytesContact
import com.bratara.eep2idhelper.ByteUtilPlus.get00Bytes
import com.bratara.eep2idhelper.ByteUtilPlus.get1Bytes
import com.bratara.eep2idhelper.ByteUtilPlus.get2lenBigEnd
import com.bratara.eep2idhelper.ByteUtilPlus.get4Long
import com.bratara.eep2idhelper.ByteUtilPlus.getBoolean
import com.bratara.eep2idhelper.ByteUtilPlus.getByte
import com.bratara.eep2idhelper.ByteUtilPlus.getBytes
import com.bratara.eep2idhelper.ByteUtilPlus.getInt
import com.bratara.eep2idhelper.ByteUtilPlus.getShort2Int
import com.bratara.eep2idhelper.ByteUtilPlus.getString
import com.bratara.eep2idhelper.ByteUtilPlus.subByte
import com.bratara.eep2idhelper.ByteUtilPlus.subBytes
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.GpsBeanFromMCU
import com.bratara.eep2idhelper.model.SortVideoInfo
import com.bratara.eep2idhelper.model.TermUploadSrcList
import com.example.trackergps.Util.DateUtil
import java.io.File
import java.io.FileWriter
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * Takes the serial port wrapper and the context, which the class uses as serialTool and mContext
 * through MCUAgreementBase, and a name that is stored in myName. The init block at the end of the
 * class starts the alarm-forwarding thread, so constructing an instance already begins draining
 * queueAdasDmsAlarm.
 */
class MCUAgreementOrder(serialTool: SerialTool, context: Context, name: String) :
    MCUAgreementBase(serialTool, context) {

    /**
     * Notice codes sent to the MCU. mdvrNoticeMcu puts such a byte first in the 0x0C42 payload.
     */
    companion object {
        /**
         * 通知MDVR机器重启
         */
        const val NOTICE_RESTART_MDVR: Byte = 0x01
        /**
         * 通知系统重启
         */
        const val NOTICE_RESTART_ALL: Byte = 0x02
    }

    /**
     * Total number of Wi-Fi scan results in the current 0x0C3B listing. It is sent as the first
     * header byte of every page of that listing.
     */
    var Cnt = 0
    /**
     * Callbacks for the socket commands. dostartTCP receives a TCPAndUDP parsed from the 0x0C2C
     * payload. doshutDownTCP receives a single link number from 0x0C2D. doshotDownAll is used for
     * link 0xFF, and also when 0x0C2C arrives while the network check fails.
     */
    interface MCUTCPOrderListen {
        fun dostartTCP(link: TCPAndUDP)
        fun doshutDownTCP(linkNO: Int)
        fun doshotDownAll()
    }

    /**
     * The Boolean each method returns decides whether the 0x0C96 frame is answered at all: true
     * schedules a status-1 reply after 500 ms, false sends nothing.
     */
    interface MCUCONTROLOrderListen {
        fun doenterTheDormant(type: Int): Boolean

        fun cancelTheDormant(type: Int): Boolean
    }

    /**
     * controlRing is driven by 0x0CAF and startCalibration by 0x0CA2. FormatSD is called for
     * 0x0C3F control type 0, and its result becomes the reply byte. ATCMD receives a reply code
     * plus an AT command array, and its Int return is sent back as the one-byte reply for 0x0C9D
     * and 0x0CA0.
     */
    interface MCUControlListen {
        fun controlRing(ring: Boolean)
        fun startCalibration()
        fun FormatSD(index: Int): Boolean

        fun ATCMD(
            type: Int,
            cmd: Array<out String>
        ): Int
    }

    /**
     * Results of the MCU update chain. allowResults gets the first byte of 0x0C35.
     * checkUpdataMCUFile gets the 0x0C37 verdict, MCUUpgrade the 0x0C38 verdict, and
     * MCUUpdataResults the final 0x0C39 verdict.
     */
    interface MCUUpdataListen {
        fun MCUUpdataResults(resuluts: Boolean)
        fun MCUUpgrade(resuluts: Boolean)
        fun checkUpdataMCUFile(resuluts: Boolean)
        fun allowResults(resuluts: Int)

    }

    /**
     * getCCEData is called for every 0x0C20 and 0x0C25 frame. It runs after MyApp's speed and
     * GPS-valid fields are updated from the frame, but before journey, run time and LatLngString
     * are updated.
     */
    interface MCUCCEListen {
        fun getCCEData(cceInfo: CCEInfo)
        fun getevent35(cceInfo: CCEInfo)
    }

    /**
     * Receives the GpsBeanFromMCU that saveData builds for each 0x0C2F frame that passes the link
     * and size checks.
     */
    interface MCUSaveEventListen {
        fun onSaveEvent(bean: GpsBeanFromMCU)
    }

    /**
     * onGPS receives a GpsMCU parsed from 0x0CA7, onEvent receives the first two bytes of 0x0CA9
     * as an Int, and onEEPUpdata is triggered by 0x0CA8.
     */
    interface MCUGPSListen {
        fun onGPS(gpsinfo: GpsMCU)
        fun onEvent(event: Int)
        fun onEEPUpdata()
    }

    /**
     * Hooks for production-test steps started from contralMDVR and for the 0x0C9B / 0x0C9C video
     * upload test. SetVideoUpload's Boolean becomes the 0x0C9B reply byte.
     */
    interface MCUProductionTestListen {
        fun MICProductionTest()
        fun SetVideoUpload(bytes: ByteArray): Boolean
        fun ReUploadVideoUpload(filepath: String)
        fun USBOTGProductionTest()
        fun VideoProductionTest()
    }

    /**
     * This setter and the ones below write the same backing fields as the setMCU* setters near the
     * end of the class, so whichever is called last wins. The nullable parameters here also allow
     * a listener to be cleared.
     */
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

    fun setMcuOrderListener(mcuOrderListen: MCUTCPOrderListen) {
        this.mcuOrderListen = mcuOrderListen
    }

    fun setMcuorderControlListen(mcuOrderControlListen: MCUCONTROLOrderListen?) {
        this.mcuOrderControlListen = mcuOrderControlListen
    }

    fun setMcuSaveEventListen(mcuSaveEventListen: MCUSaveEventListen?) {
        this.mcuSaveEventListen = mcuSaveEventListen
    }

    /**
     * Alarm frames built by the reportAlarmToMCU overloads wait here. With a capacity of 50, offer
     * returns false and the frame is dropped when the queue is full. The thread from
     * startAlarmToMcuThread takes from this queue.
     */
    var queueAdasDmsAlarm = ArrayBlockingQueue<ByteArray>(50)
    /**
     * Number of camera channels reported by getCameraAccess. It is the first byte of the 0x0C44
     * reply and also the loop bound for the per-channel bytes.
     */
    val MAX_NUM = 4
    /**
     * Per-link send state, indexed by link number: 3 while a 0x0C2F send is in progress, 1 after a
     * successful write, 2 on no link, oversize or write failure. Its length comes from
     * ByteUtilPlus.getBytes. send0C30State answers 2 for any link number beyond that length.
     */
    var GPRSState: ByteArray = ByteUtilPlus.getBytes(0x0A, 0x02)
    /**
     * Pages of the current Wi-Fi listing. Each page is a concatenation of encoded scan results
     * kept under 1021 bytes, so that the 3-byte page header still fits.
     */
    var wifidatalist: MutableList<ByteArray> = ArrayList()
    /**
     * 1-based index of the next Wi-Fi page to send. It is reset to 1 when a new listing starts
     * with 0xAA, and advanced after each page is sent.
     */
    var wifiindex = 1
    /**
     * Reply status bytes used by the FTP (0x0C46), clock (0x0C48), LED (0x0C49) and key (0x0C52)
     * handlers.
     */
    val SUCCESS: Byte = 0x01
    val FAILURE: Byte = 0x00
    val TGA: String = "kkkkl_mcu_order"
    val TGA_SL: String = "kkkkl_mcu_order_sleep"

    /**
     * Two-element arrays of [state code, number] written by setState. queryState converts element
     * 0 with toInt, so only the numeric SMS_ and PHONE_ codes below should be stored there.
     */
    var smsState = arrayOf("0", "")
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

    /**
     * Listener fields stay null until a setter runs. Every call through them uses ?. or an
     * explicit null check, so without a listener the callback is skipped. For 0x0C96, 0x0CA7 and
     * 0x0CA9 the reply sent to the MCU also changes when there is no listener.
     */
    private var mcuOrderListen: MCUTCPOrderListen? = null

    private var mcuOrderControlListen: MCUCONTROLOrderListen? = null
    private var mcuControlListen: MCUControlListen? = null
    private var mcuUpdataListen: MCUUpdataListen? = null
    private var mcuCCEListen: MCUCCEListen? = null
    private var mcuGPSListen: MCUGPSListen? = null
    private var mcuSaveEventListen: MCUSaveEventListen? = null
    /**
     * One running LED job per LED type. controlLED cancels the stored job before starting a new
     * pattern for the same type, so a new pattern replaces the old one.
     */
    private var ledmap = HashMap<Int, Job>()
    /**
     * Handles of coroutines launched by this class. doSleep cancels every one that has been set,
     * together with all LED jobs.
     */
    private var jobUpdataFileLsit: Job? = null

    /**
     * Timestamp of the last GPS-log CSV export. saveGPSLOG uses it to export at most once per
     * second.
     */
    private var lastSendGpsTime = System.currentTimeMillis()
    /**
     * Together with lastNumber and lastStatus, this timestamp lets sendPhoneStateToMCU drop a
     * repeat of the same number and status within 5 seconds.
     */
    private var lasttime = 0L
    /**
     * CSV lines gathered from 0x0C56 frames since the last export. saveGPSLOG clears it after each
     * export.
     */
    private var gpsLogList = arrayListOf<String>()
    private var jobUpdataMcuFile: Job? = null
    /**
     * Chunk size for reading the MCU update file. sendUpdataMcuFile reuses the shared buffer
     * field, so every chunk except the last carries exactly 1024 data bytes.
     */
    private val buffersize = 1024

    //包大小
    private var buffer = ByteArray(buffersize)

    /**
     * Running CRC16 over all chunks queued for the current MCU update file. sendUpdataFIle sends
     * it with 0x0C37 once the chunk list is empty. It is reset to 0 when a new transfer starts.
     */
    private var crc = 0
    private var jobSelectUpdateFile: Job? = null
    private var jobSMS: Job? = null
    private var jobPhone: Job? = null
    private var job: Job? = null


    /**
     * Set by reportErrorState and cleared when the MCU answers with 0x0CB0. It marks an error
     * report that has not yet been acknowledged.
     */
    var isNeedRepeatErrorState = false
    /**
     * Encodings used in the SMS frame type byte. ASCII text is sent one byte per character;
     * Unicode text is sent as big-endian two-byte units, so its length field doubles.
     */
    val SMS_TYPE_ACSII = 0x00.toByte()
    val SMS_TYPE_UNICODE = 0x01.toByte()
    /**
     * Type selectors for setState and queryState. The same value is the first byte of the 0x0C94
     * reply.
     */
    val TYPE_SMS = 1
    val TYPE_PHONE = 0

    /**
     * SMS state codes, stored as strings in smsState[0]. queryState sends them to the MCU as a
     * single numeric byte.
     */
    val SMS_NO = "0"
    val SMS_SEND_SUCCESS = "1"
    val SMS_SENGING = "2"
    val SMS_SEND_FAILURE = "3"

    /**
     * Phone state codes, stored as strings in phoneState[0] and sent as one byte by queryState.
     * The two failure codes are reset to PHONE_NO after they have been reported once.
     */
    val PHONE_NO = "0"
    val PHONE_CALLING = "1"
    val PHONE_DIALING = "2"
    val PHONE_BELL_RING = "3"
    val PHONE_DIAL_FAILURE = "4"
    val PHONE_ANSWER_FAILURE = "5"

    /**
     * Set to false when a phone report is sent and back to true when the MCU answers 0x0C92.
     */
    private var reportPhoneRestule = true
    /**
     * False while a 0x0C36 chunk or 0x0C37 check waits for the MCU; set to true on any 0x0C36 or
     * 0x0C37 reply. The watchdog in sendUpdataFileRe counts seconds only while it is false.
     */
    private var sendUpdataFilehasrestule = true
    /**
     * True when no MCU file transfer is active. sendUpdataMcuFile refuses to start unless it is
     * true and sets it to false. Only a 0x0C37 reply sets it back to true, which also ends the
     * watchdog loop.
     */
    private var sendUpdataFileOver = true
    /**
     * Loop flag of the alarm thread. The thread reads it only after each blocking take returns.
     */
    private var isRuning111 = true
    /**
     * Encoded update chunks in file order. The head is the chunk currently offered to the MCU, and
     * it is removed only on a 0x0C36 ack of 1 or by the watchdog after more than 10 unanswered
     * seconds.
     */
    var UpdataFileDataList = LinkedList<ByteArray>()
    /**
     * Pending SMS, phone and alarm frames. New frames go to the head and are sent at once. An MCU
     * ack of 1 removes the tail; any other ack resends the tail. With several frames pending, the
     * oldest is the one retried and retired first.
     */
    var phoneDataList = LinkedList<ByteArray>()
    var smsDataList = LinkedList<ByteArray>()
    var AlarmDataList = LinkedList<ByteArray>()
    /**
     * Seconds without a reply to the last sent chunk, counted by sendUpdataFileRe and reset to 0
     * by a 0x0C36 ack of 1.
     */
    private var sendUpdataFilenorestuleCount = 0

    /**
     * Obtained in the init block and used by production-test step 1 to play the test beep.
     */
    var speech: Beep? = null
    /**
     * Last phone report, kept for the 5-second duplicate filter in sendPhoneStateToMCU.
     */
    private var lastNumber: String = ""
    private var lastStatus: Int = -1
    /**
     * Keeps the GNSS streaming thread from openSendGNSS running. doSleep clears it, which ends the
     * stream within one second.
     */
    var isSendGNSS = false
    /**
     * Created on the first GPS-log export, which also deletes existing CSV files once; reused for
     * every later export.
     */
    var csvUtil: CSVUtil? = null

    var myName = name

    /**
     * 设置录音资源
     */

    var audio: AudioRecorderUtils2? = null
    var audio2: AudioRecorderUtils2? = null



    /**
     * Dispatches frames received from the MCU by order code. Most branches log the payload and then
     * reply through sendDatatoMCU under the same order code.
     */
    // Frame layout: bytes 5..6 hold the order code, bytes 7..8 the payload length, the payload starts at byte 9.
    fun OrderAgreement(bytes: ByteArray) {
        // Reads the order code as a big-endian 16-bit value from bytes 5..6.
        val order = ByteUtilPlus.getShortBig2Int(bytes, 5)
        // Order 1 is answered with an empty payload before any length parsing, so such frames may
        // carry no payload at all.
        if (order == 1) {
            sendDatatoMCU(1, byteArrayOf())
            return
        }
        // Copies exactly the number of bytes given by the big-endian length at bytes 7..8,
        // starting at byte 9. Handlers that index data[0] or data[1] therefore need a non-empty
        // payload.
        val data = ByteUtilPlus.subBytes(bytes, 9, ByteUtilPlus.getShortBig2Int(bytes, 7))
        when (order) {
            // Test command: the first payload byte is a repeat count for the fixed GPRS frames
            // that test() forwards.
            0x0123 -> {
                KLogUtil.get().e("kkkkl_mcu_test_order",
                  TGA + " TEST 0123    " + ByteUtilPlus.getString(data)
                )
                test(data)
            }
            // Asks this side to report an error state. The first byte is echoed back as 0x0CB0 by
            // reportErrorState, which also marks the report as pending.
            0x0124 -> {
                KLogUtil.get().e("kkkkl_mcu_test_order",
                  TGA + " TEST_REPORT_ERROR_STATE 0124    " + ByteUtilPlus.getString(data))
                reportErrorState(ByteUtilPlus.getInt(data[0]))
            }
            // Only a first byte of 1 (SD card query) produces a reply; see
            // queryMdvrHardwareStatus.
            0x0C57 -> {
                KLogUtil.get().e(TGA, "QUERY_MDVR_HARDWARE_STATUS:" + StringUtil
                  .ByteArray2HexString(data))
                queryMdvrHardwareStatus(data)
            }
            // Each GPS log record is buffered, and a CSV export is sent back under the same code
            // at most once per second.
            0x0C56 -> {
                KLogUtil.get().e(TGA, "SEND_GPSLOG_MDVR:" + StringUtil
                  .ByteArray2HexString(data))
                saveGPSLOG(data)
            }
            // CCE report frames. paraMap key 8 is read as a short speed and key 5 as the GPS-valid
            // flag. Journey and run time are copied to GpsUtil only when nonzero, so a zero
            // reading keeps the previous value.
            0x0C20, 0x0C25 -> {
                val info = CCEInfo(data)
                MyApp.gpsSpeed = ByteUtilPlus.getShort(info.paraMap[8]).toFloat()
                val gpsValid = info.paraMap[5]
                if (gpsValid != null) {
                    MyApp.gpsValid = ByteUtilPlus.getBoolean(gpsValid[0])
                }
                mcuCCEListen?.getCCEData(info)
                if (info.journey != 0) {
                    GpsUtil.instance.journey = info.journey
                }
                if (info.runTime != 0) {
                    GpsUtil.instance.mcurunTime = info.runTime
                }
                MyApp.LatLngString = info.toLatLngString()
            }
            // The handler only answers 0x0C22 with a fixed status byte of 1.
            0x0C22 -> {
                KLogUtil.get().e(TGA, "DISCONNECT_THE_POWER_SUPPLY:" + StringUtil
                  .ByteArray2HexString(data))
                disconnectThePowerSupply()
            }
            // The handler only answers 0x0C23 with a fixed status byte of 1.
            0x0C23 -> {
                KLogUtil.get().e(TGA, "DISCONNECT_THE_GSM:" + StringUtil
                  .ByteArray2HexString(data))
                disconnectTheGsm()
            }
            0x0C24 -> {
                KLogUtil.get().e(TGA, "RESTART_THE_GSM:" + StringUtil
                  .ByteArray2HexString(data))
            }
            // The command is acknowledged with 1 before any connection attempt, so the ack does
            // not mean the link is up. The actual result reaches the MCU later through 0x0C2E /
            // 0x0C30.
            0x0C2C -> {
                KLogUtil.get().e(TGA, "ESTABLISH_TCPUDP_CONNECTION:" + StringUtil
                  .ByteArray2HexString(data))
                sendDatatoMCU(0x0C2C, byteArrayOf(0x01))
                // Kotlin binds && tighter than ||, so this reads as "net status 0, or (GSM normal
                // and signal above the CQS threshold)". For example, net status 1 with GSM normal
                // and signal 20 against a threshold of 15 passes; net status 1 with signal 10
                // fails.
                if (DeviceUtil.instance.getNetStatus() == 0 || GSMUtil
                    .getGSMISNormal(mContext)
                  && !(GSMUtil.getgsmSignal(mContext) <= GSMUtil.getCQS_Normal())
                ) {
                    mcuOrderListen?.dostartTCP(data.let {
                        TCPAndUDP(it)
                    })//开始
                    KLogUtil.get().e(TGA, "ESTABLISH_TCPUDP_CONNECTION 网络正常")
                } else {
                    // When the network check fails, every link is closed and the current link
                    // table is reported at once, so the MCU sees the failure without asking.
                    mcuOrderListen?.doshotDownAll()
                    KLogUtil.get().e(TGA, "ESTABLISH_TCPUDP_CONNECTION 网络异常")
                    queryTcpudpConnection()

                }
            }
            0x0C2D -> {
                KLogUtil.get().e(TGA, "SHUTDOWN_TCPUDP_CONNECTION:" + StringUtil
                  .ByteArray2HexString(data))
                // Link number 0xFF means all links; any other value closes that single link. The
                // reply is always status 1.
                val linkNO = ByteUtilPlus.getInt(data[0])
                if (linkNO == 0xFF) {
                    mcuOrderListen?.doshotDownAll()
                } else {
                    mcuOrderListen?.doshutDownTCP(linkNO)
                }
                sendDatatoMCU(0x0C2D, byteArrayOf(0x01))
            }
            0x0C2E -> {
                KLogUtil.get().e(TGA, "QUERY_TCPUDP_CONNECTION:" + StringUtil
                  .ByteArray2HexString(data))
                queryTcpudpConnection()
            }
            // Payload layout: data[0] is the link number, data[1..2] the data length, data[3..]
            // the bytes to forward. Status replies on 0x0C2F: 1 accepted, 2 no connected socket, 3
            // payload too large, 4 parse or other error.
            0x0C2F -> {
                KLogUtil.get().e(TGA, "Save data SocketUtil:" + StringUtil
                  .ByteArray2HexString(data))

                try {
                    // Any exception in this block, such as a link number outside GPRSState or a
                    // payload shorter than its header, is caught below and answered with status 4.
                    val linkNO = ByteUtilPlus.getInt(data[0])
                    MyApp.LastLinkNO = linkNO
                    GPRSState[linkNO] = 3 //发送数据
                    val length = ByteUtilPlus.getShort2Int(data, 1)
                    val sendData = ByteUtilPlus.subBytes(data, 3, length)
                    // A missing socket and a disconnected socket are treated the same: state 2 is
                    // reported on both 0x0C2F and 0x0C30, and nothing is saved.
                    if (!MyApp.socketUtilmap.containsKey(linkNO) || !MyApp.socketUtilmap[linkNO]!!.isConnect) {
                        GPRSState[linkNO] = 2 //无链接
                        send0C2Fstate(0x02)
                        send0C30State(linkNO)
                        return
                    } else {
                        // 0x5B7 is 1463, which is the 3-byte link/length header plus 1460 data
                        // bytes, the same slice size sendGPRStoMCU uses in the other direction.
                        if (data.size > 0x5B7) {
                            GPRSState[linkNO] = 2
                            send0C2Fstate(0x03)
                            send0C30State(linkNO)
                            return
                        } else {
                            // The frame is handed to the save listener and acknowledged before the
                            // socket write, so the 0x0C2F status 1 means accepted, not delivered.
                            // Delivery is reported later through 0x0C30.
                            saveData(data)
                            send0C2Fstate(0x01)
                            MyApp.sendData2Server = false
                            // sendAACResults gates forwarding per link: 0x00 means the test packet
                            // has not been sent yet, 0x01 means it was sent and awaits a reply,
                            // 0x02 means it was answered. Data is written only when the value ends
                            // up as 0x02.
                            if (MyApp.sendAACResults[linkNO] == 0x01.toByte()) {
                                Log.e("SocketUtil", "测试AAC未接收回复")
                                // The wait polls once per second on the caller's thread, so
                                // OrderAgreement does not return until the reply arrives, the
                                // socket drops, or sendAACTestTimeThreshold has passed since
                                // sendAACTestTime for this link. On timeout the connection is
                                // closed.
                                while (true) {
                                    if (MyApp.sendAACResults[linkNO] != 0x02.toByte() && MyApp.socketUtilmap[linkNO]!!.isConnect) {
                                        if (System.currentTimeMillis() - MyApp.sendAACTestTime[linkNO] > MyApp.sendAACTestTimeThreshold) {
                                            //当前时间-上次发包时间大于阈值
                                            Log.e("SocketUtil", "发送AAC后没有收到回复")
                                            MyApp.socketUtilmap[linkNO]!!.isDisconnect()//同时关闭当前连接
                                            break
                                        }
                                        try {
                                            Thread.sleep(1000)
                                        } catch (e: Exception) {
                                        }
                                        continue
                                    }
                                    Log.e("SocketUtil", "收到AAC回复 或socket已断开" + !MyApp.socketUtilmap[linkNO]!!.isConnect)
                                    break
                                }
                            } else if (MyApp.sendAACResults[linkNO] == 0x00.toByte()) { //判断是否发包
                                Log.e("SocketUtil", "测试AAC未发送")
                                // Here the timeout is measured from the start of this wait,
                                // because no test packet has been sent yet. The socket is closed
                                // if the test packet is still unsent when the threshold passes.
                                var aTime = System.currentTimeMillis()
                                while (true) {
                                    if (MyApp.sendAACResults[linkNO] == 0x00.toByte() && MyApp.socketUtilmap[linkNO]!!.isConnect) {
                                        if (System.currentTimeMillis() - aTime > MyApp.sendAACTestTimeThreshold) {
                                            //当前时间-上次发包时间大于阈值
                                            Log.e("SocketUtil", "AAC测试一直不发送")
                                            MyApp.socketUtilmap[linkNO]!!.isDisconnect()//同时关闭当前连接
                                            break
                                        }
                                        try {
                                            Thread.sleep(1000)
                                        } catch (e: Exception) {
                                        }
                                        continue
                                    }
                                    Log.e("SocketUtil", "AAC测试已发送 或socket已断开" + !MyApp.socketUtilmap[linkNO]!!.isConnect)
                                    break
                                }
                            }
                            // Checked again after the waits: if the test reply never arrived, the
                            // payload is not written and GPRSState stays at 3.
                            if (MyApp.sendAACResults[linkNO] == 0x02.toByte()) {
                                // The write result comes back asynchronously. Success sets state 1
                                // and the MyApp sent flags; failure sets the socket's first flag
                                // and state 2. Both cases push the new state to the MCU with
                                // 0x0C30.
                                MyApp.socketUtilmap[linkNO]!!.writeData(sendData, object : Listen.WriteListener {
                                    override fun writeResult(what: Int, cmd: String) {
                                        if (what == 1) { //发送成功
                                            GPRSState[linkNO] = 1 //发送成功
                                            send0C30State(linkNO)
                                            MyApp.sendData2Server = true
                                            MyApp.SocketHasSend = true
                                        } else {
                                            MyApp.socketUtilmap[linkNO]!!.first = true
                                            GPRSState[linkNO] = 2 //发送失败
                                            send0C30State(linkNO)
                                        }
                                    }
                                })
                            }
                        }
                    }
                } catch (e: Exception) {
                    KLogUtil.get().e(TGA, "SEND_GPRS_TO_SERVER is ERROR" + e.message)
                    send0C2Fstate(0x04)
                    return
                }
            }
            0x0C30 -> {
                KLogUtil.get().e(TGA, "QUERY_SEND_RESULTS:" + StringUtil
                  .ByteArray2HexString(data))
                // Answers with the stored state for this link, or 2 if the link number is beyond
                // GPRSState.
                val linkno = ByteUtilPlus.getInt(data[0])
                send0C30State(linkno)
            }
            0x0C31 -> {
                KLogUtil.get().e(TGA, "SEND_GPRS_TO_SERVER get C31:" + StringUtil
                  .ByteArray2HexString(data))
            }
            0x0C35 -> {
                KLogUtil.get().e(TGA, "Updata ALLOW_UPDATA_MCU:" + StringUtil
                  .ByteArray2HexString(data))
                // The MCU's verdict on checkallowUpdataMcu. It is passed through to the listener
                // as an Int, which decides whether sendUpdataMcuFile should be called.
                val results = ByteUtilPlus.getInt(data[0])
                mcuUpdataListen?.allowResults(results)
            }
            0x0C36 -> {
                // The flag is set on the calling thread before the coroutine starts. Each 0C36
                // frame is handled on the shared IO dispatcher.
                sendUpdataFilehasrestule = true
                GlobalScope.launch(Dispatchers.IO) {
                    KLogUtil.get().e(TGA, "Updata SEND_UPDATA_MCU_FILE:" + StringUtil
                      .ByteArray2HexString(data))
                    // An ack of 1 removes the acknowledged head chunk and resets the no-reply
                    // counter. An ack of 2 waits 500 ms and resends the same head. Any other value
                    // resends the head at once. When the list becomes empty, sendUpdataFIle sends
                    // the CRC instead.
                    if (ByteUtilPlus.getInt(data[0]) == 1) {
                        sendUpdataFilenorestuleCount = 0
                        if (!UpdataFileDataList.isEmpty()) {
                            UpdataFileDataList.removeFirst()
                        }
                    } else if (ByteUtilPlus.getInt(data[0]) == 2) {
                        delay(500)
                    }
                    sendUpdataFIle()
                }
            }
            // Any 0x0C37 reply ends the transfer: the watchdog loop in sendUpdataFileRe stops, and
            // a new sendUpdataMcuFile may start.
            0x0C37 -> {
                sendUpdataFilehasrestule = true
                sendUpdataFileOver = true
                KLogUtil.get().e(TGA, "Updata CHECK_UPDATA_MCU_FILE:" + StringUtil
                  .ByteArray2HexString(data))
                // Only a value of 2 yields false. A value of 1 and any other value both leave the
                // result true.
                var resuluts = true
                if (ByteUtilPlus.getInt(data[0]) == 1) {
                    resuluts = true
                } else if (ByteUtilPlus.getInt(data[0])
                  == 2) {
                    resuluts = false
                }

                mcuUpdataListen?.checkUpdataMCUFile(resuluts)
            }
            0x0C38 -> {
                KLogUtil.get().e(TGA, "Updata PERFORM_UPDATA_MCU_FILE:" + StringUtil
                  .ByteArray2HexString(data))
                // As with 0x0C37, only a value of 2 counts as failure; every other byte reports
                // true.
                var resuluts = true
                if (ByteUtilPlus.getInt(data[0]) == 1) {
                    resuluts = true
                } else if (ByteUtilPlus.getInt(data[0])
                  == 2) {
                    resuluts = false
                }

                mcuUpdataListen?.MCUUpgrade(resuluts)
            }
            0x0C39 -> {
                KLogUtil.get().e(TGA, "Updata PERFORM_UPDATA_MCU_RESULTS:" + StringUtil
                  .ByteArray2HexString(data))
                // Final update result: only 1 is success. The 32 bytes after it are read as the
                // new version string for logging. The update preferences are cleared before the
                // ack and the listener call.
                val resuluts = if (ByteUtilPlus.getInt(data[0]) == 1) {
                    true
                } else if (ByteUtilPlus.getInt(data[0])
                  == 2) {
                    false
                } else {
                    false
                }
                val version = ByteUtilPlus.getString(ByteUtilPlus.subBytes(data, 1, 32))

                updataSP.clearFile()
                KLogUtil.get().e("Updata", "results" + resuluts + "  version: " + version)
                sendDatatoMCU(0x0C39, byteArrayOf(0x01))
                mcuUpdataListen?.MCUUpdataResults(resuluts)
            }
            0x0C3B -> {
                KLogUtil.get().e(TGA, "GET_WIFI:" + StringUtil
                  .ByteArray2HexString(data))
                // 0xAA starts a new scan listing and sends page 1; 0x01 asks for the next page.
                // Any other value is ignored.
                when (ByteUtilPlus.getInt(data[0])) {
                    0xAA -> {
                        val netInfos = DeviceUtil.instance.getwifiList()
                        // With no scan results, the reply header is count 0, one page, page 1, and
                        // has no entries.
                        if (netInfos == null || netInfos.size == 0) {
                            sendDatatoMCU(0x0C3B, byteArrayOf(0x00, 0x01, 0x01))
                        } else {
                            var wifiList: List<ScanResult> = netInfos
                            Cnt = wifiList.size
                            wifiindex = 1
                            wifidatalist.clear()
                            var dataBytes = byteArrayOf()
                            // Entries are packed into pages: an entry that would make the page
                            // reach 1021 bytes starts a new page. With 300-byte entries, three fit
                            // (900 bytes), and the fourth would reach 1200, so it opens page 2.
                            for (scanResult in wifiList) {
                                val tu = TermUploadSrcList()
                                val tbytes = tu.WifiInfo(scanResult).toBytes()
                                if (dataBytes.size + tbytes.size >= 1021) {
                                    wifidatalist.add(dataBytes)
                                    dataBytes = tbytes
                                } else {
                                    dataBytes = ByteUtilPlus.bytesAdd(dataBytes, tbytes)
                                }
                            }
                            // Adds the last partly filled page. wifidatalist is non-empty from
                            // here on, so the first page can be sent directly.
                            if (dataBytes.size != 0) {
                                wifidatalist.add(dataBytes)
                            }
                            // Page header: total scan results, page count, 1-based page index.
                            // Each value is packed into one byte with ByteUtilPlus.getByte.
                            var head = byteArrayOf(ByteUtilPlus.getByte(Cnt), ByteUtilPlus.getByte(wifidatalist.size), ByteUtilPlus.getByte(wifiindex))
                            var bytes = ByteUtilPlus.bytesAdd(head, wifidatalist[wifiindex - 1])
                            wifiindex += 1
                            sendDatatoMCU(0x0C3B, bytes)
                        }
                    }
                    0x01 -> {
                        // Requests after the last page are ignored without a reply. The MCU can
                        // use the page count from the header to know when to stop.
                        if (wifiindex <= wifidatalist.size) {
                            var head = byteArrayOf(ByteUtilPlus.getByte(Cnt), ByteUtilPlus.getByte(wifidatalist.size), ByteUtilPlus.getByte(wifiindex))
                            var bytes = ByteUtilPlus.bytesAdd(head, wifidatalist[wifiindex - 1])
                            wifiindex += 1
                            sendDatatoMCU(0x0C3B, bytes)
                        }
                    }
                    else -> {
                    }
                }
            }
            0x0C3C -> {
                KLogUtil.get().e(TGA, "GET_NETWORK:" + StringUtil
                  .ByteArray2HexString(data))
                // Only 0xAA triggers the network report built by getNetwork.
                when (ByteUtilPlus.getInt(data[0])) {
                    0xAA -> getNetwork()
                    else -> {
                    }
                }
            }
            0x0C3D -> //获取升级文件
            {
                KLogUtil.get().e(TGA, "GET_UPDATA_FILELIST:" + StringUtil
                  .ByteArray2HexString(data))
                // Only 0xAA starts the search; the reply arrives later as 0x0C3D from a background
                // coroutine.
                when (ByteUtilPlus.getInt(data[0])) {
                    0xAA -> getUpdataFileLsit()
                    else -> {
                    }
                }
            }
            0x0C3E -> {
                KLogUtil.get().e(TGA, "SELECT_UPDATA_FILE:" + StringUtil
                  .ByteArray2HexString(data))
                // The name must match a key that getUpdataFileLsit stored in filemap, because
                // selectUpdataFile looks up the path by that key.
                val filename = ByteUtilPlus.getString(data)
                selectUpdataFile(filename)

            }
            0x0C48 -> {
                KLogUtil.get().e(TGA, "MDVR_TIME_WR:" + StringUtil
                  .ByteArray2HexString(data))
                // A true first byte reads the clock; a false one sets the clock from bytes 1..6.
                if (ByteUtilPlus.getBoolean(data[0])) {
                    getSystemdate()
                } else {
                    setSystemdate(data)
                }
            }
            0x0C3F -> {
                KLogUtil.get().e(TGA, "CONTROL_MDVR:" + StringUtil
                  .ByteArray2HexString(data))

                contralMDVR(data)
            }
            0x0C49 -> {
                KLogUtil.get().e(TGA, "CONTROL_LED:" + StringUtil
                  .ByteArray2HexString(data))

                controlLED(data)
            }
            0x0C40 -> {
                KLogUtil.get().e(TGA, "PRINT_TO_PRODUCTION_TEST:" + StringUtil
                  .ByteArray2HexString(data))
            }
            0x0C41 -> {
                KLogUtil.get().e(TGA, "PRODUCTION_TEST_RESULTS:" + StringUtil
                  .ByteArray2HexString(data))

                val results = ByteUtilPlus.getInt(
                  data[0]
                )


            }
            0x0C42 -> {
                KLogUtil.get().e(TGA, "MDVR_NOTICE_MCU:" + StringUtil
                  .ByteArray2HexString(data))

                val type = ByteUtilPlus.getInt(
                  data[0]
                )
            }
            0x0C43 -> {
                KLogUtil.get().e(TGA, "GET_INFORMATION:" + StringUtil
                  .ByteArray2HexString(data))
                val ignition = ByteUtilPlus.getInt(
                  data[0]
                )
                val sleep = ByteUtilPlus.getBoolean(
                  data[1]
                )
                val information = ByteUtilPlus
                  .subBytes(
                    data, 2, 96
                  )
            }
            0x0C44 -> { //通道
                KLogUtil.get().e(TGA, "GET_CAMERA_ACCESS :" + StringUtil
                  .ByteArray2HexString(data))
                // Replies with one status byte per camera channel; see getCameraAccess.
                getCameraAccess()
            }
            0x0C46 -> {
                KLogUtil.get().e(TGA, "MDVR_SEND_FTP:" + StringUtil
                  .ByteArray2HexString(data))

                // Each frame carries one chunk of a file to write locally; see mdvrSendFTP for the
                // layout.
                mdvrSendFTP(data)
            }
            0x0C47 -> {
                KLogUtil.get().e(TGA, "QUERY_MCU_FTP_PROGRESS:" + StringUtil
                  .ByteArray2HexString(data))

                val filename = ByteUtilPlus.getString(
                  data
                )
                // The whole payload is the file name, and the reply is one progress byte.
                querySendFTPProgress(filename)
            }
            0x0C45 -> {
                KLogUtil.get().e(TGA, "MDVR_SHOW_RFID:" + StringUtil
                  .ByteArray2HexString(data))
            }
            0x0C51 -> {
                KLogUtil.get().e(TGA, "MCU_UPDATA_CAMERA_PARAMETER:" + StringUtil
                  .ByteArray2HexString(data))
                ByteUtilPlus.getInt(data[0])
            }
            0x0C52 -> {
                KLogUtil.get().e(TGA, "INPUT_KEY:" + StringUtil
                  .ByteArray2HexString(data))

                inputKey(data)
            }
            0x0C53 -> {
                KLogUtil.get().e(TGA, "READ_DVR_INFORMATION:" + StringUtil
                  .ByteArray2HexString(data))

                // Only sub-command 0 is handled; it returns version strings through
                // readVersionInformation.
                when (ByteUtilPlus.getInt(data[0])) {
                    0x00 -> readVersionInformation()
                    else -> {
                    }
                }

            }
            0x0C90 -> {
                KLogUtil.get().e(TGA, "REPORT_THE_SMS90:" + StringUtil
                  .ByteArray2HexString(data))
                // Acknowledgement of the SMS frame sent earlier. It is processed under the list's
                // lock so it cannot interleave with another ack handler.
                synchronized(smsDataList) {
                    if (ByteUtilPlus.getInt(data[0]) == 1) {
                        if (!smsDataList.isEmpty()) {
                            smsDataList.removeLast()
                        }
                    } else {
                        if (!smsDataList.isEmpty()) {
                            sendDatatoMCU(0x0C90, smsDataList.last)
                        }
                    }
                }
            }
            0x0C91 -> {
                KLogUtil.get().e(TGA, "NOTIFICATION_SENDING_SMS91:" + StringUtil
                  .ByteArray2HexString(data))
                // The payload describes an SMS to send from this device; the send runs in a
                // coroutine and answers 0x0C91 itself.
                sendSMS(data)
            }
            0x0C92 -> {
                // The MCU answered the last phone report, so the pending flag is cleared before
                // the ack is processed.
                reportPhoneRestule = true
                KLogUtil.get().e(TGA, "REPORT_THE_PHONE92:" + StringUtil
                  .ByteArray2HexString(data))
                // Same ack-or-resend rule as the SMS list: 1 removes the tail, anything else
                // resends it.
                synchronized(phoneDataList) {
                    if (ByteUtilPlus.getInt(data[0]) == 1) {
                        if (!phoneDataList.isEmpty()) {
                            phoneDataList.removeLast()
                        }
                    } else {
                        if (!phoneDataList.isEmpty()) {
                            sendDatatoMCU(0x0C92, phoneDataList.last)
                        }
                    }
                }
            }
            0x0C93 -> {
                KLogUtil.get().e(TGA, "NOTIFICATION_PERFORM_PHONE PhoneStatue 93:" + StringUtil
                  .ByteArray2HexString(data))
                // Phone control runs asynchronously in pereormPhone, which sends its own 0x0C93
                // reply.
                pereormPhone(data)
            }
            0x0C94 -> {
                KLogUtil.get().e(TGA, "QUERY_PHONESTATE94:" + StringUtil
                  .ByteArray2HexString(data))
                // The first byte selects phone (0) or SMS (1) state for the 0x0C94 reply.
                queryState(ByteUtilPlus.getInt(
                  data[0]
                ))
            }
            0x0C95 -> {
                KLogUtil.get().e(TGA, "REPORT_ALARM:" + StringUtil
                  .ByteArray2HexString(data))
                // Shares AlarmDataList's lock with reportAlarmToMCU(bytes), so an ack cannot
                // remove an entry while a new alarm is being added.
                try {
                    synchronized(AlarmDataList) {
                        if (ByteUtilPlus.getInt(data[0]) == 1) {
                            if (!AlarmDataList.isEmpty()) {
                                AlarmDataList.removeLast()
                                KLogUtil.get().e("MCUAgreementOrder", "reportAlarmToMCU 删除链尾报警")
                            }
                        } else {
                            if (!AlarmDataList.isEmpty()) {
                                sendDatatoMCU(0x0C95, AlarmDataList.last)
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    KLogUtil.get().e("Alarm_Event_Error", "Error:" + e.message)
                }
            }
            0x0C96 -> {
                KLogUtil.get().e(TGA, "kkkkl_mcu_gps_send CONTROL_ENTER_THE_DORMANT" + StringUtil
                  .ByteArray2HexString(data))
                // data[0] selects enter (0) or leave (1) dormancy, and data[1] is the mode passed
                // to the listener. The reply is the original payload with a status byte appended.
                when (ByteUtilPlus.getInt(data[0])) {
                    0x00 -> {
                        if (mcuOrderControlListen != null) {//执行休眠功能
                            // Only mode 1 sets isDormancy. After that, sendDatatoMCU drops every
                            // code outside checkDormancyAllowed; 0x0C96 is in that list, so the
                            // delayed reply below still goes out.
                            if (ByteUtilPlus.getInt(data[1]) == 0) {
                                KLogUtil.get().e(TGA, "休眠，关闭视频")
                            } else if (ByteUtilPlus.getInt(data[1]) == 1) {
                                isDormancy.set(true)
                                KLogUtil.get().e(TGA, "休眠，关闭视频,指令")
                            }
                            // When the listener returns false, no reply is sent at all.
                            if (mcuOrderControlListen!!.doenterTheDormant(ByteUtilPlus.getInt(data[1]))) { //判断后返回
                                // The reply is delayed by 500 ms on a one-shot Timer, and the
                                // timer cancels itself after running once.
                                val timer = Timer()
                                val task = object : TimerTask() {
                                    override fun run() {
                                        sendDatatoMCU(0x0C96, ByteUtilPlus.bytesContact(data, ByteUtilPlus.get1Bytes(1)))
                                        timer.cancel()
                                    }
                                }
                                timer.schedule(task, 500)
                            }
                        } else {
                            sendDatatoMCU(0x0C96, ByteUtilPlus.bytesContact(data, ByteUtilPlus.get1Bytes(0)))
                        }
                    }
                    0x01 -> {
                        // Dormancy is cleared before the listener runs, so all reply codes are
                        // allowed again from this point.
                        isDormancy.set(false)
                        if (mcuOrderControlListen != null) {
                            if (ByteUtilPlus.getInt(data[1]) == 0) {
                                KLogUtil.get().e(TGA, "唤醒全功能")
                            } else if (ByteUtilPlus.getInt(data[1]) == 1) {
                                KLogUtil.get().e(TGA, "唤醒指令和GSM功能")
                            }
                            if (mcuOrderControlListen!!.cancelTheDormant(ByteUtilPlus.getInt(data[1]))) { //判断后回复
                                //延时回复
                                val timer = Timer()
                                val task = object : TimerTask() {
                                    override fun run() {
                                        sendDatatoMCU(0x0C96, ByteUtilPlus.bytesContact(data, ByteUtilPlus.get1Bytes(1)))
                                        timer.cancel()
                                    }
                                }
                                timer.schedule(task, 500)
                            }

                        } else {
                            sendDatatoMCU(0x0C96, ByteUtilPlus.bytesContact(data, ByteUtilPlus.get1Bytes(0)))
                        }
                    }
                }
            }
            0x0C97 -> {
                KLogUtil.get().e(TGA, "QUERY_GPS_INFO 0C97" + StringUtil
                  .ByteArray2HexString(data))
                // The first byte is a signal-strength threshold. The reply with the satellite
                // count comes after a one-second wait on this thread.
                getGPSInfo(data)
            }
            0x0C98 -> {
                KLogUtil.get().e(TGA, "NOTIFICATION_COM_TO_ANDROID 0C98" + StringUtil
                  .ByteArray2HexString(data))
                // The ack is sent before the switch toggles, because switchUSBAndroid blocks for
                // two seconds.
                sendDatatoMCU(0x0C98, ByteUtilPlus.get1Bytes(1))
                switchUSBAndroid(data)
            }
            0x0C99 -> {

                KLogUtil.get().e(TGA, "NOTIFICATION_COM_TO_MCU 0C99" + StringUtil
                  .ByteArray2HexString(data))
                // Only 0 is answered, with a fixed 0x0C99 notice.
                when (ByteUtilPlus.getInt(data[0])) {
                    0 -> {
                        sendNotificationComToMcu()
                    }
                    else -> {

                    }
                }
            }
            0x0C9A -> {
                KLogUtil.get().e(TGA, "ACTIVATE_OR_QUERY_PERMISSIONS 0C9A AuthTool " + StringUtil
                  .ByteArray2HexString(data))
                // Type 1 activates and type 2 queries; see activateOrQueryPermissions for the
                // reply values.
                activateOrQueryPermissions(data)
            }
            0x0C9B -> {
                KLogUtil.get().e(TGA, "SET_VIDEO_UPLOAD 0C9B  productiontest " + StringUtil
                  .ByteArray2HexString(data))
                setVideoUpload(data)
            }
            0x0C9C -> {
                KLogUtil.get().e(TGA, "QUERY_VIDEO_PROGRESS 0C9C productiontest " + StringUtil
                  .ByteArray2HexString(data))
                // The reply lists per-camera upload results and may trigger a re-upload after 30
                // seconds.
                queryVideoProgress()
            }
            0x0C9D -> {
                KLogUtil.get().e(TGA, "SET_GPS_MODE 0C9D  " + StringUtil
                  .ByteArray2HexString(data))
                // The reply byte is the listener's ATCMD result, or 0 when the mode is unknown or
                // no control listener is set.
                sendDatatoMCU(0x0C9D, ByteUtilPlus.get1Bytes(setGPSMode(data)))

            }
            0x0C9E -> {
                KLogUtil.get().e(TGA, "OPEN_SEND_GNSS 0C9E  " + StringUtil
                  .ByteArray2HexString(data))
                openSendGNSS(data)
            }
            0x0CA0 -> {
                KLogUtil.get().e(TGA, "CONFIGURE_MODULE_POWER_TEST 0CA0  " + StringUtil
                  .ByteArray2HexString(data))
                // The reply byte is the listener's ATCMD result for the RF test command, or 0
                // without a listener.
                val type = configureModulePowerTest(data)
                sendDatatoMCU(0x0CA0, ByteUtilPlus.get1Bytes(type))
            }
            0x0CA1 -> {
                KLogUtil.get().e(TGA, "QUERY_ANDROID_LICENSE_STATE 0CA1 checkLicense  " + StringUtil
                  .ByteArray2HexString(data))
                // A value of 1 means a license is required, so authorization starts. Any other
                // value is ignored and not answered.
                when (ByteUtilPlus.getInt(data[0])) {
                    1 -> {
                        KLogUtil.get().e(TGA, "checkLicense  需要激活" + MyApp.isdoAuthIng)
                        AuthTools.doAuth()
                    }
                    else -> {}
                }
            }
            0x0CA2 -> {
                KLogUtil.get().e(TGA, "START_CALIBRATION 0CA2 Calibration  " + StringUtil
                  .ByteArray2HexString(data))
                // Acknowledges with 1 before calibration starts. The calibration result is sent
                // later through notificationCalibrationResults.
                sendDatatoMCU(0x0CA2, ByteUtilPlus.get1Bytes(0x01))
                mcuControlListen?.startCalibration()
            }
            0x0CA4 -> {
                KLogUtil.get().e(TGA, "GET_WLAN_MAC 0CA4 " + StringUtil.ByteArray2HexString(
                  data
                ))
                // Replies with the Wi-Fi MAC as a length-prefixed string.
                getWlanMAC()
            }
            0x0CA5 -> {
                KLogUtil.get().e(TGA, "PRODUCTION_DATA_PASSTHROUGH 0CA5 productiontest   " + ByteUtilPlus
                  .getString(data))
                // Raw bytes are forwarded to the production port unchanged, and the MCU gets no
                // reply.
                dataPassthroughToPC(data)
            }
            0x0CA6 -> {
                KLogUtil.get().e(TGA, "YVersion_WGPS GET_SC60_MODULE 0CA6 productiontest   " + StringUtil
                  .ByteArray2HexString(data))
                // GSM module info is sent as a fixed 33-byte field.
                sendDatatoMCU(0x0CA6, ByteUtilPlus.getBytes(MyApp.gsmInfo, 33))
            }
            0x0CA7 -> {
                KLogUtil.get().e(TGA, "YVersion_WGPS GET_GPS_INFO 0CA7 productiontest   " + StringUtil
                  .ByteArray2HexString(data))

                // With a listener, onGPS handles the frame and this branch returns without
                // replying. If the listener is missing, or parsing or the callback throws,
                // execution falls through to the status-1 reply.
                try {
                    if (mcuGPSListen != null) {
                        mcuGPSListen!!.onGPS(GpsMCU(data))
                        return
                    }
                } catch (e: java.lang.Exception) {
                }
                sendDatatoMCU(0x0CA7, ByteUtilPlus.get1Bytes(0x01))

            }
            0x0CA8 -> {
                KLogUtil.get().e(TGA, "YVersion_WGPS NOTIFICATION_EEP_UPDATA 0CA8 productiontest   " + StringUtil
                  .ByteArray2HexString(data))
                mcuGPSListen?.onEEPUpdata()
            }
            0x0CA9 -> {
                KLogUtil.get().e(TGA, "YVersion_WGPS NOTIFICATION_EVENT 0CA9 productiontest   " + StringUtil
                  .ByteArray2HexString(data))
                // The event code is the first two bytes. Without a GPS listener the frame is
                // acknowledged directly with 1.
                if (mcuGPSListen != null) {
                    mcuGPSListen!!.onEvent(ByteUtilPlus.getShort2Int(data, 0))
                } else {
                    sendDatatoMCU(0x0CA9, ByteUtilPlus.get1Bytes(0x01))
                }
            }
            0x0CAC -> {
                // The MCU log text is only written to the local log before the fixed reply.
                KLogUtil.get().e("mcu_log", ByteUtilPlus.getString(data))
                sendDatatoMCU(0x0CAC, ByteUtilPlus.get00Bytes(0))
            }
            0x0CAF -> {
                KLogUtil.get().e(TGA, "PhoneStatue CONTROL_PHONE_RING 0CAF" + ByteUtilPlus.getString(data))
                controlRing(data)
            }
            0x0CB0 -> {
                KLogUtil.get().e(TGA, " REPORT_ERROR_STATE 0CB0    " + ByteUtilPlus.getString(data))
                // The MCU confirmed the error report, so no repeat is pending any more.
                isNeedRepeatErrorState = false
                ByteUtilPlus.getInt(data[0])
            }
            else -> return
        }

    }

    //切换USB开关
    fun switchUSBAndroid(bytes: ByteArray) {
        // Only a value of 1 acts. It writes "1" to the sysfs node, blocks this thread for two
        // seconds, then writes "0". Each write is skipped if the node does not exist, and the
        // node's content is logged before each write.
        if (ByteUtilPlus.getInt(bytes[0])==1){
            KLogUtil.get().e(TGA, "收到0C98:/sys/class/leds/usbswitch-oe/brightness   "+ByteUtilPlus.getString(FileUtils2.getbytes("/sys/class/leds/usbswitch-oe/brightness")))
            val file1 = File("/sys/class/leds/usbswitch-oe/brightness")
            if (file1.exists()) {
                val fw1 = FileWriter(file1)
                fw1.write("1")
                fw1.flush()
                fw1.close()

            }
            Thread.sleep(2000)

            KLogUtil.get().e(TGA, "2秒后0C98:/sys/class/leds/usbswitch-oe/brightness   "+ByteUtilPlus.getString(FileUtils2.getbytes("/sys/class/leds/usbswitch-oe/brightness")))
            val file2 = File("/sys/class/leds/usbswitch-oe/brightness")
            if (file2.exists()) {
                val fw = FileWriter(file2)
                fw.write("0")
                fw.flush()
                fw.close()

            }

        }
    }

    //配置模块数据(主要用于配置射频功率校准)
    fun configureModulePowerTest(bytes: ByteArray): Int {
//        AT+QRFTESTMODE=1 进入射频校准模式
//        AT+QRFTESTMODE=0 退出射频校准模式
        var mCmd =
            arrayOf<String>("AT+QRFTESTMODE=", "")
        // Mode 1 builds "AT+QRFTESTMODE=1", and mode 0 builds "AT+QRFTESTMODE=0". The second array
        // slot is an optional extra command that only mode 1 with bytes[1] == 1 fills.
        var mode = ByteUtilPlus.getInt(bytes[0])
        if (mode==1){
            mCmd[0] += "1"
            if(ByteUtilPlus.getInt(bytes[1])==1){
                // Extra command layout: a two-byte length at bytes 2..3, then that many bytes of
                // text from byte 4.
                var strLen = ByteUtilPlus.getShort2Int(bytes,2)
                var dataByte = ByteUtilPlus.subBytes(bytes,4,strLen)
                mCmd[1] = ByteUtilPlus.getString(dataByte)
            }

        }else if(mode==0){
            mCmd[0] += "0"

        }
        mcuControlListen?.let {
            KLogUtil.get().e("GNSS", "setGPSMode\n ATCMD:" + mCmd[0])
            KLogUtil.get().e("GNSS", "setGPSMode ATCMD:" + mCmd[1])
            // 3232 is 0x0CA0, the same order code this command arrived under. The listener's Int
            // becomes the reply byte in OrderAgreement.
            return it.ATCMD(3232, mCmd)
        }
        return 0
    }

    //开启串口向MCU发送GNSS数据
    fun openSendGNSS(bytes: ByteArray) {
        // A new streaming thread starts only when none is running. If one is running, the new flag
        // value is just stored: false stops that loop within a second, true keeps it going.
        if (!isSendGNSS) {
            isSendGNSS = ByteUtilPlus.getBoolean(bytes[0])
            ThreadUtils.runOnSubThreads {
                while (isSendGNSS) {
                    // 3231 is 0x0C9F. The latest GNSS sentence from GpsUtil is pushed once per
                    // second for as long as the flag stays true.
                    sendDatatoMCU(3231,ByteUtilPlus.getBytes(GpsUtil.instance.lastGNSSStr))
                    Thread.sleep(1000)
                }
                isSendGNSS = false
            }
        }else{
            isSendGNSS = ByteUtilPlus.getBoolean(bytes[0])
        }
        // 3230 is 0x0C9E. The request is always acknowledged with 1, whether streaming started,
        // continued or stopped.
        sendDatatoMCU(3230,ByteUtilPlus.get1Bytes(1))//回复。

    }

    //WLAN模块ID获取一个byte长度+内容详细wlan mac字符串
    fun getWlanMAC() {
        KLogUtil.get().e("openwifi","getwlanmac ib ncy afreenebt")
        val wifiMAC = DeviceUtil.instance.getwifiMAC()
        // The buffer is one length byte plus the MAC characters. A 17-character MAC string gives
        // an 18-byte payload with 17 in byte 0.
        var devId = ByteUtilPlus.get00Bytes(wifiMAC.length+1)
        devId[0] = ByteUtilPlus.getByte(wifiMAC.length)
        devId =ByteUtilPlus.upbyte(devId,1,ByteUtilPlus.getBytes(wifiMAC))
        // 3236 is 0x0CA4, the code the request arrived under.
        sendDatatoMCU(3236,devId)
    }

    //控制MCU 串过 到PC
    fun dataPassthroughToPC(bytes: ByteArray) {
        // Marks production mode before forwarding. If basePerCommander is null, the bytes are
        // dropped and only logged.
        MyApp.WVisProduction = true
        MyApp.basePerCommander?.let { it.write(bytes) } ?: KLogUtil.get()
            .e("productiontest", "串口未开启")
    }

    //控制MCU 串过 到MCU
    fun dataPassthroughToMCU(bytes: ByteArray) {
        KLogUtil.get().e("productiontest", ByteUtilPlus.getHexString(bytes))
        // 3237 is 0x0CA5, the same code that carries PC-bound passthrough data in the other
        // direction.
        sendDatatoMCU(3237, bytes)
    }

    //设置GPS的工作模式
    fun setGPSMode(bytes: ByteArray):Int {
        // Each candidate array holds four AT commands in the same order: read the GNSS config
        // file, read NV item 6760, write item 6760, write the config file. The variants differ
        // only in the two written values.
        var mCmd: Array<String>
        //按模式选择写入模块的GNSS配置AT指令
        val mBeidou: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"00\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",07000000"
            )
        val mGPS: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"01\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",03000000"
            )
        val mBeidou2: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"00\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",23000000"
            )
        val mGPS2: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"00\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",01000000"
            )
        val mBeidou3: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"01\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",23000000"
            )
        var mCmd3: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"01\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",0F010000"
            )
         var mCmd4: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"01\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",07000000"
            )
        val mode = ByteUtilPlus.getInt(bytes[0])
        KLogUtil.get().e("GNSS", "setGPSMode:$mode")
        // Only modes 0, 2, 3, 4, 7, 12 and 13 are accepted. Any other mode returns 0 without
        // sending a command, and that 0 is sent to the MCU as the reply.
        when (mode) {
            0 -> mCmd = mGPS
            2 -> mCmd = mGPS2
            3->mCmd = mBeidou
            4 -> mCmd = mBeidou2
            7 -> mCmd = mBeidou3
            12 -> mCmd = mCmd4
            13 -> mCmd = mCmd3
            else -> return 0
        }
        mcuControlListen?.let {
            KLogUtil.get().e("GNSS", "setGPSMode ATCMD:" + mCmd[3])
            // 3229 is 0x0C9D. Only the last command is logged, but the whole array is handed to
            // the listener.
            return it.ATCMD(3229, mCmd)
        }
        return 0
    }

    //获取GPS的信息（设置GPS强度阈值,获取GPS卫星颗数）
    fun getGPSInfo(bytes: ByteArray) {
        val intensityThreshold = ByteUtilPlus.getInt(bytes[0])
        // The threshold makes GpsUtil count satellites above it in GPSNUM. The one-second sleep on
        // the caller's thread gives it time to count before the value is read.
        GpsUtil.instance.setgpsIntensity(intensityThreshold)
        Thread.sleep(1000)
        val GPSNUM = GpsUtil.instance.GPSNUM
        // The threshold is reset to -1 and the counter to 0, so later reads start clean.
        GpsUtil.instance.setgpsIntensity(-1)
        GpsUtil.instance.GPSNUM = 0
        // Reply: 18 bytes, with the satellite count in byte 0 and the rest left as filled by
        // get00Bytes. 3223 is 0x0C97.
        var devId = ByteUtilPlus.get00Bytes(18)
        devId[0] = ByteUtilPlus.getByte(GPSNUM)
        sendDatatoMCU(3223, devId)
    }

    //向MCU发送通知指令
    fun sendNotificationComToMcu() {
        // 3225 is 0x0C99, sent with a single byte of 1.
        sendDatatoMCU(3225, byteArrayOf(1))
    }

    //激活或检测授权
    fun activateOrQueryPermissions(bytes: ByteArray) {
        val type = ByteUtilPlus.getInt(bytes[0])
        if (type == 1) {
            // Type 1 reports (1, 0) at once, then starts authorization only if none is running, so
            // repeated requests do not start it twice.
            val ints = ByteUtilPlus.intsContact(1, 0)
            sendDatatoMCU(3226, ints)//已激活
            if (!MyApp.isdoAuthIng) {
                AuthTools.doAuth()
            }
        } else if (type == 2) {
            KLogUtil.get().e("AuthTool","hobotSDKWork checkLicense "+ MyApp.hobotSDKWork+"isdoAuthIng"+MyApp.isdoAuthIng)
            // Maps MyApp's SDK work status to the reply byte: 0 → 1 (activated), -1 → 0 (not
            // activated), anything else → 2 (in progress). Replies use 3226, which is 0x0C9A.
            val status = if (MyApp.hobotSDKWork==0) {
                1//已激活
            } else if(MyApp.hobotSDKWork==-1) {
                0//未激活
            }else{
                2//授权中
            }

            KLogUtil.get().e("AuthTool"," checkLicense 激活回复状态 status"+status)
            val ints = ByteUtilPlus.intsContact(2, status)
            sendDatatoMCU(3226, ints)
        }
    }

    //查询视频上传进度
    fun queryVideoProgress() {
        // After a re-upload, the next query restarts the 30-second timer from now, so each
        // re-upload gets its own full window.
        if (MyApp.isReUpload) {
            MyApp.isReUpload = false
            MyApp.startUploadTime = System.currentTimeMillis()
            KLogUtil.get().e("productiontest", "重新上传过，重计时")
        }
        // Reply layout, repeated for each camera: result byte, name-length byte, name bytes. It
        // expects keys 0 until size in both videoProductionMap and videoProductionResultMap,
        // because the !! lookups throw otherwise.
        var allData_xml = ByteArray(0)
        for (i in 0 until MyApp.videoProductionMap.size) {
            val result = MyApp.videoProductionResultMap[i]!!
            val filenamelen: Int = MyApp.videoProductionMap[i]!!
                .length
            val filenamsgbyte = ByteUtilPlus.get00Bytes(filenamelen)
            val bytes: ByteArray =
                ByteUtilPlus.getBytes(MyApp.videoProductionMap[i])
            KLogUtil.get()
                .e(
                    "productiontest",
                    "i:" + i + " result:" + result + " filenamelen:" + filenamelen + " filename" + MyApp.videoProductionMap[i]
                )
            val `data`: ByteArray = ByteUtilPlus.bytesContact(
                allData_xml,
                ByteUtilPlus.get1Bytes(result),
                ByteUtilPlus.get1Bytes(filenamelen),
                bytes
            )
            allData_xml = `data`

            if (result == 1) {
                // A camera still at result 1 when 30 seconds have passed since startUploadTime
                // triggers a re-upload. For example, with the upload started at t = 0, a query at
                // t = 31 s re-uploads, and the following query resets the timer.
                if (MyApp.startUploadTime!=-1L&&System.currentTimeMillis()-MyApp.startUploadTime>=30000){
                    MyApp.isReUpload = true
                    val s = MyApp.videoProductionPathMap!![MyApp.videoProductionMap[i]!!]
                    KLogUtil.get().e("productiontest", "超过30秒还未上传成功"+s)
                    mcuProductionTestListen?.let { it.ReUploadVideoUpload(s!!) }
                }
            }
        }
        // With no cameras registered, a fixed 8-byte default is sent instead of an empty payload.
        if (MyApp.videoProductionMap.size == 0) {
            allData_xml = ByteUtilPlus.intsContact(1, 0, 1, 0, 1, 0, 1, 0)
        }
        KLogUtil.get()
            .e("productiontest", Thread.currentThread().name+"测试程序4路摄像头进度查询 " + ByteUtilPlus.getHexString(allData_xml))
        // 3228 is 0x0C9C, the code the query arrived under.
        sendDatatoMCU(3228, allData_xml)
    }

    //设置视频上传
    fun setVideoUpload(bytes: ByteArray) {
        MyApp.isVideoTestIng = true
        var result = true
        // Without a production listener, the result stays true, so the MCU is told the upload was
        // set up.
        mcuProductionTestListen?.let {
            result = it.SetVideoUpload(bytes)
        }
        // 3227 is 0x0C9B, replying with the Boolean packed as one byte.
        sendDatatoMCU(3227, ByteUtilPlus.get1Bytes(ByteUtilPlus.getByte(result)))
    }

    //断开与gsm的连接
    fun disconnectTheGsm() {
        // 3107 is 0x0C23, answered with 1 and no other action.
        sendDatatoMCU(3107, byteArrayOf(1))
    }

    //断开与电源供电的链接
    fun disconnectThePowerSupply() {
        // 3106 is 0x0C22, answered with 1 and no other action.
        sendDatatoMCU(3106, byteArrayOf(1))
    }

    //解析MCU上报的事件数据并交给监听保存
    fun saveData(bytes: ByteArray) {
        // Both event codes stay -1 if the CCE payload cannot be parsed. The bean is still built
        // and handed to the listener in that case.
        var gsmEvent = -1
        var eventId = -1
        var cceInfo: CCEInfo? = null
        var isSome = true
        try {
            // bytes is the whole 0x0C2F payload, so the CCE data starts at offset 3 and its length
            // is read from bytes 1..2.
            val singledata = ByteUtilPlus.subBytes(
                bytes,
                3,
                ByteUtilPlus.getShort2Int(bytes, 1)
            )
            cceInfo = CCEInfo(singledata)
            KLogUtil.get().e("kkkkl_mcu_GPS_time", "GPRS:" + getcceString(cceInfo))
            gsmEvent = cceInfo.eventCode
        } catch (e: Exception) {
            isSome = false

        }

        if (isSome) {
            try {
                eventId = cceInfo!!.eventSmallCode
                val instructionData = cceInfo.InstructionData
            } catch (e: Exception) {
                KLogUtil.get().e("kkkkl_mcu_GPS_time", "null")
            }
        } else {
            KLogUtil.get().e("kkkkl_mcu_GPS_time", "null")

        }
        // The bean stores the whole payload, including the link and length header, and is stamped
        // with the local receive time, not the time inside the CCE data.
        val gpsBean = GpsBeanFromMCU()
        val currentTimeMillis = System.currentTimeMillis()
        gpsBean.setCreateData(Date(currentTimeMillis))
        gpsBean.setGpsData(bytes)
        gpsBean.setIsSend(false)
        gpsBean.setEventId(gsmEvent)
        gpsBean.setEventIdExt(eventId)
        mcuSaveEventListen?.onSaveEvent(gpsBean)
    }

    //需要重启GSM
    fun restartGSM() {
       // 3108 is 0x0C24, sent with a single byte of 1.
       sendDatatoMCU(3108, byteArrayOf(1))
    }

    //查询TCP/UDP连接
    fun queryTcpudpConnection() {
        var mcuDatTcpudp = ByteArray(0)

        //connectMode1成功2失败3连接中
        if (MyApp.socketUtilmap != null && MyApp.socketUtilmap.size != 0) {
            // Reply layout: a count byte, then two bytes per socket: ConnectMode and a state (1
            // connected, 3 connecting, 2 otherwise). Sockets appear in the map's value iteration
            // order.
            mcuDatTcpudp = ByteUtilPlus.bytesAdd(
                mcuDatTcpudp,
                ByteUtilPlus.getByte(MyApp.socketUtilmap.size)
            )
            for (socketUtil in MyApp.socketUtilmap.values){

                mcuDatTcpudp = ByteUtilPlus.bytesContact(
                    mcuDatTcpudp,
                    ByteUtilPlus.get1Bytes(socketUtil.ConnectMode)
                )
                // isConnect is checked before isCOnnectIng, so a socket that reports both is sent
                // as connected.
                if (socketUtil.isConnect) {
                    mcuDatTcpudp = ByteUtilPlus.bytesContact(
                        mcuDatTcpudp,
                        ByteUtilPlus.get1Bytes(1)
                    )
                } else if (socketUtil.isCOnnectIng) {
                    mcuDatTcpudp = ByteUtilPlus.bytesContact(
                        mcuDatTcpudp,
                        ByteUtilPlus.get1Bytes(3)
                    )
                } else {
                    mcuDatTcpudp = ByteUtilPlus.bytesContact(
                        mcuDatTcpudp,
                        ByteUtilPlus.get1Bytes(2)
                    )
                }
            }
            sendDatatoMCU(3118, mcuDatTcpudp)
        } else {
            // Without any sockets, a fixed default is sent in place of a count of zero. 3118 is
            // 0x0C2E.
            val ints = ByteUtilPlus.intsContact(2, 1, 2, 1, 2)
            sendDatatoMCU(3118, ints)
        }
    }

  // Reports network, GSM and Wi-Fi state to the MCU (command 3132)
  fun getNetwork(){
    try {
      // First byte: net status 0 → 2, statuses 1–3 → 1, any other → 0.
      var netkong= byteArrayOf(ByteUtilPlus.getByte(when(DeviceUtil.instance.getNetStatus()){
        0->2
        1,2,3->1
        else->0
      }))
      // The payload is 1 + 53 + 212 + 82 = 348 bytes: net byte, GSM block, Wi-Fi block, and a
      // zero-filled SD block. Every field is written at a fixed offset inside its block.
      var gsmbs=ByteUtilPlus.get00Bytes(53)
      var wifibs=ByteUtilPlus.get00Bytes(212)
      var sdcardbs=ByteUtilPlus.get00Bytes(82)
      var gsmstate= DeviceUtil.instance.getGSMNetworkState()
      // GSM byte 0 groups the GSM state: 0 stays 0, 1–3 become 1, anything else 2. The raw state
      // value is also stored at byte 34.
      when(gsmstate){
        0-> gsmbs[0]=0
        in 1..3->gsmbs[0]=1
        else->gsmbs[0]=2
      }
      // Byte 1 becomes 1 only when an IMSI string is available.
      if(DeviceUtil.instance.getIMSI()!="")
        gsmbs[1]=1
      // SIM number goes in bytes 2..17, IMSI in 18..33, signal in 35 and IMEI in 36..51, each as a
      // 16-byte field.
      gsmbs=ByteUtilPlus.upbyte(gsmbs,2, ByteUtilPlus.getBytes(DeviceUtil.instance.getSimNo(),16))
      gsmbs=ByteUtilPlus.upbyte(gsmbs,18, ByteUtilPlus.getBytes(DeviceUtil.instance.getIMSI(),16))
      gsmbs[34]=ByteUtilPlus.getByte(gsmstate)
      // signal is capped at 31
      var signaltemp=GSMUtil.getgsmSignal(mContext)
      gsmbs[35]=ByteUtilPlus.getByte((if(signaltemp>31) 31 else signaltemp))
      gsmbs=ByteUtilPlus.upbyte(gsmbs,36, ByteUtilPlus.getBytes(DeviceUtil.instance.getIMEI(mContext),16))

      // Byte 52 is the socket state: 0 with no sockets, 2 if the checked socket is connected, 3 if
      // not.
      if(MyApp.socketUtilmap==null||MyApp.socketUtilmap.size==0)
      {
        gsmbs[52]=0
      }else{
        // only the first socket is checked
        for(v in MyApp.socketUtilmap.values) {
          if(v.isConnect)
            gsmbs[52]=2
          else     gsmbs[52]=3
          break
        }

      }





      // Wi-Fi byte 0 holds the Wi-Fi state and byte 1 the mode: 0 when the hotspot is on, 1 for
      // station mode.
      wifibs[0] = ByteUtilPlus.getByte(DeviceUtil.instance.getwifistate())

      if(ApManager.isApOn(mContext))
      {
        wifibs[1]=0
        var wificongig= ApManager.getAPWIFI(mContext)
        if(wificongig!=null){
          // The SSID is written from offset 2 as big-endian Unicode. The strength byte sits at
          // 130, so the SSID region is 128 bytes.
          wifibs=ByteUtilPlus.upbyte(wifibs,2, StringUtil.UnicodeString2BigBytes(wificongig.SSID))
          var ip= ApManager.getHotspotLocalIpAddress(mContext.applicationContext as Application)
          if(ip!=null){
            // In hotspot mode only the SSID and the hotspot's local IP are filled; strength, mask,
            // gateway and DNS stay zero.
            wifibs=ByteUtilPlus.upbyte(wifibs,131, StringUtil.wifiiptobyte(ip))
          }
        }
      }else{
        wifibs[1]=1
        var wifiinfo= DeviceUtil.instance.getwifi()

        if(wifiinfo!=null){
          // maps rssi -100..-50 to 0..100
          var value = 0
          // For example, -70 dBm gives (-70 + 100) × 2 = 60. The second condition can only match
          // values below -100, since the first branch already took -100..-50.
          if (wifiinfo!!.getRssi() >= -100 && wifiinfo!!.getRssi() <= -50) {
            value = (wifiinfo!!.getRssi() + 100) * 2
          } else if(wifiinfo!!.getRssi() <= -50){
            value = 0
          } else {
            value = 100
          }


          KLogUtil.get().e("kkkkl_mcu_order", "CC:c3c wifi.ssid:"+wifiinfo!!.getSSID()+  " wifi.rssi:"+wifiinfo!!.getRssi()+"  计算后："+value)


          wifibs=ByteUtilPlus.upbyte(wifibs,2, StringUtil.UnicodeString2BigBytes(wifiinfo!!.getSSID()))
          wifibs[130]=ByteUtilPlus.getByte(value)
          var temp=wifiinfo!!.getMacAddress()
          var temp2= DeviceUtil.instance.getdhcpinfo()
          // IP fields are 15 bytes each, at 131, 152 (mask), 167 (gateway), 182 (DNS 1) and 197
          // (DNS 2). 197 + 15 ends the block at 212.
          if(temp2!=null){
            wifibs=ByteUtilPlus.upbyte(wifibs,131, StringUtil.wifiiptobyte(temp2!!.ipAddress))
            wifibs=ByteUtilPlus.upbyte(wifibs,152, StringUtil.wifiiptobyte(DeviceUtil.instance.newMask))
            wifibs=ByteUtilPlus.upbyte(wifibs,167, StringUtil.wifiiptobyte(temp2!!.gateway))
            wifibs=ByteUtilPlus.upbyte(wifibs,182, StringUtil.wifiiptobyte(temp2!!.dns1))
            wifibs=ByteUtilPlus.upbyte(wifibs,197, StringUtil.wifiiptobyte(temp2!!.dns2))
          }
        }else{
          KLogUtil.get().e("kkkkl_mcu_order", "CC:c3c wifi 为null")


        }

      }


      // The MAC is written at offset 146, in the gap between the IP field and the mask at 152. It
      // is applied at assembly time for both hotspot and station mode. 3132 is 0x0C3C.
      var type=ByteUtilPlus.bytesContact(netkong,gsmbs,ByteUtilPlus.upbyte(wifibs,146, StringUtil.Mac2Byte(DeviceUtil.instance.getwifiMAC())),sdcardbs)
      sendDatatoMCU(3132,type)
    }catch (e:Exception){
      // Any exception while collecting data is only logged, so the MCU gets no 0x0C3C reply for
      // that request.
      KLogUtil.get().e("getNetwork",e.toString())
    }

  }

  fun getUpdataFileLsit(){
    // Each call creates a new dedicated single-thread context for the search. doSleep cancels the
    // job through jobUpdataFileLsit.
    jobUpdataFileLsit=GlobalScope.launch(newSingleThreadContext("44444")) {
      var starttime=System.currentTimeMillis()
      KLogUtil.get().e("Updata","开始搜索升级文件")
      // searchKeyWord fills filemap with name → path entries matching the device model and ".zip".
      // The same map is later read by selectUpdataFile.
      FileUtils2.searchKeyWord(mContext,filemap,Parameter.DeviceModel,".zip")
      KLogUtil.get().e("Updata","searchKeyWord:"+(System.currentTimeMillis()-starttime)+"ms   size:"+filemap.size)
      if( filemap.size>0)
      {
        for(k in filemap.keys){
          KLogUtil.get().e("Updata","key"+k+"   path"+filemap[k])
        }
        // names longer than 64 characters are skipped
        var beans= ByteArray(0)
        var count=0
        // count only counts the names actually packed, so the leading count byte always matches
        // the entries that follow.
        for(i in filemap.keys){
          if(i.length<=64){
            count++
          beans=ByteUtilPlus.bytesContact(beans,ByteUtilPlus.get1Bytes(i.length), ByteUtilPlus.getBytes(i))
          }
        }

        // Reply: a count byte, then each name as a length byte plus the name bytes. With no
        // matches, only a zero count is sent. 3133 is 0x0C3D.
        val temp =ByteUtilPlus.bytesContact(ByteUtilPlus.get1Bytes(count),beans)
        sendDatatoMCU(3133,temp)

      }else{

        var temp =ByteUtilPlus.get1Bytes(0)
        sendDatatoMCU(3133,temp)
      }

    }
  }

  fun selectUpdataFile(filename:String){

    // Runs on its own thread context. The reply is 3134 (0x0C3E): a status byte followed by a
    // two-byte big-endian wait time.
    jobSelectUpdateFile=GlobalScope.launch(newSingleThreadContext("55555")) {
      var file= File(filemap[filename])

      // Earlier update state is cleared before the new file is checked, so flags from a previous
      // attempt cannot carry over.
      updataSP.cleatAllByFinish()


      var flag=true
      var temp=ByteArray(0)
      // Status codes set below: 0 continue, 5 Android update not allowed, 1 nothing to update, 2
      // file check failed.
      if(FileUtils2.checkfile(updataSP,file) ){
        KLogUtil.get().e("Updata","M5D SUCCESS")
        temp= ByteUtilPlus.get1Bytes(0)
        // checkAndroidVersion 0 marks Android for update, 2 forbids it, and any other value leaves
        // the Android flag unset.
        var checkandroid=UpdataFileUtils.checkAndroidVersion()
        if(checkandroid==0){
          updataSP.putBoolean(updataSP.IS_UP_ANDROID,true)
          KLogUtil.get().e("Updata","需要升级安卓")
        }else if(checkandroid==2){
          KLogUtil.get().e("Updata","定制要求不允许升级的")
          temp= ByteUtilPlus.get1Bytes(5)
          flag=false
        }
        // The MCU flag is decided from the application version list read from EEP storage,
        // separately from the Android check.
        var versionlist=Parameter.eep2DBHelper.getStringFrom(EEP2ID.EEP2_SYS_APP_VER.getValue())
        if(UpdataFileUtils.checkMCUVersion(versionlist)){
          updataSP.putBoolean(updataSP.IS_UP_MCU,true)
          KLogUtil.get().e("Updata","需要升级MCU")
        }
        KLogUtil.get().e("Updata","是否不同版本能升级android:"+updataSP.getBoolean(updataSP.IS_UP_ANDROID)+"   mcu:"+updataSP.getBoolean(updataSP.IS_UP_MCU))
        // If neither Android nor MCU needs an update (and no earlier refusal happened), the reply
        // becomes status 1 and nothing is started.
        if(flag&&!updataSP.getBoolean(updataSP.IS_UP_ANDROID)&&!updataSP.getBoolean(updataSP.IS_UP_MCU))
        {
          flag=false
          temp= ByteUtilPlus.get1Bytes(1)
        }


      }else{
        KLogUtil.get().e("Updata","M5D ERROR")
        temp= ByteUtilPlus.get1Bytes(2)
        flag=false
      }
      // The wait time is 600 only when an update will start; on any refusal it is 0 and the update
      // preferences are cleared.
      var time=0;
      if(!flag)
      {
        updataSP.cleatAll()
      }else{
        time=600
      }

      var temp1= ByteUtilPlus.bytesContact(temp,ByteUtilPlus.get2lenBigEnd(time))

      sendDatatoMCU(3134,temp1)
      // The 200 ms pause lets the 0x0C3E reply go out before the first update command.
      delay(200)
      if(flag){
        KLogUtil.get().e("Updata",UpdataFileUtils.getVersion(updataSP.getString(updataSP.FILE_MCU_NAME)))
        // When both targets need updating, the MCU goes first through the 0x0C35 allow request.
        // The Android update is started here only when the MCU needs none.
        if(updataSP.getBoolean(updataSP.IS_UP_MCU))
        {
          var filemcu= File(updataSP.getString(updataSP.FILE_PATH)+File.separator+updataSP.getString(updataSP.FILE_MCU_NAME))
          checkallowUpdataMcu(UpdataFileUtils.getVersion(updataSP.getString(updataSP.FILE_MCU_NAME)),filemcu.length())
        }
        else
          UpdataAndroid.startUpdataAndroid(MyApp.getAppContext())

      }
    }
  }

  /**
   * 3130 is 0x0C3A, carrying the event ID as two bytes.
   */
  fun reportVideoAlarm(eventID:Int){
    var temp=ByteUtilPlus.get2len(eventID)
    sendDatatoMCU(3130,temp)
  }
  // sends the notice with a 32-byte zero payload
  fun mdvrNoticeMcu(cmd:Byte){
    var tempbyte=ByteUtilPlus.get00Bytes(32)
    mdvrNoticeMcu(cmd,tempbyte)
  }

// Handlers that build and send MCU replies for media, FTP, date, ring, LED, key,
// version and GPS log commands.
   fun mdvrNoticeMcu(b:Byte, res:ByteArray){
    val bytess = ByteUtilPlus.bytesContact(byteArrayOf(b), res)
    sendDatatoMCU(0x0C42, bytess)
  }
   /**
    * Sends 0x0C43 with the type byte followed by 32 zero bytes, the same shape as mdvrNoticeMcu.
    */
   fun getInformation(b:Byte){
    val bub:ByteArray = ByteUtilPlus.get00Bytes(32)
    return getInformation(b, bub)
  }
    fun getInformation(b:Byte, res:ByteArray){

    val bytess = ByteUtilPlus.bytesContact(byteArrayOf(b), res)
    sendDatatoMCU(0x0C43, bytess)
  }
   /**
    * Reply: the channel count, then one Boolean byte per channel 0..MAX_NUM-1, false for channels
    * missing from cameraStatemap. With MAX_NUM 4 the reply is 5 bytes.
    */
   fun getCameraAccess(){
    val cameraStatemap = MyApp.cameraStatemap
    var bytes:ByteArray = byteArrayOf(getByte(MAX_NUM))
    for (i in 0..MAX_NUM-1) {
      if (cameraStatemap.containsKey(i)){
        bytes = bytesAdd(bytes, getByte(cameraStatemap[i]!!))
      }else{
        bytes = bytesAdd(bytes, getByte(false))
      }
    }

    sendDatatoMCU(0x0C44, bytes)
  }

   fun mdvrSendFTP( data:ByteArray){
    // 4	DWORD	Channel
    val channel = get4Long(data, (0))
    // 64	CHAR	FileName
    val fileName: String = getString(subBytes(data, (4), (64)))
    // The name must be a single path element; anything else is refused with FAILURE before any
    // field is read or anything is written.
    if (!isPlainFileName(fileName)) {
      sendDatatoMCU(0x0C46, byteArrayOf(FAILURE))
      return
    }
    // 2	WORD	SumNumber
    val SumNumber = getShort2Int(data, (4 + 64 ))
    // 2	WORD	NowNumber
    val NowNumber = getShort2Int(data, (4 + 64 + 2 ))
    // 4	DWORD	PartDataLenth
    val PartDataLenth = get4Long(data, ( 4 + 64 + 2 +2))
    // 2	WORD	CheckDataLen
    val CheckDataLen = getShort2Int(data, (4 + 64 + 2 +2 + 4 ))
    // n	CHAR	CheckData
    val CheckData = subBytes(data, (4 + 64 + 2 + 2 + 4 + 2), (CheckDataLen))
    // Each successful chunk write is acknowledged right away. The upload starts only after the
    // chunk numbered SumNumber - 1: with 5 chunks numbered 0..4, chunk 4 triggers it.
    if (FileUtils2.writebytestoFile(mContext,fileName, channel, PartDataLenth, CheckData)) {
      sendDatatoMCU(0x0C46, byteArrayOf(SUCCESS))
      if (SumNumber==(NowNumber+1)){
        // An empty path from checkfile marks the file with send state 1 instead of starting an
        // upload.
        val fileFullPath = FileUtils2.checkfile(mContext,fileName, channel)
        if (fileFullPath == ""){
          FTPUtil.getInstance().getFileSendState().put(fileName, 1)
        }else{
          FTPUtil.getInstance().ftpUpload(fileFullPath)
        }
      }
    } else
      sendDatatoMCU(0x0C46, byteArrayOf(FAILURE))

    // A first chunk (NowNumber 0), or a name without a recorded state, sets state 3. Later chunks
    // of a known file keep whatever state is already stored.
    if (NowNumber != 0 && FTPUtil.getInstance().getFileSendState().containsKey(fileName)){
      // do nothing
    }else{
      FTPUtil.getInstance().getFileSendState().put(fileName, 3)
    }
  }

  /**
   * For example, "log.txt" passes, while "a/b", "..\x" and "." are rejected. The File(name).name
   * comparison catches any other form that File would split into a parent and a name.
   */
  private fun isPlainFileName(name: String): Boolean {
    return name != "." && name != ".." && name.indexOf('/') < 0 &&
      name.indexOf('\\') < 0 && File(name).name == name
  }

  fun querySendFTPProgress(filename:String){
    // Names without a recorded state report progress 1.
    var progress: Byte = 1
    FTPUtil.getInstance().getFileSendState().let {
      if (it.containsKey(filename)){
        progress = getByte(FTPUtil.getInstance().getFileSendState().get(filename)!!)
      }
    }
    sendDatatoMCU(0x0C47, byteArrayOf(progress))
  }

   fun setSystemdate(data:ByteArray){
    // data[1] is the year offset from 2000, followed by month, day, hour, minute and second. The
    // format "%04d%02d%02d.%02d%02d%02d" gives a 15-character string with a dot between date and
    // time.
    val y = (2000+getInt(data[1]))
    val m = getInt(data[2])
    val d = getInt(data[3])
    val H = getInt(data[4])
    val M = getInt(data[5])
    val S = getInt(data[6])
    val da = String.format("%04d%02d%02d.%02d%02d%02d", y,m,d,H,M,S)
    // The reply echoes sub-command 0 followed by SUCCESS or FAILURE, depending on whether DateUtil
    // accepted the time.
    val isOk = DateUtil.instance.setSystemDate(da)
    if (isOk){
      sendDatatoMCU(0x0C48, byteArrayOf(0x00.toByte(),SUCCESS))
    }else{
      sendDatatoMCU(0x0C48, byteArrayOf(0x00.toByte(),FAILURE))
    }
  }
   fun getSystemdate(){
    val sdf =  SimpleDateFormat("yyyyMMddHHmmss")
    val da2 = Date(System.currentTimeMillis())
    val format = sdf.format(da2)
    // Reply layout: 0x01, then year minus 2000, month, day, hour, minute, second, one byte each,
    // read from the local-time "yyyyMMddHHmmss" string by fixed substring positions.
    var bytes:ByteArray = byteArrayOf(0x01.toByte())
    bytes = bytesAdd(bytes, getByte(format.substring(0..3).toInt()-2000))
      bytes = bytesAdd(bytes, getByte(format.substring(4..5).toInt()))
      bytes = bytesAdd(bytes, getByte(format.substring(6..7).toInt()))
      bytes = bytesAdd(bytes, getByte(format.substring(8..9).toInt()))
      bytes = bytesAdd(bytes, getByte(format.substring(10..11).toInt()))
      bytes = bytesAdd(bytes, getByte(format.substring(12).toInt()))
    sendDatatoMCU(0x0C48, bytes)
  }
   /**
    * The first byte turns ringing on or off through the listener. The ack is 1 unless reading the
    * byte throws, in which case it is 0.
    */
   fun controlRing(data: ByteArray){
    try {
      if (getBoolean(data.get(0)))
        mcuControlListen?.controlRing(true)
      else
        mcuControlListen?.controlRing(false)

      sendDatatoMCU(0x0CAF, get1Bytes(1))
    }catch (e:Exception){
      KLogUtil.get().e(TGA, "CONTROL_PHONE_RING 0CAF"+ e.toString())
      sendDatatoMCU(0x0CAF, get1Bytes(0))
    }
  }


   fun controlLED(data: ByteArray) {
    try {
      // Entries are 10 bytes each: type, brightness, 4-byte on-time, 4-byte duration. A trailing
      // partial entry is ignored, because n is the integer quotient.
      var n:Int = data.size.div(10)
      for (j in 0 until n) {
        val led_type = getInt(data.get(0 + j * 10))
        val brightness = getInt(data.get(1 + j * 10))
        // Both times are scaled by 10 to milliseconds. For example, an on-time field of 50 gives a
        // 500 ms period, and a duration field of 300 gives 3000 ms.
        val ontime2 = get4Long(data, (2 + j * 10)) * 10
        val frequency = 10 * get4Long(data, (6 + j * 10))
        // brightness is a percentage of the period. With a 500 ms period and brightness 40,
        // offTime is 200, so the LED is on for 200 ms and then off for 300 ms.
        val offTime = ontime2 * brightness / 100

        // Only types 0 and 1 are valid. An invalid type stops the loop with FAILURE, and entries
        // already applied earlier in the same frame stay in effect.
        if (led_type > 1 || led_type < 0) {
          sendDatatoMCU(0x0C49, byteArrayOf(FAILURE))
          return
        }

        // The running pattern for this type is cancelled first, so every entry replaces the
        // previous pattern, even when it only switches the LED off.
        if (ledmap.containsKey(led_type)) {
          try{
            if(ledmap[led_type]!=null)
              ledmap[led_type]!!.cancel()
          }catch (e:Exception){
            KLogUtil.get().e(TGA, e.toString())
          }
        }
        if (brightness > 0){
          // A duration of 0 runs a single on/off cycle and then stops.
          if (frequency==0.toLong()) {
            // single on/off cycle
            val ledjob = GlobalScope.launch(Dispatchers.IO) {
              LEDTool.instance.controlLED(led_type, true)
              delay(offTime)
              LEDTool.instance.controlLED(led_type, false)
              delay(ontime2 - offTime)
            }
            ledmap.put(led_type, ledjob)
          }else{
            // repeated on/off cycles for the given duration
            val ledjob = GlobalScope.launch(Dispatchers.IO) {
              // The pattern repeats until the duration has passed. Because the deadline is checked
              // only at the start of each cycle, the last cycle may run past it by up to one
              // period.
              val end = System.currentTimeMillis() + frequency
              while (isActive && System.currentTimeMillis() < end) {
                LEDTool.instance.controlLED(led_type, true)
                delay(offTime)
                LEDTool.instance.controlLED(led_type, false)
                delay(ontime2 - offTime)
              }
            }
            ledmap.put(led_type, ledjob)
          }
        }else{
          // Brightness 0 or below switches the LED off right away, without starting a job.
          LEDTool.instance.controlLED(led_type, false)
        }
      }

      // SUCCESS is sent once for the whole frame, after every entry is applied. Any exception
      // while parsing or launching replies FAILURE instead.
      sendDatatoMCU(0x0C49, byteArrayOf(SUCCESS))
    }catch (e:Exception){
      sendDatatoMCU(0x0C49, byteArrayOf(FAILURE))
    }
  }


  // Reads the key entries and acknowledges them to the MCU
   fun inputKey(data: ByteArray){
    try {
      // Entries are 6 bytes each, with the key code and state in the first two bytes. The reply is
      // SUCCESS unless reading the entries throws.
      var n:Int = data.size.div(6)
      for (j in 0 until n) {
        val key = getInt(data.get(j * 6 + 0))
        val state = getInt(data.get(j * 6 + 1))
      }
    }catch (e: Exception){
      sendDatatoMCU(0x0C52, byteArrayOf(FAILURE))
      return
    }
    sendDatatoMCU(0x0C52, byteArrayOf(SUCCESS))
  }

  //读取硬件和系统版本号
   fun readVersionInformation() {
    // If a stored system version exists, its own byte encoding is sent; otherwise the reply is
    // built from local sources.
    val systemHisiVersion = MyApp.systemHisiVersion
    if (systemHisiVersion != null){
      KLogUtil.get().e(TGA, "hehedatest " + systemHisiVersion.toString())
        val bytes = systemHisiVersion.toBytes()
        sendDatatoMCU(0x0C53, bytes)
    }else{
      val webVersion = WebSeeting.getWebVersion()
      val dataUtcVersion = Build.ID
      var system = ""
      // The kernel field is everything after the first '_' in Build.ID; without an underscore it
      // stays empty.
      if(dataUtcVersion.indexOf("_")>=0)
        system = dataUtcVersion.substring(dataUtcVersion.indexOf("_")+1).toString()
      val app = Parameter.DeviceModel+"-"+CommonUtil.getMetadataString(mContext)
      KLogUtil.get().e(TGA, "hehedatest readVersionInformation  app:"+app +"   web:"+webVersion + "  kernel:"+system)

      // Five 64-byte fields in order: zeros, kernel string, zeros, "model-metadata" app string,
      // web version, giving a 320-byte reply.
      val bytes = bytesContact(
        get00Bytes(64), getBytes(system, 64),
        get00Bytes(64), getBytes(app, 64),
        getBytes(webVersion, 64)
      )
      sendDatatoMCU(0x0C53, bytes)
    }
  }

  fun saveGPSLOG(data: ByteArray) {
      val gpsLogInfo = GPSLogInfo(data)


      KLogUtil.get().e(TGA, "SEND_GPSLOG_MDVR,存GPSLOG：" + gpsLogInfo.toCsvString())

      // Every record is buffered first. Records arriving within one second of the last export are
      // kept and go out with the next export.
      gpsLogList.add(gpsLogInfo.toCsvString())

      if (System.currentTimeMillis() - lastSendGpsTime < 1000) return

      lastSendGpsTime = System.currentTimeMillis()

      // The first export creates the CSV helper and deletes existing CSV files once. Later exports
      // reuse the same helper and only refresh its IMEI.
      if (csvUtil == null) {
          csvUtil = CSVUtil(Parameter.IMEI, mContext)
          csvUtil!!.deleteCsvFiles()
      }

      csvUtil?.imei = Parameter.IMEI

      // The export is named by the GPS time of the newest record. The helper's return value is
      // sent back under 0x0C56, and the buffer is cleared after sending.
      var gpsLog00001: ByteArray = getBytes(csvUtil!!.exportGpsLog2Csv(gpsLogList, gpsLogInfo.gpsTime))
      sendDatatoMCU(0x0C56, gpsLog00001)
      gpsLogList.clear()
  }

    /**
     * 发送短信到MCU
     */
    fun sendSMSToMCU(number: String, sms: String) {
        // Text with only ASCII characters goes as one byte per character; anything else as
        // two-byte Unicode. Exceptions are printed and no frame is queued.
        try {
            if (StringUtil.checkAcsiiEx(sms)) {   //检查是否包含ACSII以外的字符
                sendSMSToMCU(number, SMS_TYPE_ACSII, sms)
            } else {      //发Unicode短信
                sendSMSToMCU(number, SMS_TYPE_UNICODE, sms)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 查询MDVR硬件状态
     */
    fun queryMdvrHardwareStatus(data: ByteArray) {
        // Only a first byte of 1 is answered; other queries get no reply.
        val isSD = ByteUtilPlus.getInt(data[0])
        if (isSD == 1) {
            KLogUtil.get().e(TGA, "QUERY_MDVR_HARDWARE_STATUS:" + "读取SD状态")
            val SDCardPath = FileUtils2.getStoragePath(mContext, true)
            if (SDCardPath != null) {
                KLogUtil.get().e(TGA, "SDCardPath" + SDCardPath)
            } else {
                KLogUtil.get().e(TGA, "SDCardPath null")
            }
            var state = 0
            // The card counts as present only when the path exists and does not contain the text
            // "null". The reply is (1, state), with state 1 for present and 0 for absent.
            if (SDCardPath != null && SDCardPath.indexOf("null") < 0 && SDCardPath != "null") {
                state = 1
                KLogUtil.get().e(TGA, "SD已插入")
            } else {
                KLogUtil.get().e(TGA, "SD未插入")
            }
            val result = ByteUtilPlus.intsContact(1, state)
            sendDatatoMCU(0x0C57, result)
        }
    }




    /**
     * 更新摄像头参数
     */
    fun mcuUpdataCameraParameter(eepcameraMap: Map<Int, ByteArray>) {
        // Each map entry is written as a key byte followed by its value bytes, in map iteration
        // order, and sent as a single 0x0C51 frame.
        var results = ByteArray(0)
        for (entry in eepcameraMap.entries) {
            results = ByteUtilPlus.bytesContact(results, ByteUtilPlus.get1Bytes(entry.key), entry.value)
        }
        sendDatatoMCU(0x0C51, results)

    }







    /**
     *
     * 盘点MCU更新软件
     */
    fun checkallowUpdataMcu(mcuVersion: String, filesize: Long) {
        // Payload: version as a 32-byte field plus the file size as 4 bytes. The MCU's decision
        // comes back as 0x0C35 and reaches allowResults.
        val filedata = ByteUtilPlus.bytesAdd(ByteUtilPlus.getBytes(mcuVersion, 32), ByteUtilPlus.get4Bytes(filesize))
        sendDatatoMCU(0x0C35, filedata)
    }


    /**
     * 读取升级文件并分包，然后发送MCU
     */
    @Synchronized
    fun sendUpdataMcuFile(filestr: String) {
        // Returns at once while a transfer is in progress; only a 0x0C37 reply ends a transfer.
        // @Synchronized keeps two callers from both passing this check.
        if (!sendUpdataFileOver) return
        UpdataFileDataList.clear()
        crc = 0
        sendUpdataFileOver = false
        // The whole file is split into chunks before anything is sent, so UpdataFileDataList holds
        // the complete transfer. The shared buffer and the CRC are only touched on this new
        // thread.
        jobUpdataMcuFile = GlobalScope.launch(newSingleThreadContext("8888888")) {
            val file = File(filestr)
            val raf = RandomAccessFile(file, "r")
            try {
            var current: Long = 0
            var len = 0
            len = raf.read(buffer)
            while (len != -1) {

                // Chunk header: 4-byte file offset plus a 2-byte big-endian data length. A
                // 2500-byte file gives chunks at offsets 0 (1024 bytes), 1024 (1024) and 2048
                // (452).
                var filedata = ByteUtilPlus.bytesAdd(ByteUtilPlus.get4Bytes(current),ByteUtilPlus.get2lenBigEnd(len))  //bigendian

                // Only the bytes actually read go into the chunk and the CRC, so a short last read
                // does not carry stale buffer contents from the previous chunk.
                if (len == buffersize){
                    filedata=ByteUtilPlus.bytesAdd(filedata,buffer)
                    crc=CRC16Tool.CRC_checksum(crc,buffer)
                }  else{
                    filedata=ByteUtilPlus.bytesAdd(filedata,ByteUtilPlus.subBytes(buffer,0,len))
                    crc=CRC16Tool.CRC_checksum(crc,ByteUtilPlus.subBytes(buffer,0,len))
                }
                UpdataFileDataList.add(filedata)
                current += len
                len = raf.read(buffer)
            }
            } finally {
                raf.close()
            }
            KLogUtil.get().e(TGA, "Updata  sendUpdataMcuFile:" + UpdataFileDataList.size)
            // Sends the first chunk, then starts the watchdog that resends or drops chunks when
            // the MCU stays silent.
            sendUpdataFIle();
            sendUpdataFileRe();
        }
    }



    /**
     * 核对MCU升级文件，发送发MCU
     */
    fun sendcheckUpdataMcuFile(crc:Int) {
            // The in-progress flag and the IMEI are persisted with syncNow before the CRC goes
            // out, so the stored state is already on disk when the MCU starts checking.
            updataSP.putString(updataSP.IMEI, Parameter.IMEI)
            updataSP.putBoolean(updataSP.IS_UP_MCU_Ing, true)
            updataSP.syncNow()
            KLogUtil.get().e("Updata", "sendcheckUpdataMcuFile IS_UP_MCU_Ing:" + updataSP.getBoolean(updataSP.IS_UP_MCU_Ing) + " imei :" + updataSP.getString(updataSP.IMEI))
            // The CRC is sent as two bytes under 0x0C37. The MCU's verdict comes back under the
            // same code and ends the transfer.
            val crcbyte = ByteUtilPlus.get2len(crc)
            sendDatatoMCU(0x0C37, crcbyte)
    }



    /**
     * 开始升级MCU
     */
    fun startUpgradeMCU() {
        KLogUtil.get().e("Updata", "startUpgradeMCU IS_UP_MCU_Ing:" + updataSP.getBoolean(updataSP.IS_UP_MCU_Ing))
        // A stored cancel request turns this into a 0x0C38 stop command and clears the update
        // preferences; otherwise 0x0C38 with 1 starts the upgrade.
        if (updataSP.getBoolean(updataSP.IS_CANCEL_Updata)) {
            //终端获取到取消升级消息，退出升级
            stopUpgradeMCU()   //发送取消升级到mcu
            updataSP.cleatAll()
        } else {
            sendDatatoMCU(0x0C38, byteArrayOf(1))
        }
    }

    /**
     * 停止升级MCU
     */
    fun stopUpgradeMCU() {
        // 0x0C38 with 2 tells the MCU to cancel the upgrade.
        sendDatatoMCU(0x0C38, byteArrayOf(2))
    }



    /**
     * Status codes used by the 0x0C2F handler: 1 accepted, 2 no connected link, 3 too large, 4
     * error.
     */
    fun send0C2Fstate(results: Byte) {
        sendDatatoMCU(0x0C2F, byteArrayOf(results))
    }

    /**
     * 发送0C30 连接状态到Mcu
     */
    fun send0C30State(linkNo:Int) {
        // Link numbers outside GPRSState are answered with 2, the same value as a failed send.
        if (GPRSState.size > linkNo) {
            sendDatatoMCU(0x0C30, byteArrayOf(GPRSState[linkNo]))
        } else {
            sendDatatoMCU(0x0C30, byteArrayOf(2))
        }
    }



    /**
     * 发送GPRS字符串数据到MCU
     */
    @Throws(CloneNotSupportedException::class)
    fun sendGPRStoMCU(linkNO: Int, strorder: String) {
        // The string is converted to bytes and forwarded through the same framing and splitting as
        // raw data.
        sendGPRStoMCU(linkNO, ByteUtilPlus.getBytes(strorder))
    }



    /**
     * 发送GPRS数据到MCU
     */
    @Throws(CloneNotSupportedException::class)
    fun sendGPRStoMCU(linkNO: Int, byteArray: ByteArray) {
        // Every frame starts with the link number byte and a two-byte big-endian length, followed
        // by at most 1460 data bytes.
        var linkno = ByteUtilPlus.getByte(linkNO)
        var sends=byteArrayOf(linkno)
        var date=byteArray
        // Up to 1460 bytes are sent as a single 0x0C31 frame. The CRC below is computed over all
        // but the last 4 bytes and only logged.
        if (date.size <= 1460) {

            val pushdata = ByteUtilPlus.bytesContact(sends, ByteUtilPlus.get2lenBigEnd(date.size), date)
            val crcbytes = StringUtil.checknum(ByteUtilPlus.subBytes(date, 0, date.size - 4))
            KLogUtil.get().e("SEND_GPRS_TO_SERVER", " crcbytes :" + StringUtil.ByteArray2HexString(ByteUtilPlus.getBytes(crcbytes)))

            sendDatatoMCU(0x0C31, pushdata)
        } else {
            // 超过1460字节时分包发送，每包带链路号和长度
            var data: ByteArray = byteArray.clone()
            // Larger data is sliced into 1460-byte frames, each with its own header: 3000 bytes go
            // out as 1460, 1460 and 80.
            while (true) {
                var bt = ByteUtilPlus.subByte(data, 0, if (data.size >= 1460) 1460 else data.size)
                var bt1 = ByteUtilPlus.bytesContact(sends, ByteUtilPlus.get2lenBigEnd(bt.size), bt)
                sendDatatoMCU(0x0C31, bt1)
                if (data.size > 1460) {
                    data = ByteUtilPlus.subByte(data, 1460)
                } else {
                    break
                }
            }

        }
    }








    /**
     * 发送信息到Mcu
     */
    fun sendDatatoMCU(cc: Int, byteArray: ByteArray) {
        // While dormant, only the codes listed in checkDormancyAllowed go out; everything else is
        // dropped with a log line, including replies that handlers build.
        if (isDormancy.get()) { // 先处于休眠状态
            if (!checkDormancyAllowed(cc)) {//判断是否允许在休眠时，向MCU发送命令
                KLogUtil.get().e(TGA, "已休眠，不允许发送命令 CC:" + cc.toString(16))
                return
            } else {
                KLogUtil.get().e(TGA, "已休眠，允许发送命令 CC:" + cc.toString(16))
            }
        }
        // The branches below only choose a log tag for each group of codes; every code reaches the
        // same write.
        if(cc== 0x0C3B){
            KLogUtil.get().e(TGA, "GET_WIFI   CC:" + cc.toString(16) + "      " + StringUtil.ByteArray2HexString(byteArray))
        } else if(cc== 0x0C31){
            KLogUtil.get().e(TGA, "SEND_GPRS_TO_SERVER  kkbkb CC:" + cc.toString(16) + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if(cc == 0x0C35 || cc == 0x0C37 || cc == 0x0C38){
            KLogUtil.get().e(TGA, "Updata  CC:" + cc.toString(16) + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if( ( cc==0x0C99||cc ==0x0C9C
                        || cc== 0x0C9B)){
            KLogUtil.get().e(TGA, "productiontest usbState CC:" + cc.toString(16) + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if( (cc == 0x0C3F||cc == 0x0C40
                    ||   cc == 0x0C41)){
            KLogUtil.get().e(TGA, "productiontest CC:" + cc.toString(16)  + "      " + StringUtil.ByteArray2HexString(byteArray))
        } else if(cc == 0x0C94 || cc == 0x0C91 || cc == 0x0C90){
            KLogUtil.get().e(TGA, "productiontest  SMS CC:" + cc.toString(16)  + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if(cc ==0x0C9A){
            KLogUtil.get().e(TGA, "productiontest  AuthTool CC:" + cc.toString(16)  + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if(cc == 0x0C9D){
            KLogUtil.get().e(TGA, "productiontest GNSS setGPSMode SET_GPS_MODE CC:" + cc.toString(16)   + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if(cc == 0x0CA7  || cc == 0x0CA6
                || cc == 0x0CA9 || cc == 0x0CA8){
            KLogUtil.get().e(TGA, "productiontest YVersion_WGPS CC:" + cc.toString(16)   + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if( cc == 0x0C3E   || cc ==0x0C3D){
            KLogUtil.get().e(TGA, "productiontest Updata SELECT_UPDATA_FILE  CC:" + cc.toString(16)  + "      " + StringUtil.ByteArray2HexString(byteArray))
        } else {
                KLogUtil.get().e(TGA, serialTool.name+" CC:" + cc.toString(16)  + "      " + StringUtil.ByteArray2HexString(byteArray))
        }

        // MCUOrderUtil.combination wraps the code and payload into a serial frame. Write errors
        // are logged and not rethrown, so callers get no sign that a frame was lost.
        try {
            if(serialTool!=null){
                  serialTool!!.writedata(MCUOrderUtil.combination(cc, byteArray))
            }
        } catch (e: Exception) {
            KLogUtil.get().e(TGA+"_123", "Write serial error:" + e.message)
        }
    }

    /*车载》》》》》MCU*/
    //短信
     fun sendSMSToMCU(number: String, smsType: Byte, sms: String) {
        KLogUtil.get().e("sdfsdfsdfsdsdfsdf","number:$number sms:$sms")
        var bytes1: ByteArray
        var bytes2: ByteArray
        var byteCount = 0
        // Numbers longer than 16 characters are dropped with only a log line, because the number
        // field is fixed at 16 bytes.
        if (number.length > 16) {
            KLogUtil.get().e("sdfsdfsdfsdsdfsdf","number.length>16")
            return
        } else {
            bytes1 = getBytes(number, 16)
            if (smsType == SMS_TYPE_ACSII) {
                byteCount = sms.length
                bytes2 = getBytes(sms)
            } else if (smsType == SMS_TYPE_UNICODE) {
                // The length field counts bytes: a 5-character Unicode text gives 10. An unknown
                // type sends length 0 and no text.
                byteCount = sms.length * 2
                bytes2 = UnicodeString2BigBytes(sms)
            } else {
                bytes2 = byteArrayOf()
            }
            // Frame layout: 16-byte number, type byte, two-byte big-endian length, text.
            val bytes = bytesContact(bytes1, get1Bytes(smsType), get2lenBigEnd(byteCount), bytes2)

            //缓存短信指令
            smsDataList.addFirst(bytes)
            // The frame just added at the head is sent at once. Retries happen only in the 0x0C90
            // handler, which resends the tail.
            if (smsDataList.isNotEmpty()) {
                KLogUtil.get().e("sdfsdfsdfsdsdfsdf",StringUtil.ByteArray2HexString(smsDataList.first))
                sendDatatoMCU(0x0C90, smsDataList.first)
            }

        }



    }

    /**
     * Builds the same SMS frame as sendSMSToMCU, without the length check and without queueing or
     * sending it.
     */
    fun getSMSbytes(number: String, smsType: Byte, sms: String):ByteArray{
        val bytes1: ByteArray
        val bytes2: ByteArray
        var byteCount = 0
         bytes1 = getBytes(number, 16)
            if (smsType == SMS_TYPE_ACSII) {
                byteCount = sms.length
                bytes2 = getBytes(sms)
            } else if (smsType == SMS_TYPE_UNICODE) {
                byteCount = sms.length * 2
                bytes2 = UnicodeString2BigBytes(sms)
            } else {
                bytes2 = byteArrayOf()
            }
         return bytesContact(bytes1, get1Bytes(smsType), get2lenBigEnd(byteCount), bytes2)

    }
    fun sendSMS(byteArray: ByteArray) {
        // Each call runs on a new single-thread context. doSleep cancels only the job stored by
        // the latest call.
        jobSMS = GlobalScope.launch(newSingleThreadContext("9999999")) {
            // Payload: 16-byte number, type at byte 16, length at bytes 17..18, text from byte 19.
            val bytes = subByte(byteArray, 0, 16)
            val smsStatue = byteArray[16]
            val smsLength: Int
            val number: String
            val sms: String
            if (smsStatue == SMS_TYPE_ACSII) {
                smsLength = getShort2Int(byteArray, 17)
                sms = getString(subByte(byteArray, 19, smsLength))
            } else if (smsStatue == SMS_TYPE_UNICODE) {
                // For Unicode the length field counts characters, so it is doubled to get the byte
                // count: a length of 5 reads 10 bytes.
                smsLength = getShort2Int(byteArray, 17) * 2
                sms = BigbyteArray2UnicodeString(subByte(byteArray, 19, smsLength))
            } else {
                sms = ""
            }
            number = getString(bytes)
            // An empty text, or an unknown type, sends nothing and gets no 0x0C91 reply. Otherwise
            // the SMS state becomes "sending" first.
            if (sms != "") {
                setState(TYPE_SMS, SMS_SENGING, number)
                try {
                    DeviceUtil.instance.sendSMS(sms, number)
                    // The reply is 1 if the send call returns without throwing, and 0 if it
                    // throws. The later delivery outcome is not reflected in this reply.
                    sendDatatoMCU(0x0C91, get1Bytes(1))
                } catch (e: Exception) {
                    sendDatatoMCU(0x0C91, get1Bytes(0))
                }
            }
        }
    }

    /**
     * 设置状态
     */
    fun setState(type: Int, state: String, number: String) {
        // State strings are stored together with the number. Setting the phone state to PHONE_NO
        // also clears MyApp.TelephoneNumber.
        if (type == TYPE_SMS) {
            KLogUtil.get().e("SMS", "短信发送状态 0无 1成功，2中$state")
            smsState = arrayOf(state, number)
        } else if (type == TYPE_PHONE) {
            phoneState = arrayOf(state, number)
            if (state == PHONE_NO) {
                MyApp.TelephoneNumber = ""

            }
        }
    }

    @Synchronized
    fun sendPhoneStateToMCU(number: String, status: Int) {
        KLogUtil.get().e(TGA, "sendPhoneStateToMCU:$status" + "  number:" + number)
        // Status 0 marks ringing and status 1 marks idle. The local state is updated before the
        // duplicate check, so a suppressed report still changes what queryState returns.
        if (status == 0) {
            setState(TYPE_PHONE, PHONE_BELL_RING, number)
        } else if (status == 1) {
            if (MyApp.isCallPhone) {
                MyApp.isCallPhone = false
            }
            setState(TYPE_PHONE, PHONE_NO, "")
        }
        // The same number and status within 5 seconds are not reported again. A ring reported at t
        // = 0 and again at t = 2 s is dropped; at t = 6 s it is sent.
        if (System.currentTimeMillis() - lasttime < 5 * 1000 && number == lastNumber && status == lastStatus) {
            KLogUtil.get().e(TGA, "相同状态，不上报")
            return
        }
        // Frame: 16-byte number plus the status byte. It is cached at the head, and retries come
        // from the 0x0C92 handler.
        var bytes = bytesContact(getBytes(number, 16), get1Bytes(status))
        //缓存电话指令
        phoneDataList.addFirst(bytes)
        reportPhoneRestule = false
        lastNumber = number
        lastStatus = status
        lasttime = System.currentTimeMillis()
        sendDatatoMCU(0x0C92, phoneDataList.first)

    }
    fun pereormPhone(byteArray: ByteArray) {
        // Payload: control byte, mic volume, speaker volume, then a 16-byte number from offset 3.
        // Each call runs on a new single-thread context.
        jobPhone = GlobalScope.launch(newSingleThreadContext("101010101010")) {
            val mainCtrl = getInt(byteArray[0]) //ctrl
            val mic = getInt(byteArray[1])//mic
            val spk = getInt(byteArray[2])//spk
            val number = getString(subByte(byteArray, 3, 16))
            KLogUtil.get().e(TGA, "PhoneStatue ctrl@$mainCtrl mic@$mic SPK@$spk number@$number")
            // Control 0 dials, 1 hangs up, 2 answers, 3 sets mic volume, 4 sets speaker volume.
            // Any other value sends no 0x0C93 reply.
            if (mainCtrl == 0) {
                //主动拨打电话
                setState(TYPE_PHONE, PHONE_DIALING, number)
                MyApp.isCallPhone = true
                if (!DeviceUtil.instance.callPhone(number)) {
                    setState(TYPE_PHONE, PHONE_DIAL_FAILURE, number)
                    sendDatatoMCU(0x0C93, get1Bytes(0))

                } else {
                    sendDatatoMCU(0x0C93, get1Bytes(1))
                }
            } else if (mainCtrl == 1) {
                //挂断电话
                if (DeviceUtil.instance.hangUpPhone(number)) {
                    setState(TYPE_PHONE, PHONE_NO, "")
                    sendDatatoMCU(0x0C93, get1Bytes(1))
                } else {
                    sendDatatoMCU(0x0C93, get1Bytes(0))
                }
            } else if (mainCtrl == 2) {
                //接听电话
                if (!DeviceUtil.instance.answerPhone(number)) {
                    setState(TYPE_PHONE, PHONE_ANSWER_FAILURE, number)
                    sendDatatoMCU(0x0C93, get1Bytes(0))
                } else {
                    setState(TYPE_PHONE, PHONE_CALLING, number)
                    sendDatatoMCU(0x0C93, get1Bytes(1))
                }
            } else if (mainCtrl == 3) {
                //设置麦克风音量
                KLogUtil.get().e("PhoneStatue", "isNoPhoneToOpenSpeak:" + DeviceUtil.instance.isNoPhoneToOpenSpeak + " mic:" + mic)
                DeviceUtil.instance.setMICAudio(mic, true)
                sendDatatoMCU(0x0C93, get1Bytes(1))
            } else if (mainCtrl == 4) {
                //设置扬声器音量
                KLogUtil.get().e("PhoneStatue", "isNoPhoneToOpenSpeak:" + DeviceUtil.instance.isNoPhoneToOpenSpeak + " SPK:" + spk + "  a:" + spk)
                // The speaker volume is applied only when isNoPhoneToOpenSpeak is false. The ring
                // volume is always set to ten times the speaker value.
                if (!DeviceUtil.instance.isNoPhoneToOpenSpeak) {
                    DeviceUtil.instance.setSPKAudio(spk, true)
                }
                DeviceUtil.instance.setRingVolume(MyApp.getAppContext(), spk * 10)
                sendDatatoMCU(0x0C93, get1Bytes(1))
            }


        }

    }


    public fun queryState(type:Int) {

            var array: ByteArray = byteArrayOf()
            // Reply layout: type byte, state code byte, 16-byte number. Any other type sends an
            // empty payload.
            if (type == TYPE_PHONE) {
                array = ByteUtilPlus.bytesContact(
                    *arrayOf(
                        ByteUtilPlus.get1Bytes(TYPE_PHONE),
                        ByteUtilPlus.get1Bytes(phoneState[0].toInt()),
                        ByteUtilPlus.getBytes(phoneState[1], 16)
                    )
                )
                // Failure states are reset to idle after one report, so only the first query after
                // a failure sees it.
                if (phoneState[0] == PHONE_ANSWER_FAILURE || phoneState[0] == PHONE_DIAL_FAILURE) {
                    setState(TYPE_PHONE, PHONE_NO, "")
                }


            } else if (type == TYPE_SMS) {
                array = ByteUtilPlus.bytesContact(
                    *arrayOf(
                        ByteUtilPlus.get1Bytes(TYPE_SMS),
                        ByteUtilPlus.get1Bytes(smsState[0].toInt()),
                        ByteUtilPlus.getBytes(smsState[1], 16)
                    )
                )
                // Finished SMS states (success or failure) are reported once, then reset to
                // SMS_NO.
                if (smsState[0] == SMS_SEND_SUCCESS || smsState[0] == SMS_SEND_FAILURE) {
                    setState(TYPE_SMS, SMS_NO, "")
                }
            }

            KLogUtil.get().e("SMS", " queryState:" + StringUtil.ByteArray2HexString(array));
            // 3220 is 0x0C94, the code of the query.
            sendDatatoMCU(3220, array);

    }



    /**
     * Layout: 2-byte type, 2-byte event count, 2-byte speed field written from -1 when no speed is
     * given, 1-byte name length, name, then 12 zero bytes. The frame is only queued; the alarm
     * thread sends it.
     */
    public fun reportAlarmToMCU(alarmType: Int,sEventNumber: Int,suBuf: String) {


        val mBuf = ByteUtilPlus.getBytes(suBuf)

        val alarm =
                ByteUtilPlus.bytesContact(
                    ByteUtilPlus.get2lenBigEnd(alarmType),
                    ByteUtilPlus.get2lenBigEnd(
                        sEventNumber
                    ),
                    ByteUtilPlus.get2lenBigEnd(-1),
                    ByteUtilPlus.get1Bytes(
                        mBuf.size
                    ),
                    mBuf
                )

        val artest =
                ByteUtilPlus.bytesAdd(alarm, ByteUtilPlus.get00Bytes(12))

        // offer does not block. When 50 alarms are already waiting, this alarm is dropped.
        queueAdasDmsAlarm.offer(artest)


    }



    public fun reportAlarmToMCU(alarmType: Int,sEventNumber: Int,suBuf: String,speed:Int) {   //报警类型 + 报警事件数量 + 报警时速度 + 图片名称

        KLogUtil.get().e("PicName", "PicName="+suBuf)

        val mBuf = ByteUtilPlus.getBytes(suBuf)

        // Unlike the other overloads, this one has no name-length byte: the name bytes follow the
        // speed field directly.
        val artest =
            ByteUtilPlus.bytesContact(
                ByteUtilPlus.get2lenBigEnd(alarmType),
                ByteUtilPlus.get2lenBigEnd(sEventNumber),  // 报警事件数量
                ByteUtilPlus.get2lenBigEnd(speed),
                mBuf

            )
        queueAdasDmsAlarm.offer(artest)


    }


    /**
     * Same header as the first overload but with a real speed, followed by each SortVideoInfo's
     * bytes in array order.
     */
    public fun reportAlarmToMCU(alarmType: Int,sEventNumber: Int,suBuf: String,speed:Int,sortVideoInfolist: Array<SortVideoInfo>) {

        KLogUtil.get().e("PicName", "PicName="+suBuf)

        val mBuf = ByteUtilPlus.getBytes(suBuf)

        val artest =
            ByteUtilPlus.bytesContact(
                ByteUtilPlus.get2lenBigEnd(alarmType),
                ByteUtilPlus.get2lenBigEnd(
                    sEventNumber
                ),
                ByteUtilPlus.get2lenBigEnd(speed),
                ByteUtilPlus.get1Bytes(
                    mBuf.size
                ),
                mBuf

            )

        var artest2 = artest;
        for (sortVideoInfo in sortVideoInfolist) {
            artest2 = ByteUtilPlus.bytesAdd(artest2, sortVideoInfo.toBytes())
        }
        queueAdasDmsAlarm.offer(artest2)

    }


    /**
     * Speed field written from -1 and a length-prefixed name, followed by each SortVideoInfo's
     * bytes in array order.
     */
    public fun reportAlarmToMCU(alarmType: Int,sEventNumber: Int, suBuf: String, sortVideoInfolist: Array<SortVideoInfo>) {


        val mBuf = ByteUtilPlus.getBytes(suBuf)

        val artest =
            ByteUtilPlus.bytesContact(
                ByteUtilPlus.get2lenBigEnd(alarmType),
                ByteUtilPlus.get2lenBigEnd(
                    sEventNumber
                ),
                ByteUtilPlus.get2lenBigEnd(-1),
                ByteUtilPlus.get1Bytes(
                    mBuf.size
                ),

                mBuf

            )

        var artest2 = artest;
        for (sortVideoInfo in sortVideoInfolist) {
            artest2 = ByteUtilPlus.bytesAdd(artest2, sortVideoInfo.toBytes())
        }

        queueAdasDmsAlarm.offer(artest2)

    }


    /**
     * Called by the alarm thread for each dequeued frame. The frame is added at the head and sent
     * at once under 3221 (0x0C95), which checkDormancyAllowed lets through while dormant.
     */
    public fun reportAlarmToMCU(bytes: ByteArray) {
        synchronized(AlarmDataList) {

            AlarmDataList.addFirst(bytes)
            KLogUtil.get().e("MCUAgreementOrder","reportAlarmToMCU111 加报警到链头")

            if (!AlarmDataList.isEmpty()) {
                val data = AlarmDataList.first

                sendDatatoMCU(3221, data)
                KLogUtil.get().e("MCUAgreementOrder","reportAlarmToMCU222")
            }
        }
    }




    public fun sendUpdataFIle() {

        // Clears the reply flag before sending, so the watchdog counts from this send. The head
        // chunk stays in the list until it is acknowledged.
        sendUpdataFilehasrestule = false
        if (UpdataFileDataList.isEmpty()) {
            KLogUtil.get().e(TGA,"Updata  MCU 文件发送完，发送校验码:")
            sendcheckUpdataMcuFile(crc)
        } else {
            KLogUtil.get().e(TGA,"Updata  has no"+ UpdataFileDataList.size)
            val first = UpdataFileDataList.first
            // 3126 is 0x0C36. With an empty list, the CRC check goes out instead, which ends the
            // chunk phase.
            sendDatatoMCU(3126, first)
        }

    }

    /**
     * 3240 is 0x0CA8, confirming the EEP update with 1.
     */
    public fun reportEEPUpdata() {

        val array: ByteArray = ByteUtilPlus.get1Bytes(1);
        sendDatatoMCU(3240, array)
        KLogUtil.get().e(TGA,"kkkkl_mcu_mm YVersion_WGPS NOTIFICATION_EEP_UPDATA 成功")

    }


    public fun reportErrorState(state: Int) {

        // Marked as pending until the MCU answers 0x0CB0. 3248 is that same code.
        isNeedRepeatErrorState = true

        val array: ByteArray = ByteUtilPlus.get1Bytes(state);

        sendDatatoMCU(3248, array)

    }


    public fun sendUpdataFileRe() {

        // Watchdog that runs once per transfer and checks the reply flag every second until the
        // 0x0C37 reply sets sendUpdataFileOver.
        job = GlobalScope.launch(newSingleThreadContext("sdsf")) {

            if (!sendUpdataFileOver) {
                delay(1000L)
                while (true) {

                    // Each unanswered second increments the counter. At counts 3, 6 and 9 the head
                    // chunk is resent. Beyond 10, the head chunk is dropped each second without a
                    // new send, until an ack of 1 resets the counter.
                    if (!sendUpdataFilehasrestule) {
                        sendUpdataFilenorestuleCount++
                        if (sendUpdataFilenorestuleCount > 10) {
                            if (!UpdataFileDataList.isEmpty()) {
                                UpdataFileDataList.removeFirst()
                            }
                            KLogUtil.get().e(TGA,"Updata 重发超过3次间隔10秒以上：" + sendUpdataFilenorestuleCount)
                        } else if (sendUpdataFilenorestuleCount > 0 && sendUpdataFilenorestuleCount % 3 == 0) {
                            KLogUtil.get().e(TGA,"Updata 间隔3秒以上不回复则重发：：" + sendUpdataFilenorestuleCount)
                            sendUpdataFIle()
                        }
                    }
                    // Checked after the counter update, so the loop stops only after the CRC check
                    // has been answered, not when the chunk list empties.
                    if (sendUpdataFileOver) {
                        break
                    }
                    delay(1000L)
                }

            }
        }
    }




    public fun notificationCalibrationResults(result: Boolean,config: String) {

        KLogUtil.get().e(TGA, "Calibration result:$result  config:$config")
        // config must be "x|y|z" floats. With fewer than three parts all axes are 0; a part that
        // is not a number makes toFloat throw.
        var arrayStr = config.split("|")
        var x: Float
        var y: Float
        var z: Float
        if (arrayStr.size >= 3) {
            x = arrayStr[0].toFloat()
            y = arrayStr[1].toFloat()
            z = arrayStr[2].toFloat()
        } else {
            x = 0f
            y = 0f
            z = 0f
        }

        // Payload: result byte, then x, y and z, each converted with ByteUtilPlus.getBytes. 3235
        // is 0x0CA3.
        val data: ByteArray = ByteUtilPlus.bytesContact(
            *arrayOf(
                ByteUtilPlus.get1Bytes(result),
                ByteUtilPlus.getBytes(x),
                ByteUtilPlus.getBytes(y),
                ByteUtilPlus.getBytes(z)

            )
        )
        KLogUtil.get().e(TGA,"Calibration x:$x  y:$y  z:$z")
        sendDatatoMCU(3235, data)

    }

    /**
     * Same fields as the setMcu*Listen setters above, but with non-null parameters.
     */
    public fun setMCUTCPOrderListen(listen: MCUTCPOrderListen) {
        this.mcuOrderListen = listen
    }
    public fun setMCUCONTROLOrderListen(listen: MCUCONTROLOrderListen) {
        this.mcuOrderControlListen = listen
    }
    public fun setMCUControlListen(listen: MCUControlListen) {
        this.mcuControlListen = listen
    }
    public fun setMCUUpdataListen(listen: MCUUpdataListen) {
        this.mcuUpdataListen = listen
    }
    public fun setMCUCCEListen(listen: MCUCCEListen) {
        this.mcuCCEListen = listen
    }
    public fun setMCUGPSListen(listen: MCUGPSListen) {
        this.mcuGPSListen = listen
    }

    /**
     * Left empty: the alarm thread and Beep are set up in the init block instead.
     */
    override fun initAgreement() {}

    public fun startAlarmToMcuThread() {

        // Instances on the port named "Serial_GPS" do not forward alarms.
        if (serialTool.name == "Serial_GPS") {
            return;
        }

        KLogUtil.get().e("MCUAgreementOrder","initAgreement")
        // Every call starts a new thread; doWakeUp and the init block both call this.
        Thread(Runnable {
            isRuning111 = true
            KLogUtil.get().e("MCUAgreementOrder","isRuning is $isRuning111")
            while (isRuning111) {

                if (queueAdasDmsAlarm != null) {
                    KLogUtil.get().e("MCUAgreementOrder","take")
                    // take blocks until an alarm arrives, so a cleared isRuning111 ends this loop
                    // only after the next alarm has been taken and sent.
                    val bArray = queueAdasDmsAlarm.take()

                    reportAlarmToMCU(bArray)
                }

            }
        }, "Thread_Alarm_Server").start()
    }

    fun getcceString(cceInfo: CCEInfo): String {
        var time: String = " "
        // paraMap key 4 holds 4 seconds-bytes. Without it the method returns a single space.
        if (cceInfo.paraMap.containsKey(0x04)) {
            val m = TimeZone.getDefault().rawOffset.toLong()  //当前时区
            val g = ByteUtilPlus.getLongBy4Bytes(cceInfo.paraMap.get(0x04) as ByteArray)
            // The seconds are shifted by a fixed offset, converted to milliseconds, and the zone's
            // raw offset (without daylight saving) is added before formatting.
            val t = ((946656000+g)*1000+m)  //从2000年起算的秒数换成毫秒
            val timeDate = Date(t)
            val fmSdf = SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
            time = fmSdf.format(timeDate)
        }
        return time

    }

    override fun doSleep() {
        KLogUtil.get().e("MCUAgreementOrder", "dosleep")
        // Stops the alarm loop (after its next take), GNSS streaming, the update watchdog and
        // transfer, phone and SMS jobs, file search and selection, and every LED pattern.
        isRuning111 = false
        isSendGNSS = false
        job?.cancel()
        jobUpdataMcuFile?.cancel()
        jobPhone?.cancel()
        jobSMS?.cancel()
        jobSelectUpdateFile?.cancel()
        jobUpdataFileLsit?.cancel()
        for (j in ledmap.values) {
            j.cancel()
        }
    }

    /**
     * Restarts the alarm loop with a fresh thread. The other jobs stopped by doSleep are started
     * again only by new MCU commands.
     */
    override fun doWakeUp() {
        KLogUtil.get().e("MCUAgreementOrder", "wakeup")
        isRuning111 = true
        startAlarmToMcuThread()
    }

    fun contralMDVR(data: ByteArray) {
        //data[0] 控制类型，data[1..4] 序号，data[5..6] 未使用
        val switchContral = ByteUtilPlus.getInt(data[0])
        // data[1..4] is the sub-step: the SD index for formatting, or the test step for production
        // tests.
        var resultstatus = ByteUtilPlus.getInt(data, 1)
        ByteUtilPlus.getShort2Int(data, 5)

        // Without a control listener, type 0 falls through to the generic reply 1 at the end.
        if (switchContral == 0) {
            if (mcuControlListen != null) {
                val status = if (mcuControlListen!!.FormatSD(resultstatus)) 1 else 0
                KLogUtil.get().e(TGA, "格式化磁盘" + resultstatus + " : " + status)
                sendDatatoMCU(0xc3f, byteArrayOf(ByteUtilPlus.getByte(status)))
                return
            }
        }

        //生产测试
        if (switchContral == 0xc1) {
            // Production steps acknowledge with 1 at once. Steps that finish later send their
            // result separately through 0x0C41 via sendProductionTestResult.
            try {
                MyApp.isVideoTestIng = false
                var results = false
                sendDatatoMCU(0xc3f, byteArrayOf(ByteUtilPlus.getByte(0x01)))//立即返回
                KLogUtil.get().e(TGA, "productiontest" + resultstatus + " : " + 1)
                when (resultstatus) {
                    1 -> {
                        //启动硬件
                        printToProductionTest("进入喇叭测试，请听喇叭是否有声音，测试完成后请点击<开始测试>")
                        ThreadUtils.runOnUiThread {
                            speech!!.playBeep(speech!!.TYPE_TESTVIDIO)
                        }
                    }
                    2 -> {
                        // Steps 2 and 3 start the mic runnable and, in parallel, report the step
                        // as passed without waiting for it.
                        ThreadUtils.runOnSubThreads(MainMicTestRunnable(this))
                        ThreadUtils.runOnSubThreads {
                            sendProductionTestResult(2, true)
                        }
                    }
                    3 -> {
                        ThreadUtils.runOnSubThreads(SubMicTestRunnable(this))
                        ThreadUtils.runOnSubThreads {
                            sendProductionTestResult(3, true)
                        }
                    }
                    4 -> {
                        printToProductionTest("进入LED灯测试，请观察5个LED灯是否亮、灭，测试完成后请点击<开始测试>")
                        ThreadUtils.runOnSubThread(LedProductionRunnable)
                    }
                    5 -> {
                        printToProductionTest("进入UART测试，请把TX,RX连接")
                        ThreadUtils.runOnSubThreads(UartTestRunnable(this, Ref.BooleanRef(), Ref.IntRef().apply { element = resultstatus }))
                    }
                    6 -> {
                        MyApp.productionACCisSignaloffline = false
                        MyApp.productionACCisSingnalon = false
                        printToProductionTest("进入ACC信号测试，请连接、断开ACC信号")
                        ThreadUtils.runOnSubThread(Runnable {
                            // Polls every second for up to 10 seconds until both ACC connect and
                            // disconnect have been seen, then reports the result.
                            val start = System.currentTimeMillis()
                            while (true) {
                                if (System.currentTimeMillis() - start < 10000) {
                                    if (MyApp.productionACCisSignaloffline && MyApp.productionACCisSingnalon) {
                                        results = true
                                        break
                                    }
                                } else {
                                    break
                                }
                                Thread.sleep(1000)
                            }
                            sendProductionTestResult(resultstatus, results)
                            KLogUtil.get().e("productiontest", "结束检测输入信号")
                        })
                    }
                    7 -> {
                        MyApp.isVideoTestIng = true
                        printToProductionTest("正在测试4路摄像头，请观看电脑，测试完成后请点击<开始测试>")
                        mcuProductionTestListen?.VideoProductionTest()
                    }
                    8 -> {
                        printToProductionTest("进入TF卡测试")
                        // The TF test passes only if the directory is created at the expected
                        // path, a timestamp written to a file reads back equal, and the file can
                        // be deleted.
                        val video_lowerpath_parent = FileUtils2.getStoragePath(mContext, true) + "/ProductionDetection"
                        val parentPath = FileUtils2.createDirgetpath(video_lowerpath_parent)
                        if (parentPath == video_lowerpath_parent) {
                            KLogUtil.get().e("productiontest", "创建目录正常")
                            val logtime = System.currentTimeMillis()
                            FileUtils2.writeTxtToFile(video_lowerpath_parent, "TFDetection.txt", logtime.toString())
                            if (FileUtils2.readFileTxt(video_lowerpath_parent + File.separator + "TFDetection.txt") == logtime.toString()) {
                                KLogUtil.get().e("productiontest", "读写文件正常")
                                if (FileUtils2.delectFile(video_lowerpath_parent + File.separator + "TFDetection.txt")) {
                                    KLogUtil.get().e("productiontest", "删除文件正常")
                                    results = true
                                } else {
                                    KLogUtil.get().e("productiontest", "删除文件出错")
                                }
                            } else {
                                KLogUtil.get().e("productiontest", "读写文件出错")
                            }
                        } else {
                            KLogUtil.get().e("productiontest", "创建目录出错")
                        }
                        sendProductionTestResult(resultstatus, results)
                    }
                    9 -> {
                        printToProductionTest("进入GPS测试，请设置GPS模拟发生器")
                        ThreadUtils.runOnSubThread(Runnable {
                            var issignal = false
                            var iscoordinates = false
                            val start = System.currentTimeMillis()
                            // The GPS test counts satellites above strength 35. It passes within
                            // 120 seconds when at least 6 are seen and a fix falls inside
                            // longitude 112–116 and latitude 21–24.
                            GpsUtil.instance.setgpsIntensity(35)
                            Thread.sleep(1000)
                            while (System.currentTimeMillis() - start < 1000 * 120) {
                                val gpsnum = GpsUtil.instance.GPSNUM
                                if (!issignal && gpsnum >= 6) {
                                    KLogUtil.get().e("productiontest", "GPS卫星信噪比满足条件" + gpsnum + "----" + 35)
                                    issignal = true
                                }
                                if (!iscoordinates) {
                                    val gps = GpsUtil.instance.lastGpsInfo
                                    if (gps != null) {
                                        if (gps.longitude >= 112 && gps.longitude <= 116 && gps.latitude >= 21 && gps.latitude <= 24) {
                                            iscoordinates = true
                                            KLogUtil.get().e("productiontest", "经纬度满足规定范围:" + gps.longitude + "|" + gps.latitude)
                                        }
                                    }
                                }
                                if (issignal && iscoordinates) {
                                    results = true
                                    break
                                }
                                Thread.sleep(1000)
                            }
                            GpsUtil.instance.setgpsIntensity(-1)
                            GpsUtil.instance.GPSNUM = 0
                            KLogUtil.get().e("productiontest", " GPS 测试issignal" + issignal + "----iscoordinates" + iscoordinates)
                            sendProductionTestResult(resultstatus, results)
                        })
                    }
                    10 -> {
                        printToProductionTest("进入GPS天线测试，请断开GPS天线，然后连接GPS天线")
                        // Step 10 reports a pass right away, without any check.
                        sendProductionTestResult(resultstatus, true)
                    }
                    11 -> {
                        printToProductionTest("进入SIM测试")
                        val iccid = TelephonyUtil.hasSimCard(mContext)
                        if (iccid) results = true
                        sendProductionTestResult(resultstatus, results)
                    }
                    12 -> {
                        //信号强度
                        printToProductionTest("进入4G信号测试")
                        var finalStrength = GSMUtil.getgsmSignal(mContext)
                        // The signal is capped at 31 and must be at least 25 to pass.
                        finalStrength = if (finalStrength > 31) 31 else finalStrength
                        KLogUtil.get().e("productiontest", "GSMUtil.getgsmSignal()" + finalStrength)
                        if (finalStrength >= 25) results = true
                        sendProductionTestResult(resultstatus, results)
                    }
                    13 -> {
                        //ping www.baidu.com
                        printToProductionTest("进入4G网络连接测试")
                        // The network test passes if a ping to a fixed public host name succeeds.
                        val ping = TelephonyUtil.ping("www.baidu.com")
                        if (ping) results = true else KLogUtil.get().e("productiontest", "无法ping通:www.baidu.com")
                        sendProductionTestResult(resultstatus, results)
                    }
                    14 -> {
                        //wifi
                        printToProductionTest("进入WIFI测试，WIFI热点检测，请等待最长1分钟时间")
                        // Passes as soon as a Wi-Fi scan returns any network within 60 seconds.
                        ThreadUtils.runOnSubThreads {
                            val startTime = System.currentTimeMillis()
                            while (System.currentTimeMillis() - startTime < 1000 * 60) {
                                val wifilist = DeviceUtil.instance.getwifiList()
                                if (wifilist != null && wifilist.size > 0) {
                                    results = true
                                    KLogUtil.get().e("productiontest", "wifilist.size:" + wifilist.size)
                                    break
                                }
                                Thread.sleep(1000)
                            }
                            sendProductionTestResult(resultstatus, results)
                        }
                    }
                    15 -> {
                        printToProductionTest("进入USB OTG测试，请拔掉USB线，插入U盘，测试完成再插入USB线")
                        mcuProductionTestListen?.USBOTGProductionTest()
                    }
                    16 -> {
                        mcuProductionTestListen?.MICProductionTest()
                        printToProductionTest("进入通话测试，请开始拨打电话")
                        MyApp.isProductiontest = true
                        // Passes if both the answer and hang-up flags are set within 60 seconds.
                        // The production flag is cleared when the wait ends.
                        ThreadUtils.runOnSubThreads {
                            val start = System.currentTimeMillis()
                            while (System.currentTimeMillis() - start < 1000 * 60) {
                                if (MyApp.productionGSMPhoneAnswer && MyApp.productionGSMPhoneHangUp) {
                                    results = true
                                    break
                                }
                                Thread.sleep(1000)
                            }
                            KLogUtil.get().e(TGA, "productiontest 通话测试结果  $resultstatus  results:$results")
                            sendProductionTestResult(resultstatus, results)
                            MyApp.isProductiontest = false
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception in a step resets the production-test flags; the immediate ack has
                // already been sent by then.
                MyApp.isProductiontest = false
                MyApp.isVideoTestIng = false
                MyApp.ledUtil.isProductionTest = false
            }
        } else {
            // Any other control type is answered with 1 and nothing else is done.
            sendDatatoMCU(0xc3f, byteArrayOf(ByteUtilPlus.getByte(0x01)))//立即返回
        }
    }

    /**
     * 0xca1 is 0x0CA1, sent with an empty payload.
     */
    fun queryLicenseState() {
        sendDatatoMCU(0xca1, ByteArray(0))//查询license通过状态
    }

    /*
    * 向生产测试输出GBK编码文本
    * */
    fun printToProductionTest(printStr: String) {
        // The text is turned into a hex string of its GBK bytes, followed by "0d0a" (CR LF). That
        // string is then decoded to bytes and sent on 0x0C40.
        val str = StringBuilder()
        str.append(ByteUtilPlus.StringToByteByGBK(printStr))
        str.append("0d0a")
        KLogUtil.get().e("productiontest", printStr)
        KLogUtil.get().e("productiontest", str.toString())

        val buf = HexUtil.hexStringToBytes(str.toString())
        sendDatatoMCU(0xc40, buf)
    }

    /**
     * Sends raw bytes on 0x0C40 without adding a line ending.
     */
    fun printToProductionTest(print: ByteArray) {
        sendDatatoMCU(0xc40, print)
    }

    /*
    * 生产测试流程结果
    * */
    fun sendProductionTestResult(setp: Int, result: Boolean) {
        // Payload: step number byte plus a pass/fail byte, sent on 0x0C41.
        KLogUtil.get().e(TGA, "productiontest 生产测试流程结果  $setp  results:$result")
        sendDatatoMCU(0xc41, byteArrayOf(ByteUtilPlus.getByte(setp), ByteUtilPlus.getByte(result)))
    }

    public fun setMCUProductionTestListen(listen: MCUProductionTestListen) {
        mcuProductionTestListen = listen
    }

    /**
     * 透传测试
     * count     1个字节
     */
    fun test(bytes: ByteArray) {
        // The first byte is the repeat count. Two fixed frames alternate on link 0, starting with
        // the first one, with a 2 ms pause on the caller's thread after each.
        val count = ByteUtilPlus.getInt(bytes[0])
        for (i in 0 until count) {
            if (i % 2 == 0) {
                val sendMessage = "40 40 47 32 37 2C 38 36 34 32 38 31 30 34 31 30 38 36 31 30 30 2C 43 46 46 2C 31 2A 44 46 0D 0A"
                this.sendGPRStoMCU(0x0000, HexUtil.hexStringToBytes(sendMessage))
            } else {
                val sendMessage = "40 40 66 33 33 2C 38 36 34 32 38 31 30 34 31 30 38 36 31 30 30 2C 45 30 31 2C 01 01 00 20 07 00 01 2A 43 42 0D 0A "
                this.sendGPRStoMCU(0x0000, HexUtil.hexStringToBytes(sendMessage))
            }
            Thread.sleep(2)
        }
    }

    /**
     * 判断一下MCU连接类型可否休眠
     */
    fun checkDormancyAllowed(cc: Int): Boolean {
        // Codes allowed while dormant: GPRS forward (0x0C31), alarm (0x0C95), dormancy replies
        // (0x0C96), and SMS and phone traffic (0x0C90–0x0C93). For example, a 0x0C30 state reply
        // is dropped while dormant.
        return when (cc) {
            0xc31,
            0xc95,
            0xc96,
            0xc90,
            0xc91,
            0xc92,
            0xc93 -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * 报警数据
     */
    data class AlarmData(var alarmEventNumber: Int, var extAlarmNumber: Int, var message: String)

    // Runs after every property above is initialised (the base constructor calls
    // initAgreement before that, when queueAdasDmsAlarm/isRuning111/speech are not set yet).
    init {

        /**
         * The alarm thread starts here, after queueAdasDmsAlarm and isRuning111 are initialised,
         * unless the port is "Serial_GPS".
         */
        startAlarmToMcuThread()

        /**
         * The Beep instance used by production-test step 1 is taken from the shared getInstance
         * accessor with this context.
         */
        speech = Beep.getInstance(mContext)

        Parameter.IMEI  //车机IMEI

    }
}
