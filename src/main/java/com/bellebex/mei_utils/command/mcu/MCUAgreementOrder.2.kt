package com.bellebex.mei_utils.command.mcu

import android.net.wifi.ScanResult
import android.util.Log
import com.bellebex.mei_utils.AuthTools
import com.bellebex.mei_utils.Data.CCEInfo
import com.bellebex.mei_utils.Data.GpsMCU
import com.bellebex.mei_utils.Data.TCPAndUDP
import com.bellebex.mei_utils.DeviceUtil
import com.bellebex.mei_utils.GSMUtil
import com.bellebex.mei_utils.GpsUtil
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.StringUtil
import com.bellebex.mei_utils.socket.Listen
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.model.TermUploadSrcList
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * Dispatches frames received from the MCU by order code. Most branches log the payload and then
 * reply through sendDatatoMCU under the same order code. The lateinit queues, buffers and flags
 * must be assigned before the first frame arrives, or reading them throws.
 */
class MCUAgreementOrder : MCUAgreementBase() {
    private var mcuOrderListen: MCUTCPOrderListen? = null
    private var mcuOrderControlListen: MCUCONTROLOrderListen? = null
    private var mcuCCEListen: MCUCCEListen? = null
    private var mcuUpdataListen: MCUUpdataListen? = null
    private var mcuControlListen: MCUControlListen? = null
    private var mcuGPSListen: MCUGPSListen? = null

    //网络
    private lateinit var wifidatalist: MutableList<ByteArray>
    /**
     * wifiindex is the 1-based number of the next Wi-Fi chunk to send. Cnt is the number of access
     * points in the current scan.
     */
    private var wifiindex = 0
    private var Cnt = 0
    //SMS号码队列
    private lateinit var smsDataList: LinkedList<ByteArray>
    /**
     * Each of these queues treats its last element as the one waiting for an MCU reply. Access to
     * it is synchronized on the list itself.
     */
    private lateinit var phoneDataList: LinkedList<ByteArray>
    private lateinit var GPRSState: ByteArray
    private val TGA: String = MCUAgreementOrder::class.java.simpleName
    interface MCUTCPOrderListen {
        fun dostartTCP(link: TCPAndUDP)
        fun doshutDownTCP(linkNO: Int)
        fun doshotDownAll()
    }

    interface MCUCONTROLOrderListen {
        fun doenterTheDormant(type: Int): Boolean
        fun cancelTheDormant(type: Int): Boolean
    }


    interface MCUUpdataListen {
        fun allowResults(resuluts: Int)
        fun checkUpdataMCUFile(resuluts: Boolean)
        fun MCUUpgrade(resuluts: Boolean)
        fun MCUUpdataResults(resuluts: Boolean)

    }

    interface MCUCCEListen {
        fun getCCEData(cceInfo: CCEInfo)
        fun getevent35(cceInfo: CCEInfo)
    }

    interface MCUControlListen {
        fun controlRing(what: Boolean)
        fun FormatSD(index: Int): Boolean
        fun ATCMD(type: Int, cmd: Array<String>): Int
        fun startCalibration()
    }

    interface MCUGPSListen {
        fun onGPS(gpsinfo: GpsMCU)
        fun onEEPUpdata()
        fun onEvent(event: Int)
    }

    // Frame layout: bytes 5..6 hold the order code, bytes 7..8 the payload length, the payload starts at byte 9.
    fun OrderAgreement(bytes: ByteArray) {
        // The order code is read big-endian from bytes 5..6. Order 1 is answered with an empty
        // payload, and the function returns before any payload is read.
        val order = ByteUtilPlus.getShortBig2Int(bytes, 5)
        if (order == 1) {
            sendDatatoMCU(1, byteArrayOf())
            return
        }
        // The payload starts at byte 9, and its length comes from bytes 7..8.
        val data = ByteUtilPlus.subBytes(bytes, 9, ByteUtilPlus.getShortBig2Int(bytes, 7))
        when (order) {
            0x0123 -> {
                KLogUtil.get().e("kkkkl_mcu_test_order",
                  TGA + " TEST 0123    " + ByteUtilPlus.getString(data)
                )
                test(data)
            }
            0x0124 -> {
                KLogUtil.get().e("kkkkl_mcu_test_order",
                  TGA + " TEST_REPORT_ERROR_STATE 0124    " + ByteUtilPlus.getString(data))
                reportErrorState(ByteUtilPlus.getInt(data[0]))
            }
            0x0C57 -> {
                KLogUtil.get().e(TGA, "QUERY_MDVR_HARDWARE_STATUS:" + StringUtil
                  .ByteArray2HexString(data))
                queryMdvrHardwareStatus(data)
            }
            0x0C56 -> {
                KLogUtil.get().e(TGA, "SEND_GPSLOG_MDVR:" + StringUtil
                  .ByteArray2HexString(data))
                saveGPSLOG(data)
            }
            // Both codes carry the same CCE record and take the same path.
            0x0C20, 0x0C25 -> {
                val info = CCEInfo(data)
                // paraMap[8] is passed on without a null check, unlike paraMap[5] below.
                MyApp.gpsSpeed = ByteUtilPlus.getShort(info.paraMap[8])
                val gpsValid = info.paraMap[5]
                if (gpsValid != null) {
                    MyApp.gpsValid = ByteUtilPlus.getBoolean(gpsValid[0])
                }
                mcuCCEListen?.getCCEData(info)
                // A zero journey or runTime leaves the previously stored value in place instead of
                // overwriting it.
                if (info.journey != 0) {
                    GpsUtil.getInstance().journey = info.journey
                }
                if (info.runTime != 0) {
                    GpsUtil.getInstance().mcurunTime = info.runTime
                }
                MyApp.latLngString = info.toLatLngString()
            }
            0x0C22 -> {
                KLogUtil.get().e(TGA, "DISCONNECT_THE_POWER_SUPPLY:" + StringUtil
                  .ByteArray2HexString(data))
                disconnectThePowerSupply()
            }
            0x0C23 -> {
                KLogUtil.get().e(TGA, "DISCONNECT_THE_GSM:" + StringUtil
                  .ByteArray2HexString(data))
                disconnectTheGsm()
            }
            0x0C24 -> {
                KLogUtil.get().e(TGA, "RESTART_THE_GSM:" + StringUtil
                  .ByteArray2HexString(data))
            }
            0x0C2C -> {
                KLogUtil.get().e(TGA, "ESTABLISH_TCPUDP_CONNECTION:" + StringUtil
                  .ByteArray2HexString(data))
                // The 0x01 acknowledgement goes out before the connection is attempted, so it does
                // not reflect whether the link comes up.
                sendDatatoMCU(0x0C2C, byteArrayOf(0x01))
                // && binds tighter than ||, so netStatus == 0 is enough on its own. Otherwise GSM
                // must be normal and the signal must be strictly above CQS_Normal.
                if (DeviceUtil.getInstance().netStatus == 0 || GSMUtil
                    .getGSMISNormal(mContext)
                  && !(GSMUtil.getgsmSignal(mContext) <= GSMUtil.CQS_Normal)
                ) {
                    mcuOrderListen?.dostartTCP(data.let {
                        TCPAndUDP(it)
                    })//开始
                    KLogUtil.get().e(TGA, "ESTABLISH_TCPUDP_CONNECTION 网络正常")
                } else {
                    mcuOrderListen?.doshotDownAll()
                    KLogUtil.get().e(TGA, "ESTABLISH_TCPUDP_CONNECTION 网络异常")
                    // After every link is dropped, the current connection state is reported back
                    // to the MCU.
                    queryTcpudpConnection()

                }
            }
            0x0C2D -> {
                KLogUtil.get().e(TGA, "SHUTDOWN_TCPUDP_CONNECTION:" + StringUtil
                  .ByteArray2HexString(data))
                val linkNO = ByteUtilPlus.getInt(data[0])
                // The link number is read as unsigned. 0xFF closes every link, and any other value
                // closes only that link. The reply is always 0x01.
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
            0x0C2F -> {
                KLogUtil.get().e(TGA, "Save data SocketUtil:" + StringUtil
                  .ByteArray2HexString(data))

                try {
                    // Payload layout: byte 0 is the link number, bytes 1..2 the length, and the
                    // data starts at byte 3. A link number outside GPRSState, or any other
                    // exception, ends in the catch below and a 0x04 reply.
                    val linkNO = ByteUtilPlus.getInt(data[0])
                    MyApp.lastLinkNO = linkNO
                    // State 3 is recorded before any check. Each exit below either overwrites it
                    // or leaves it at 3.
                    GPRSState[linkNO] = 3 //发送数据
                    val length = ByteUtilPlus.getShort2Int(data, 1)
                    val sendData = ByteUtilPlus.subBytes(data, 3, length)
                    // With no socket for the link, or a disconnected one, the MCU gets 0x02 and
                    // the link state 2.
                    if (!MyApp.socketUtilmap.containsKey(linkNO) || !MyApp.socketUtilmap[linkNO]!!.isConnect) {
                        GPRSState[linkNO] = 2 //无链接
                        send0C2Fstate(0x02)
                        send0C30State(linkNO)
                        return
                    } else {
                        // 0x5B7 is 1463 and covers the whole payload including the 3-byte header.
                        // That leaves at most 1460 bytes of send data; anything larger is refused
                        // with 0x03.
                        if (data.size > 0x5B7) {
                            GPRSState[linkNO] = 2
                            send0C2Fstate(0x03)
                            send0C30State(linkNO)
                            return
                        } else {
                            // 0x01 only confirms that the data was taken in. The outcome of the
                            // actual write reaches the MCU later through send0C30State.
                            saveData(data)
                            send0C2Fstate(0x01)
                            // This flag is set back to true only by a successful write callback.
                            MyApp.sendData2Server = false
                            // These polling loops run on the caller's thread and sleep one second
                            // per pass. They end when the value changes, when the socket
                            // disconnects, or when the threshold expires; on expiry the socket is
                            // disconnected.
                            if (MyApp.sendAACResults[linkNO] == 0x01.toByte()) {
                                Log.e("SocketUtil", "测试AAC未接收回复")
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
                                // This wait is timed from entering the loop. The 0x01 branch above
                                // is timed from sendAACTestTime[linkNO] instead.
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
                            // The payload is written only when the value is 0x02 after the wait.
                            // Otherwise nothing is sent and no 0C30 state is reported.
                            if (MyApp.sendAACResults[linkNO] == 0x02.toByte()) {
                                MyApp.socketUtilmap[linkNO]!!.writeData(sendData, object : Listen.WriteListener {
                                    override fun writeResult(what: Int, cmd: String) {
                                        if (what == 1) { //发送成功
                                            GPRSState[linkNO] = 1 //发送成功
                                            send0C30State(linkNO)
                                            MyApp.sendData2Server = true
                                            MyApp.socketHasSend = true
                                        } else {
                                            MyApp.socketUtilmap[linkNO]!!.setFirst(true)
                                            GPRSState[linkNO] = 2 //发送失败
                                            send0C30State(linkNO)
                                        }
                                    }
                                })
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception in this branch is reported to the MCU as 0x04.
                    KLogUtil.get().e(TGA, "SEND_GPRS_TO_SERVER is ERROR" + e.message)
                    send0C2Fstate(0x04)
                    return
                }
            }
            0x0C30 -> {
                KLogUtil.get().e(TGA, "QUERY_SEND_RESULTS:" + StringUtil
                  .ByteArray2HexString(data))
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
                val results = ByteUtilPlus.getInt(data[0])
                mcuUpdataListen?.allowResults(results)
            }
            0x0C36 -> {
                // The flag is set on the calling thread before the coroutine starts. Each 0C36
                // frame gets a newly created single-thread context.
                sendUpdataFilehasrestule = true
                GlobalScope.launch(newSingleThreadContext("3333333")) {
                    KLogUtil.get().e(TGA, "Updata SEND_UPDATA_MCU_FILE:" + StringUtil
                      .ByteArray2HexString(data))
                    // Result 1 drops the acknowledged chunk at the head of the queue and resets
                    // the no-result counter. Result 2 waits 500 ms and resends the same head
                    // chunk. Any other value resends without delay.
                    if (ByteUtilPlus.getInt(data[0]) == 1) {
                        sendUpdataFilenorestuleCount = 0
                        if (!updataFileDataList.isEmpty()) {
                            updataFileDataList.removeFirst()
                        }
                    } else if (ByteUtilPlus.getInt(data[0]) == 2) {
                        delay(500)
                    }
                    sendUpdataFIle()
                }
            }
            0x0C37 -> {
                sendUpdataFilehasrestule = true
                sendUpdataFileOver = true
                KLogUtil.get().e(TGA, "Updata CHECK_UPDATA_MCU_FILE:" + StringUtil
                  .ByteArray2HexString(data))
                // Any value other than 2 leaves the result as true.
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
                // Any value other than 2 leaves the result as true.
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
                // Here, unlike 0C37 and 0C38, only 1 counts as success.
                val resuluts = if (ByteUtilPlus.getInt(data[0]) == 1) {
                    true
                } else if (ByteUtilPlus.getInt(data[0])
                  == 2) {
                    false
                } else {
                    false
                }
                // The version string is the 32 bytes following the result byte.
                val version = ByteUtilPlus.getString(ByteUtilPlus.subBytes(data, 1, 32))

                // The stored update record is cleared whatever the result, before the
                // acknowledgement and the listener callback.
                updataSP.clearFile()
                KLogUtil.get().e("Updata", "results" + resuluts + "  version: " + version)
                sendDatatoMCU(0x0C39, byteArrayOf(0x01))
                mcuUpdataListen?.MCUUpdataResults(resuluts)
            }
            0x0C3B -> {
                KLogUtil.get().e(TGA, "GET_WIFI:" + StringUtil
                  .ByteArray2HexString(data))
                // 0xAA starts a new scan transfer and sends chunk 1. Each 0x01 sends the next
                // chunk. Once every chunk is sent, further 0x01 requests get no reply, and other
                // values are ignored.
                when (ByteUtilPlus.getInt(data[0])) {
                    0xAA -> {
                        val netInfos = DeviceUtil.getInstance().getwifiList()
                        if (netInfos == null || netInfos.size == 0) {
                            // An empty scan is answered as 0 access points in 1 chunk, chunk
                            // number 1, with no entries.
                            sendDatatoMCU(0x0C3B, byteArrayOf(0x00, 0x01, 0x01))
                        } else {
                            var wifiList: List<ScanResult> = netInfos
                            Cnt = wifiList.size
                            wifiindex = 1
                            wifidatalist.clear()
                            var dataBytes = byteArrayOf()
                            for (scanResult in wifiList) {
                                val tu = TermUploadSrcList()
                                val tbytes = tu.WifiInfo(scanResult).toBytes()
                                // Entries are packed until adding the next one would reach 1021
                                // bytes, and that entry then starts a new chunk. For example,
                                // three 400-byte entries give chunks of 800 and 400 bytes.
                                if (dataBytes.size + tbytes.size >= 1021) {
                                    wifidatalist.add(dataBytes)
                                    dataBytes = tbytes
                                } else {
                                    dataBytes = ByteUtilPlus.bytesAdd(dataBytes, tbytes)
                                }
                            }
                            if (dataBytes.size != 0) {
                                wifidatalist.add(dataBytes)
                            }
                            // Header: total access point count, chunk count, and this chunk's
                            // 1-based number.
                            var head = byteArrayOf(ByteUtilPlus.getByte(Cnt), ByteUtilPlus.getByte(wifidatalist.size), ByteUtilPlus.getByte(wifiindex))
                            var bytes = ByteUtilPlus.bytesAdd(head, wifidatalist[wifiindex - 1])
                            wifiindex += 1
                            sendDatatoMCU(0x0C3B, bytes)
                        }
                    }
                    0x01 -> {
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
                when (ByteUtilPlus.getInt(data[0])) {
                    0xAA -> getUpdataFileLsit()
                    else -> {
                    }
                }
            }
            0x0C3E -> {
                KLogUtil.get().e(TGA, "SELECT_UPDATA_FILE:" + StringUtil
                  .ByteArray2HexString(data))
                val filename = ByteUtilPlus.getString(data)
                selectUpdataFile(filename)

            }
            0x0C48 -> {
                KLogUtil.get().e(TGA, "MDVR_TIME_WR:" + StringUtil
                  .ByteArray2HexString(data))
                // A true first byte asks for the current time. Otherwise the payload carries the
                // time to set.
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
                getCameraAccess()
            }
            0x0C46 -> {
                KLogUtil.get().e(TGA, "MDVR_SEND_FTP:" + StringUtil
                  .ByteArray2HexString(data))

                mdvrSendFTP(data)
            }
            0x0C47 -> {
                KLogUtil.get().e(TGA, "QUERY_MCU_FTP_PROGRESS:" + StringUtil
                  .ByteArray2HexString(data))

                val filename = ByteUtilPlus.getString(
                  data
                )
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

                when (ByteUtilPlus.getInt(data[0])) {
                    0x00 -> readVersionInformation()
                    else -> {
                    }
                }

            }
            0x0C90 -> {
                KLogUtil.get().e(TGA, "REPORT_THE_SMS90:" + StringUtil
                  .ByteArray2HexString(data))
                // Ack 1 removes the SMS that was in flight. Any other value resends that same last
                // element.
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
                sendSMS(data)
            }
            0x0C92 -> {
                reportPhoneRestule = true
                KLogUtil.get().e(TGA, "REPORT_THE_PHONE92:" + StringUtil
                  .ByteArray2HexString(data))
                synchronized(phoneDataList) {
                    // Ack 1 removes the call report that was in flight. Any other value resends
                    // that same last element.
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
                pereormPhone(data)
            }
            0x0C94 -> {
                KLogUtil.get().e(TGA, "QUERY_PHONESTATE94:" + StringUtil
                  .ByteArray2HexString(data))
                queryState(ByteUtilPlus.getInt(
                  data[0]
                ))
            }
            0x0C95 -> {
                KLogUtil.get().e(TGA, "REPORT_ALARM:" + StringUtil
                  .ByteArray2HexString(data))
                try {
                    synchronized(AlarmDataList) {
                        // Ack 1 removes the alarm that was in flight. Any other value resends that
                        // same last element.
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
                when (ByteUtilPlus.getInt(data[0])) {
                    0x00 -> {
                        if (mcuOrderControlListen != null) {//执行休眠功能
                            if (ByteUtilPlus.getInt(data[1]) == 0) {
                                KLogUtil.get().e(TGA, "休眠，关闭视频")
                            } else if (ByteUtilPlus.getInt(data[1]) == 1) {
                                // Only type 1 marks the device as dormant, and this happens before
                                // the listener is asked.
                                isDormancy.set(true)
                                KLogUtil.get().e(TGA, "休眠，关闭视频,指令")
                            }
                            // The reply echoes the request with 1 appended, 500 ms later, and only
                            // if the listener accepts. When it declines, the MCU gets no reply.
                            if (mcuOrderControlListen!!.doenterTheDormant(ByteUtilPlus.getInt(data[1]))) { //判断后返回
                                val timer = Timer()
                                val task = object : TimerTask() {
                                    override fun run() {
                                        sendDatatoMCU(0x0C96, ByteUtilPlus.bytesContact(data, ByteUtilPlus.get1Bytes(1)))
                                    }
                                }
                                timer.schedule(task, 500)
                            }
                        } else {
                            // With no listener, the request is echoed with 0 appended.
                            sendDatatoMCU(0x0C96, ByteUtilPlus.bytesContact(data, ByteUtilPlus.get1Bytes(0)))
                        }
                    }
                    0x01 -> {
                        // Dormancy is cleared before the listener check, so this happens even when
                        // no listener is set or the listener declines.
                        isDormancy.set(false)
                        if (mcuOrderControlListen != null) {
                            if (ByteUtilPlus.getInt(data[1]) == 0) {
                                KLogUtil.get().e(TGA, "唤醒全功能")
                            } else if (ByteUtilPlus.getInt(data[1]) == 1) {
                                KLogUtil.get().e(TGA, "唤醒指令和GSM功能")
                            }
                            // Same 500 ms delayed echo with 1 appended, sent only when the
                            // listener accepts.
                            if (mcuOrderControlListen!!.cancelTheDormant(ByteUtilPlus.getInt(data[1]))) { //判断后回复
                                //延时回复
                                val timer = Timer()
                                val task = object : TimerTask() {
                                    override fun run() {
                                        sendDatatoMCU(0x0C96, ByteUtilPlus.bytesContact(data, ByteUtilPlus.get1Bytes(1)))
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
                getGPSInfo(data)
            }
            0x0C98 -> {
                KLogUtil.get().e(TGA, "NOTIFICATION_COM_TO_ANDROID 0C98" + StringUtil
                  .ByteArray2HexString(data))
                // The acknowledgement goes out before the port is switched.
                sendDatatoMCU(0x0C98, ByteUtilPlus.get1Bytes(1))
                switchUSBAndroid(data)
            }
            0x0C99 -> {

                KLogUtil.get().e(TGA, "NOTIFICATION_COM_TO_MCU 0C99" + StringUtil
                  .ByteArray2HexString(data))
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
                queryVideoProgress()
            }
            0x0C9D -> {
                KLogUtil.get().e(TGA, "SET_GPS_MODE 0C9D  " + StringUtil
                  .ByteArray2HexString(data))
                // The return value of setGPSMode is sent as the single reply byte.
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
                val type = configureModulePowerTest(data)
                sendDatatoMCU(0x0CA0, ByteUtilPlus.get1Bytes(type))
            }
            0x0CA1 -> {
                KLogUtil.get().e(TGA, "QUERY_ANDROID_LICENSE_STATE 0CA1 checkLicense  " + StringUtil
                  .ByteArray2HexString(data))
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
                sendDatatoMCU(0x0CA2, ByteUtilPlus.get1Bytes(0x01))
                mcuControlListen?.startCalibration()
            }
            0x0CA4 -> {
                KLogUtil.get().e(TGA, "GET_WLAN_MAC 0CA4 " + StringUtil.ByteArray2HexString(
                  data
                ))
                getWlanMAC()
            }
            0x0CA5 -> {
                KLogUtil.get().e(TGA, "PRODUCTION_DATA_PASSTHROUGH 0CA5 productiontest   " + ByteUtilPlus
                  .getString(data))
                dataPassthroughToPC(data)
            }
            0x0CA6 -> {
                KLogUtil.get().e(TGA, "YVersion_WGPS GET_SC60_MODULE 0CA6 productiontest   " + StringUtil
                  .ByteArray2HexString(data))
                sendDatatoMCU(0x0CA6, ByteUtilPlus.getBytes(MyApp.gsmInfo, 33))
            }
            0x0CA7 -> {
                KLogUtil.get().e(TGA, "YVersion_WGPS GET_GPS_INFO 0CA7 productiontest   " + StringUtil
                  .ByteArray2HexString(data))

                try {
                    // With a listener set, no acknowledgement is sent here. The ack below goes out
                    // only when there is no listener or when parsing or onGPS throws.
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
                // The default 0x01 reply is sent only when no listener is set. The event code is
                // the two bytes at the start of the payload.
                if (mcuGPSListen != null) {
                    mcuGPSListen!!.onEvent(ByteUtilPlus.getShort2Int(data, 0))
                } else {
                    sendDatatoMCU(0x0CA9, ByteUtilPlus.get1Bytes(0x01))
                }
            }
            0x0CAC -> {
                KLogUtil.get().e("mcu_log", ByteUtilPlus.getString(data))
                sendDatatoMCU(0x0CAC, ByteUtilPlus.get00Bytes(0))
            }
            0x0CAF -> {
                KLogUtil.get().e(TGA, "PhoneStatue CONTROL_PHONE_RING 0CAF" + ByteUtilPlus.getString(data))
                controlRing(data)
            }
            0x0CB0 -> {
                KLogUtil.get().e(TGA, " REPORT_ERROR_STATE 0CB0    " + ByteUtilPlus.getString(data))
                // The MCU's 0CB0 reply stops the repeated sending of the error state.
                isNeedRepeatErrorState = false
                ByteUtilPlus.getInt(data[0])
            }
            else -> return
        }

    }

    companion object {
        /**
         * 通知MDVR机器重启
         */
        val NOTICE_RESTART_MDVR: Byte = 0x00
        /**
         * 通知系统重启
         */
        val NOTICE_RESTART_ALL: Byte = 0x01
    }

    private var isNeedRepeatErrorState = false
    private lateinit var AlarmDataList: LinkedList<ByteArray>
    private var reportPhoneRestule = false
    //升级
    private var sendUpdataFilehasrestule = false
    private var sendUpdataFileOver = false
    private lateinit var isDormancy: AtomicBoolean
}
