/*
 * Connects the app to an MCU over a serial port and relays its reports. On the outgoing side, a
 * scheduled task writes the latest GPS fix and cell info to the port once a second. On the
 * incoming side, the serial callback queues received bytes in bytelinked, and a coroutine cuts
 * them into framed packets; getData checks each packet and hands order packets to
 * mcuAgreementOrder. CCE reports decoded there return through a listener that forwards events and
 * location records to eventListener. In the W GPS build, myCommand's order channel is reused and
 * neither worker is started; doSleep and doWakeup stop and restart the workers and the serial
 * port.
 */
package com.bellebex.mei_utils.core

import android.content.Context
import android.util.Log

import com.bellebex.mei_utils.Data.CCEInfo
import com.bellebex.mei_utils.Data.GpsMCU
import com.bellebex.mei_utils.Data.MyLinkedList
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.EEPUtil
import com.bellebex.mei_utils.GpsUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.SerialTool
import com.bellebex.mei_utils.StringUtil
import com.bellebex.mei_utils.command.mcu.MCUAgreementOrder
import com.bellebex.mei_utils.command.mcu.MCUOrderUtil
import com.bellebex.mei_utils.socket.Listen
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.GpsBeanFromMCU
import com.bratara.eep2idhelper.GpsFromMcuHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class CommunicationWithMcu(context: Context) : BaseCommunication<GpsBeanFromMCU>(context, true) {
    /**
     * The SerialTool is not created until first accessed. In the W GPS build, that first access
     * happens in doSleep or doWakeup.
     */
    val serialToolForGPS: SerialTool by lazy {
        SerialTool("/dev/ttyHS1", 9600, 0, true, "Serial_GPS")
    }

    companion object {
        /**
         * Reads parameter 4 as a four-byte seconds count and adds the fixed 946656000 seconds. It
         * converts the sum to milliseconds and adds the default zone's raw offset, then formats
         * the result as UTC, so the text shows local standard time with no daylight saving.
         */
        fun getcceString(cceInfo: CCEInfo): String {
            if (cceInfo.paraMap.containsKey(4)) {
                val timeZone = TimeZone.getDefault()
                val offset = timeZone.rawOffset
                val secondstime = ByteUtilPlus.getLongBy4Bytes(cceInfo.paraMap[4] as ByteArray)
                // For example, with a raw offset of +8 h, 28800000 ms are added, so the
                // UTC-formatted text reads eight hours later than the UTC instant.
                val miutestime = (secondstime + 946656000) * 1000 + offset
                val date = Date(miutestime)
                val sdf = SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                return sdf.format(date)
            }
            // When parameter 4 is absent, the result is a single space, not an empty string.
            return " "
        }
    }

    lateinit var mcuAgreementOrder: MCUAgreementOrder

    /**
     * Filled by the serial callback and drained one byte at a time by the coroutine in initgetcce.
     */
    var bytelinked: MyLinkedList<Byte>

    var gpsService: ScheduledExecutorService? = null
    var senggpsTimerTask: TimerTask? = null
    /**
     * Set while the serial callback appends to bytelinked; the coroutine polls every 2 ms until it
     * is cleared.
     */
    var isGetIng = false
    var llJob: Job? = null
    /**
     * Read by the GPS send task to leave the LEDs alone, and by the delayed port close in doSleep.
     */
    var isSleep = false
    /**
     * Only ever incremented, once per 2 ms wait in the parse loop.
     */
    var stopOrderCount = 0
    /**
     * Parser state for getDatafromMCU. A startIndex of -1 means no packet is in progress;
     * otherwise lastbytes holds the packet's head and the next buffer supplies the rest.
     */
    var startIndex = -1
    var endIndex = -1
    var singleThreadExecutor: ExecutorService
    var getDataThreadExecutor: ExecutorService
    /**
     * Partial packets for the coroutine parser: datatype selects which list is filling, and mmLen
     * or orderLen stays -1 until the header's length field has arrived.
     */
    var MMBytes: MyLinkedList<Byte>
    var OrderBytes: MyLinkedList<Byte>
    var mmLen = 0
    var orderLen = 0
    var datatype = 0
    var agreementtype = 0
    var agreementOrderLen = 0
    var agreementMMLen = 0

    /**
     * Bytes held between calls to getDatafromMCU: a packet head, or a header too short to read its
     * length field.
     */
    var lastbytes = byteArrayOf()
    val TGA_CCE = "kkkkl_mcu_" + "GPS_" + "CCE"
    val TGA_GET = "kkkkl_mcu_" + "GPS_" + "get"
    val TGA_TIME = "kkkkl_mcu_" + "GPS_" + "time"
    val TGA_SEND = "kkkkl_mcu_" + "GPS_" + "send"


    init {
        EEPUtil.initEEPDictionary()
        if (Parameter.checkYVersion(Parameter.YVersion_WGPS)) {
            // The !! throws during construction if myCommand has no order communication in this
            // build.
            val mcuOrderCommunication = myCommand.mcuOrderCommunication!!
            mcuAgreementOrder = mcuOrderCommunication.mcuAgreementOrder
            Log.e(TGA_SEND + "hehedatest", "W版本 MCU 带GPS模块")
        } else {
            Log.e(TGA_SEND + "hehedatest", "开始循环发送交互信息")
            // Both workers start here, so GPS sending and byte parsing run from construction until
            // doSleep.
            initGpsService()
            initgetcce()
            mcuAgreementOrder = MCUAgreementOrder(serialToolForGPS, context, "GPS")
            // Each received buffer goes to the byte queue, not through getDatafromMCU.
            serialToolForGPS.setMcuListenerCall { buffer, size ->
                try {
                    val starttime = System.currentTimeMillis()
                    // 正在解析的时候暂停
                    isGetIng = true
                    bytelinked!!.addbyteslist(buffer)
                    isGetIng = false
                    val endtime = System.currentTimeMillis()
                    Log.e(
                        TGA_GET,
                        Thread.currentThread().name + " time=" + (endtime - starttime) + " ms bytelinked.size: " + bytelinked!!.size + "  " + ByteUtilPlus.getHexString(buffer)
                    )
                } catch (e: java.lang.Exception) {
                    Log.e(TGA_GET, "serialTool.onDataReceive" + e.message)
                }
            }
        }

        Log.e(TGA_CCE, "hehedatest: 设置回调")
        // Registered in both builds, so CCE reports from either source share this routing.
        mcuAgreementOrder.setMCUCCEListen(object : MCUAgreementOrder.MCUCCEListen {
            override fun getCCEData(cceInfo: CCEInfo) {
                Log.e(TGA_CCE, "getCCEData:$cceInfo")
                Log.e(TGA_TIME, "get:" + getcceString(cceInfo))
                // Event code 0x23 is a location report; its raw data is kept as the last CCE.
                if (cceInfo.eventCode == 0x23) {
                    MyApp.lastCce = cceInfo.InstructionData
                    if (cceInfo.paraMap.containsKey(0x1C)) {
                        val gsense = cceInfo.paraMap[0x1C]!!
                        val gSenseNum = (gsense as ByteArray)[0]
                        // Only bit 0 of the first byte of parameter 0x1C triggers send2007 on the
                        // MM channel.
                        if (ByteUtilPlus.getBooleanFromBit(gSenseNum, 0)) {
                            Log.e(TGA_CCE, "35 code 的CCE 1C的数据" + gSenseNum)
                            val mcuOrderCommunication = myCommand.mcuOrderCommunication!!
                            mcuOrderCommunication.mcuAgreementMM.send2007()
                        }
                    }
                }

                // Non-location codes go to onEvent unless they are 0, and code-0 reports are
                // dropped; location reports go to onSaveGps instead.
                if (cceInfo.eventCode != 0x23) {
                    if (cceInfo.eventCode != 0) {
                        if (eventListener != null) {
                            eventListener!!.onEvent(
                                cceInfo.eventCode, cceInfo.eventSmallCode, "", cceInfo.InstructionData
                            )
                        }
                    }
                } else {
                    if (eventListener != null) {
                        eventListener!!.onSaveGps(cceInfo.InstructionData)
                    }
                    //位置汇报类的CCE
                }
            }

            override fun getevent35(cceInfo: CCEInfo) {
            }

        })

        singleThreadExecutor = Executors.newSingleThreadExecutor()
        // With ten threads, packets can be checked and dispatched in a different order from the
        // order they arrived.
        getDataThreadExecutor = Executors.newFixedThreadPool(10)
        bytelinked = MyLinkedList<Byte>()
        MMBytes = MyLinkedList<Byte>()
        OrderBytes = MyLinkedList<Byte>()
        // A value of -1 means the packet length is not yet known, so the size comparisons in
        // initgetcce cannot match early.
        mmLen = -1
        orderLen = -1
        datatype = MCUOrderUtil.agreementNo
    }


    /**
     * Creates a one-thread scheduled executor that builds a GpsMCU record from the last GPS and
     * GSM info and writes it framed as command 0x0c20. The record is sent only while the port is
     * connected and the IMEI is non-empty.
     */
    private fun initGpsService() {
        Log.e(TGA_SEND, "${Thread.currentThread().name} initGpsService")
            gpsService = Executors.newScheduledThreadPool(1)
            // The TimerTask is used only as a Runnable for the scheduled executor.
            val task = object:TimerTask(){
                override fun run() {
                    try {
                        if (serialToolForGPS.isConnected) {
                            // 1 获取最新定位信息
                            var gpsinfo = GpsUtil.instance.lastGpsInfo
                            // 2 获取GPS基站信息
                            var gm = GpsMCU(gpsinfo, MyApp.gsmInfo)

                            if (!ByteUtilPlus.getString(gm.imei).equals("")) {
                                // When both coordinates are 0, the fix is forced to 0, so the LED
                                // below shows the no-fix pattern.
                                if (gm.getLat() == 0L && gm.getLon() == 0L) {
                                    Log.e("GpsUtil", "gps_time_error: 经纬度为0，所以定位无效")
                                    gm.fix = 0
                                }
                                /**根据定位状态 打开不同的灯*/
                                if (!isSleep) {
                                    // LED pattern 3 means a valid fix and pattern 4 means no fix;
                                    // while asleep, the LED is left unchanged.
                                    if (gm.getFix() == 1) {
                                        /**打开GPS灯*/
                                        MyApp.ledUtil.start("GPS", 3)
                                    } else {
                                        /**打开GPS灯*/
                                        MyApp.ledUtil.start("GPS", 4)
                                    }
                                }
                                // Fields from MyApp.gpsinfo are copied into the record when that
                                // value is set.
                                if (MyApp.gpsinfo != null) {
                                    gm.setGpsFromPerGPSInfo(MyApp.gpsinfo!!)
                                }

                                val order = MCUOrderUtil.combination(
                                    0x0c20,
                                    gm.tobytes()
                                )

                                Log.e(
                                    TGA_SEND + "NITZ sendGps gps_time_error：",
                                    Thread.currentThread().name + gm.toString() + "||" + (StringUtil.ByteArray2HexString(order))
                                )
                                serialToolForGPS.writedata(order)
                            } else {
                                Log.e(TGA_SEND + "imei 为空", ByteUtilPlus.getString(gm.imei))
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // An exception escaping a scheduleAtFixedRate task would stop all later
                        // runs, so it is caught here and the task keeps firing.
                        e.printStackTrace()
                    }

                }

            }
            senggpsTimerTask = task
            // The first send comes after 1 s, then every second.
            gpsService?.scheduleAtFixedRate(task,1,1,TimeUnit.SECONDS)
    }


    /**
     * 按协议头截取并拼接完整数据包，交给 getData 处理
     * @param buffer ByteArray 终端返回的数据
     */
    fun getDatafromMCU(buffer: ByteArray?, size: Int) {
        // All parsing runs on one thread, so startIndex, endIndex and lastbytes are never touched
        // by two buffers at once.
        singleThreadExecutor.execute {
            // Called again on the leftover bytes after each complete packet, so one buffer can
            // yield several packets.
            fun parse(buffer: ByteArray?, size: Int) {
            try {
                Log.e(TGA_GET, "get:  " + size + "     " + StringUtil.ByteArray2HexString(buffer!!));

                // 开始解析
                if (buffer == null) return

                // With no packet in progress, bytes before the first header byte are dropped, and
                // a buffer with no header is discarded completely.
                if (startIndex == -1) {
                    // A header cut off at the end of the previous buffer is joined with this one.
                    if (lastbytes.size != 0) {
                        // The saved tail is placed in front of this buffer and the result is
                        // scanned from the start.
                        val joined = ByteUtilPlus.bytesAdd(lastbytes, ByteUtilPlus.subBytes(buffer, 0, size))
                        lastbytes = ByteUtilPlus.get00Bytes(0)
                        parse(joined, joined.size)
                        return
                    }
                    for (i in 0 until size) {
                        if (buffer!![i] == 0x40.toByte()) {
                            // Reading the length needs bytes i+7 and i+8. If they are not both
                            // present, the tail from i is saved and the next buffer completes it.
                            if (i + 8 >= size) {
                                lastbytes = ByteUtilPlus.subBytes(buffer, i, size - i)
                                break
                            }
                            startIndex = i
                            agreementtype = MCUOrderUtil.agreementOrder
                            // For example, 0x40 at i=0 with a length field of 5 gives 17 bytes, so
                            // endIndex is 16 if the buffer holds at least 17 bytes.
                            agreementOrderLen = 12 + ByteUtilPlus.getShortBig2Int(buffer!!, i + 7)
                            if (agreementOrderLen + startIndex - 1 < size) {
                                endIndex = agreementOrderLen + startIndex - 1;
                            }
                            break;
                        } else if (buffer!![i] == 0xab.toByte() && i + 3 >= size) {
                            lastbytes = ByteUtilPlus.subBytes(buffer, i, size - i)
                            break
                        } else if (buffer!![i] == 0xab.toByte() && buffer!![i + 1] == 0xab.toByte()) {
                            startIndex = i
                            agreementtype = MCUOrderUtil.agreementMM
                            // For example, 0xAB 0xAB at i=2 with a length field of 4 gives 10
                            // bytes, so endIndex is 11 if size is greater than 11.
                            agreementMMLen = 6 + ByteUtilPlus.getShortBig2Int(buffer!!, i + 2)
                            if (agreementMMLen + startIndex - 1 < size) {
                                endIndex = agreementMMLen + startIndex - 1;
                            }
                            break;
                        }
                    }
                    Log.e(TGA_GET, "get1:  " + size + "    startIndex:" + startIndex + "endIndex:" + endIndex);
                    if (startIndex != -1 && endIndex != -1) {
                        getData(
                            agreementtype,
                            ByteUtilPlus.subBytes(buffer!!, startIndex, endIndex - startIndex + 1)
                        )
                        val restStart = endIndex + 1
                        lastbytes = ByteUtilPlus.get00Bytes(0)
                        // Bytes after endIndex in this buffer are searched again for further
                        // packets.
                        startIndex = -1
                        endIndex = -1
                        if (lastbytes.size != 0) {
                            Log.e(
                                TGA_GET,
                                "lastbytes1:  " + StringUtil.ByteArray2HexString(
                                    lastbytes
                                )
                            );
                        }
                        if (restStart < size) {
                            parse(ByteUtilPlus.subBytes(buffer!!, restStart, size - restStart), size - restStart)
                        }
                    } else if (startIndex != -1 && endIndex == -1) {
                        // startIndex stays set, so the next buffer takes the continuation branch
                        // below.
                        lastbytes = ByteUtilPlus.subBytes(buffer!!, startIndex, size - startIndex)
                    }
                } else {
                    // 新的包进来
                    // 取这个包里需要的数据
                    if (agreementtype == MCUOrderUtil.agreementOrder) {
                        // Here endIndex is an index into the new buffer. For example, with a
                        // 17-byte packet, 10 bytes held and a 12-byte buffer, 7 bytes are needed,
                        // endIndex is 6, and bytes 7 to 11 are parsed again.
                        if ((agreementOrderLen - lastbytes.size) <= size) {
                            endIndex = agreementOrderLen - lastbytes.size - 1;
                        }
                    } else if (agreementtype == MCUOrderUtil.agreementMM) {
                        if ((agreementMMLen - lastbytes.size) <= size) {
                            endIndex = agreementMMLen - lastbytes.size - 1;
                        }
                    }
                    Log.e(TGA_GET, "get2:  " + size + "    startIndex:" + startIndex + "endIndex:" + endIndex);
                    // Not enough bytes yet: the whole buffer is appended and the packet stays in
                    // progress.
                    if (endIndex == -1) {
                        lastbytes =ByteUtilPlus.bytesAdd(lastbytes, buffer!!)
                    } else {
                        getData(
                            agreementtype,
                            ByteUtilPlus.bytesAdd(lastbytes, ByteUtilPlus.subBytes(buffer!!, 0, endIndex + 1))
                        )
                        val restStart = endIndex + 1
                        lastbytes = ByteUtilPlus.get00Bytes(0);
                        startIndex = -1;
                        endIndex = -1;
                        if (lastbytes.size != 0) {
                            Log.e(
                                TGA_GET,
                                "lastbytes2:  " + StringUtil.ByteArray2HexString(
                                    lastbytes
                                )
                            );
                        }
                        if (restStart < size) {
                            parse(ByteUtilPlus.subBytes(buffer!!, restStart, size - restStart), size - restStart)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure drops the partial packet and restarts header search with the next
                // buffer.
                lastbytes = ByteUtilPlus.get00Bytes(0);
                startIndex = -1;
                endIndex = -1;
                Log.e(TGA_GET, "getDatafromMCU" + e.message);
            }
            }
            parse(buffer, size)
        }
    }

    fun getData(type: Int, byteArray: ByteArray) {
        var byteArrayClone: ByteArray
        // The clone taken here is what gets dispatched.
        byteArrayClone = byteArray.clone()
        getDataThreadExecutor!!.execute {
            Log.e(
                TGA_GET,
                Thread.currentThread().name + " get over1:  " + StringUtil.ByteArray2HexString(
                    byteArray
                )
            )
            // Both packet kinds are checked, but only order packets are passed on; MM packets end
            // here.
            if (MCUOrderUtil.isNormalPackage(type, byteArray)) {
                Log.e(TGA_GET, Thread.currentThread().name + " getData2：srs success")
                if (type == MCUOrderUtil.agreementOrder) {
                    mcuAgreementOrder.OrderAgreement(byteArrayClone)
                }
            } else {
                Log.e(TGA_GET, Thread.currentThread().name + " getData3：srs error")
            }

        }
    }

    /**
     * Clears the pending list and reloads nothing.
     */
    override fun loadUnsendList() {
        unSendList.clear()
    }

    override fun sendData2Server(bean: GpsBeanFromMCU, lis: Listen.WriteListener) {
        try {
            val gpsb = bean.getGpsData()
            // Byte 0 of the stored data selects the socket; the length read from bytes 1 and 2
            // gives the payload size, and the payload starts at byte 3.
            val linkno = ByteUtilPlus.getInt(gpsb[0])
            MyApp.LastLinkNO = (linkno);
            val server_data = ByteUtilPlus.subBytes(gpsb, 3, ByteUtilPlus.getShort2Int(gpsb, 1));
            if (MyApp.socketUtilmap.containsKey(linkno)) {
                MyApp.socketUtilmap[linkno]!!.writeData(server_data, lis)
            } else {
                // The listener is told -1 when no socket exists for that link number.
                lis.writeResult(-1, "找不到linkNo=" + linkno)
            }
            return
        } catch (e: java.lang.Exception) {
            // On an exception, only a log line is written and the listener is not called.
            Log.e("senddata2server", "error:" + e.message)
        }

    }

    /**
     * The record is marked sent and saved whatever the result value.
     */
    override fun doSendCallback(bean: GpsBeanFromMCU, result: Int) {
        bean.isSend = true
        GpsFromMcuHelper.getGpsdbHelper().update(bean)
    }

    /**
     * 解析数据
     */
    fun initgetcce() {
        Log.e("gpsbytelinked", "initgetcce")
        var locdata = 0.toByte();
        // Parsing runs on its own thread; the thread is closed once the job completes.
        val ctx = newSingleThreadContext("GPSSerial_get_cce")
        llJob = GlobalScope.launch(ctx) {
            while (isActive) {
                try {
                    // Waits while the callback is appending to the queue.
                    if (isGetIng) {
                        delay(2);
                        stopOrderCount++;
                    } else {
                        if (bytelinked != null && bytelinked!!.size >= 1) {
                            // 获取一个数
                            locdata = bytelinked!!.removeFirstbybyte();
                            if (datatype == MCUOrderUtil.agreementMM) {
                                MMBytes.add(locdata);
                                if (MMBytes.size == 4) {
                                    // 第3、4字节为长度，整包长度 = 长度 + 6
                                    mmLen = 6 + ByteUtilPlus.getShortBig(MMBytes.getbytes(2, 2));
                                } else if (MMBytes.size == mmLen) {
                                    getData(datatype, MMBytes.getbytes(0, mmLen));
                                    clearBytes();
                                }
                            } else if (datatype == MCUOrderUtil.agreementOrder) {
                                OrderBytes.add(locdata);
                                if (OrderBytes.size == 9) {
                                    // 第8、9字节为长度，整包长度 = 长度 + 12
                                    orderLen =
                                        12 + ByteUtilPlus.getShortBig(OrderBytes.getbytes(7, 2));
                                    // A declared length of 2000 or more drops the packet at once,
                                    // and the search restarts with the next byte.
                                    if (orderLen >= 2000) {
                                        Log.e(
                                            "gpsbytelinked",
                                            Thread.currentThread().name + " 协议解析数据长度太长，可能已出问题 orderLen:" + orderLen + "  OrderBytes.size" + OrderBytes.size
                                        );
                                        clearBytes();
                                    }
                                } else if (OrderBytes.size == orderLen) {
                                    Log.e(
                                        "gpsbytelinked",
                                        Thread.currentThread().name + "  完整包 " + ByteUtilPlus.bytesToHexString(
                                            OrderBytes.getbytes()
                                        )
                                    );
                                    getData(datatype, OrderBytes.getbytes(0, orderLen));
                                    clearBytes();
                                } else if (OrderBytes.size > 2000) {
                                    Log.e(
                                        "gpsbytelinked",
                                        Thread.currentThread().name + "  已组数据包太长，可能已出问题" + OrderBytes.size
                                    );
                                    clearBytes();

                                }
                            } else if (datatype == MCUOrderUtil.agreementNo) {
                                // Outside a packet, only 0x40 or 0xAB start one; any other byte is
                                // discarded.
                                if (locdata == 0x40.toByte()) {
                                    datatype = MCUOrderUtil.agreementOrder;
                                    OrderBytes.add(locdata);
                                } else if (locdata == 0xab.toByte()) {
                                    // Waits for the byte after 0xAB, then peeks at it without
                                    // removing it.
                                    while (bytelinked.size < 1) {
                                        delay(2);
                                    }
                                    if (bytelinked.getFirst() == 0xab.toByte()) {
                                        datatype = MCUOrderUtil.agreementMM;
                                        MMBytes.add(locdata);
                                        MMBytes.add(bytelinked.removeFirstbybyte());
                                    } else {
                                        // A single 0xAB is dropped; the byte that follows stays
                                        // queued and is tested as a possible header.
                                        clearBytes();
                                    }
                                }
                            } else {
                                // 乱包，丢掉
                                clearBytes();
                            }
                        } else {
                            // Sleeps 100 ms while the queue is empty.
                            delay(100);
                        }
                    }
                } catch (e: Exception) {
                    Log.e(
                        TAG,
                        Thread.currentThread().name + "   gpsbytelinked  getData    " + e.toString() + "   " + bytelinked!!.size
                    );

                    // Any error discards all queued bytes as well as the partial packet. If the
                    // job is cancelled during a delay, that CancellationException also lands here,
                    // and the delay(100) below throws again and ends the loop.
                    if (bytelinked != null) {
                        Log.e(
                            TAG,
                            Thread.currentThread().name + "gpsbytelinked  getData error tai duo " + bytelinked!!.size
                        );

                        bytelinked!!.clear();
                        clearBytes();
                    }
                    delay(100);
                }
            }
        }
        llJob?.invokeOnCompletion { ctx.close() }
    }

    /**
     * Returns the coroutine parser to header search, with no packet lengths known.
     */
    fun clearBytes() {
        mmLen = -1;
        orderLen = -1;
        datatype = MCUOrderUtil.agreementNo;
        MMBytes.clear();
        OrderBytes.clear();
    }

    /**
     * Formats in the default time zone, unlike getcceString, which formats in UTC.
     */
    fun gettimestr(data: Date): String {
        val sdf = SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
        return sdf.format(data)
    }

    /**
     * Sets isSleep first so that the GPS task stops driving the LEDs and the delayed close below
     * can take effect.
     */
    override fun doSleep() {
        isSleep = true
        super.doSleep()
        llJob?.cancel();
        if (senggpsTimerTask != null) {
            senggpsTimerTask?.cancel()
            senggpsTimerTask = null
        }
        // shutdownNow is what stops the periodic send; the executor cannot be reused, so doWakeup
        // builds a new one.
        gpsService?.shutdownNow()
        myCommand.mcuOrderCommunication?.sleep();
        myCommand.doSleep()

        // The port closes 500 ms after the other channels are put to sleep, on a separate Timer
        // thread, unless a wakeup came first.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                Log.e("serialToolForGPS", "close after 500")
                if (isSleep) serialToolForGPS?.close();
            }
        }, 500)
    }

    override fun doWakeup() {
        Log.e("kkkkl_mcu_gps_send kkkkl_mcu_order", "doWakeup" + isSleep)
        // Calls made while awake are ignored, so the workers are never started twice.
        if (isSleep) {
            //唤醒
            isSleep = false;
            super.doWakeup()
            serialToolForGPS?.open();

            // In the non-W build, a new parse job and a new send executor replace the ones stopped
            // by doSleep.
            if (!Parameter.checkYVersion(Parameter.YVersion_WGPS)) {
                initgetcce()
                initGpsService()
            }
            val mcuOrderCommunication = myCommand.mcuOrderCommunication
            mcuOrderCommunication?.wakeUp()
            myCommand.doWakeUp()
        }
    }

}
