/*
 * Turns a raw byte stream from a peripheral link into checked command frames, acts on each frame's
 * function code, and queues framed replies for a subclass to send. Bytes placed in bytelinked are
 * assembled on one dedicated coroutine into frames that begin with byte 64 and carry a big-endian
 * length at offsets 7 and 8. A ten-thread pool then validates each frame and dispatches it by code
 * in OrderAgreement. Replies built by sendOrder go into the bounded writeData queue, which a
 * second single-thread coroutine drains into the abstract write. Handlers share the socket map,
 * GPS fields and link number held in MyApp. open must run before any frame flows, and closeThread
 * stops both loops.
 */
package com.bellebex.mei_utils.Agreement.peripherals

import android.content.Context
import android.os.Build
import android.util.Log

import com.bellebex.mei_utils.BitmapUtil
import com.bellebex.mei_utils.CommonUtil
import com.bellebex.mei_utils.Data.MutimediaDataInfo
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.Data.TCPAndUDP
import com.bellebex.mei_utils.FileUtils2
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.StringUtil
import com.bellebex.mei_utils.socket.Listen
import com.bellebex.mei_utils.socket.SocketUtil
import com.bellebex.mei_utils.socket.TCPSocket
import com.bellebex.mei_utils.socket.UDPSocket
import com.bellebex.mei_utils.web.WebSeeting
import com.example.trackergps.Util.DateUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.FtpEvidenceHelper
import com.bratara.eep2idhelper.model.peripherals.PerGPSInfo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

abstract class BasePerAgreement(context: Context) {
    protected var Mode = 0
    /**
     * Inbound byte queue, drained one byte at a time by the assembly loop in initgetData. It is
     * cleared whenever a frame length is rejected or the loop throws, so any bytes buffered at
     * that moment are dropped.
     */
    var bytelinked: LinkedBlockingDeque<Byte> = LinkedBlockingDeque<Byte>()
    /**
     * Bytes of the frame being assembled, starting with the 64 start byte. Only the assembly loop
     * adds to it, and clearBytes resets it.
     */
    var OrderBytes: LinkedList<Byte> = LinkedList<Byte>()
    /**
     * Expected total frame length. It stays -1 until nine bytes have arrived, then becomes the
     * length field plus 12.
     */
    var orderLen = -1
    /**
     * Status byte 0, sent as the failure result of a time-set request. SUCCESS further down is 1.
     */
    var FAILURE = 0.toByte()
        private set
    open var TGA = "kkkkl_per"
    var Counts00 = 0
    var isSleep = false
    var Len = -1
    /**
     * Assembly state. agreementNo means waiting for a start byte and agreementOrder means
     * collecting a frame; any other value makes the loop reset to agreementNo.
     */
    var datatype = OrderUtil.agreementNo
    /**
     * Outgoing frames built by sendOrder, with capacity 100. sendOrder uses offer, so a frame is
     * discarded rather than blocking when the queue is full.
     */
    var writeData: ArrayBlockingQueue<ByteArray> =
        ArrayBlockingQueue<ByteArray>(100)
    /**
     * The send loop checks this together with isActive. closeThread sets it false, so the loop
     * ends at its next timed poll.
     */
    var isRuning = true
    var llJob: Job? = null
    var sendJob: Job? = null
    /**
     * Single-thread dispatchers owned by this object. They are created in initgetData and
     * startWriteData and closed in closeThread; each open call creates new ones and stores them in
     * these fields.
     */
    private var llContext: ExecutorCoroutineDispatcher? = null
    private var sendContext: ExecutorCoroutineDispatcher? = null
    /**
     * While true, the assembly loop stops consuming bytes and increments stopOrderCount every 2
     * ms. Bytes keep accumulating in bytelinked meanwhile.
     */
    var isGetIng = false
    var stopOrderCount = 0
    var index = 0
    var isSuccess = false
    open var sendBytesMax = 1024
    /**
     * Packet caches for file transfers, keyed by file name. getMultimediaData fills them, and an
     * entry is removed once its last packet index is requested.
     */
    var mutimediaDataMap: MutableMap<String, MutimediaDataInfo> = LinkedHashMap()
    /**
     * Set true when the host asks to enter dormancy and a control listener exists. This class
     * never clears it.
     */
    var isDormancy = AtomicBoolean(false)
    protected var mcuOrderControlListen: MCUCONTROLOrderListen? = null
    private var realDataListen: RealDataListen? = null
    private var hostControlListen: HostControlListen? = null
    protected lateinit var mContext: Context

    init {
        mContext = context
    }

    var byte00 = ByteUtilPlus.getByte(0)
    /**
     * Ten worker threads run validation and dispatch of assembled frames. Handlers for different
     * frames may therefore run concurrently and finish out of order.
     */
    var getDataThreadExecutor: ExecutorService = Executors.newFixedThreadPool(10)
    open fun doOpen() {
        open()
    }

    /**
     * Stops both loops. Frames already in writeData and bytes in bytelinked stay where they are.
     */
    open fun doClose() {
        closeThread()

    }

    /**
     * Order matters here. isRuning goes false first so the send loop exits, then each job is
     * cancelled before its dispatcher thread is closed.
     */
    fun closeThread() {
        isRuning = false
        if (null != llJob) {
            Log.e(TGA, "关闭组包")
            llJob?.cancel()
            llJob = null
        }
        llContext?.close()
        llContext = null
        if(null!=sendJob){
            sendJob?.cancel()
            sendJob=null
        }
        sendContext?.close()
        sendContext = null

    }

    /**
     * Sleep stops both loops but keeps the queues. doWakeup reopens them only after a doSleep has
     * set isSleep, so a second wakeup in a row does nothing.
     */
    open fun doSleep() {
        isSleep = true
        Log.e("kkkkl_jsalt", "休眠Bsba")
        closeThread()
    }

    open fun doWakeup() {
        if (isSleep) {
            isSleep = false
            open()
            Log.e("kkkkl_jsalt", "唤醒Bsba串口")
        }

    }


    /**
     * Starts the assembly loop and the send loop. Each call creates new dispatchers and jobs in
     * the same fields, so pair it with closeThread.
     */
    fun open() {

        isRuning = true
        initgetData()
        startWriteData()
    }

    /**
     * 将子类收到的字节组装成完整命令包
     */
    protected fun initgetData() {
        // The dedicated thread keeps this loop's delays and byte handling apart from the send
        // loop.
        llContext = newSingleThreadContext("per_getData")
        llJob = GlobalScope.launch(llContext!!) {
            Log.e(TGA, "initgetData llJob " + isActive)
            while (isActive) {
                try {
                    if (isGetIng) {
                        delay(2L)
                        stopOrderCount++
                        continue
                    }

                    // Peek, then remove. The element read is the one removed as long as this loop
                    // is the only consumer of bytelinked.
                    val element = bytelinked.firstOrNull()
                    if (null != element) {
                        bytelinked.removeFirst()

                        if (datatype == OrderUtil.agreementOrder) {
                            OrderBytes.addLast(element)
                            // At nine bytes the header is complete. Bytes 7 and 8 give the payload
                            // length big-endian, and the whole frame is that length plus 12. For
                            // example, a length field of 0x0005 gives orderLen 17, so the frame is
                            // handed on when the 17th byte arrives.
                            if (OrderBytes.size == 9) {
                                orderLen =
                                    ByteUtilPlus.getShortBigEnd(
                                        ByteUtilPlus.subBytes(
                                            OrderBytes.toByteArray(),
                                            7,
                                            2
                                        )
                                    ) + 12
                                // A length over 2000 is treated as corrupt. Both the pending input
                                // and the partial frame are discarded, and the loop resyncs on the
                                // next start byte.
                                if (orderLen > 2000) {
                                    Log.e(TGA, "orderbytelinked 长度有问题，出错:")
                                    bytelinked.clear()
                                    clearBytes()
                                    continue
                                }
                                continue
                            } else if (OrderBytes.size == orderLen) {

                                var bs = OrderBytes.toByteArray()
                                // Bytes still waiting after a full frame are only logged here.
                                // They stay queued and feed the next frame.
                                if (bytelinked.size != 0) {
                                    var bs1 = bytelinked.toByteArray()
                                    Log.e(
                                        TGA,
                                        "orderbytelinked ${Thread.currentThread().getName()}组完包剩余的:${ByteUtilPlus.bytesToHexString(
                                            bs1
                                        )}"
                                    )
                                }
                                Log.e(
                                    TGA,
                                    "orderbytelinked ${Thread.currentThread().getName()} bytelinked:${bytelinked.size}  完整包 ${ByteUtilPlus.bytesToHexString(
                                        bs
                                    )}"
                                )


                                // bs is a fresh array from toByteArray, and getData clones it
                                // again before the pool runs. Resetting OrderBytes afterwards
                                // therefore leaves the queued frame unchanged.
                                getData(datatype, bs)
                                clearBytes()
                                Log.e(TGA, " stopOrderCount:$stopOrderCount clearBytes ")
                            }
                        } else if (datatype == OrderUtil.agreementNo) {
                            // In the waiting state, every byte other than 64 is dropped. A 64 byte
                            // starts a new frame and resets stopOrderCount.
                            if (null == element || element != 64.toByte()) {
                                clearBytes()
                                continue
                            } else {
                                stopOrderCount = 0
                                datatype = OrderUtil.agreementOrder
                                OrderBytes.addLast(element)
                                continue
                            }

                        } else {
                            clearBytes()
                            continue
                        }
                    } else {
                        // Empty input is polled every 10 ms instead of blocking, so the loop sees
                        // cancellation through isActive.
                        delay(10L)
                        continue
                    }

                } catch (e: Exception) {
                    // Any failure during assembly drops all buffered input and the partial frame,
                    // then pauses 50 ms before resuming.
                    Log.e(
                        TGA,
                        "${Thread.currentThread().getName()}  orderbytelinked  getData ${e.message}   ${e.toString()}   ${bytelinked.size}"
                    )
                    e.printStackTrace()
                    bytelinked?.let {
                        Log.e(
                            TGA,
                            "${Thread.currentThread().getName()}  orderbytelinked  getData error tai duo ${it.size}"
                        )
                        bytelinked.clear()
                        clearBytes()
                    }
                    delay(50L)
                }
            }
        }
    }

    /**
     * 校验命令包，正确则交给 OrderAgreement 处理。
     * @param byteArray
     */
    fun getData(type: Int, byteArray: ByteArray) {
        // Returns at once, because validation by OrderUtil.isNormalPackage and dispatch both run
        // on the pool. Only agreementOrder frames that pass validation reach OrderAgreement, and
        // an exception inside it is logged without a reply.
        try {
            // 多线程处理，需要copy
            var bytes = byteArray.clone()
            getDataThreadExecutor.execute {
                Log.e(
                    TGA,
                    "${Thread.currentThread().getName()} get over1:  ${StringUtil.ByteArray2HexString(
                        bytes
                    )}"
                )

                if (OrderUtil.isNormalPackage(type, byteArray)) {
                    Log.e(TGA, "${Thread.currentThread().getName()} getData2：srs success")
                    if (type == OrderUtil.agreementOrder) {
                        try {
                            OrderAgreement(bytes)
                        } catch (e: Exception) {
                            Log.e(TGA, "${Thread.currentThread().getName()} OrderAgreement:${e.message}")
                        }
                    }
                } else {
                    Log.e(TGA, "${Thread.currentThread().getName()} getData3：srs error")
                }
            }

        } catch (e: Exception) {
            Log.e(TGA, "${Thread.currentThread().getName()} getData:${e.message}")
        }
    }


    /**
     * Returns assembly to the waiting state. bytelinked is not touched, so unread input survives a
     * reset unless the caller clears it too.
     */
    fun clearBytes() {
        orderLen = -1
        datatype = OrderUtil.agreementNo
        OrderBytes.clear()
    }


    /**
     * Reads the frame layout: function code at offsets 5 and 6, payload length at 7 and 8, payload
     * from offset 9. Each branch answers through sendOrder, which only queues the reply, and an
     * unmatched code gets no reply at all. A COMMUNICATION_TO_CONFIRM frame is echoed under the
     * same code with the bs00 payload.
     */
    fun OrderAgreement(bytes: ByteArray) {
        var functionCode = ByteUtilPlus.getShort2Int(bytes, 5)
        var len = ByteUtilPlus.getShort2Int(bytes, 7)
        var data = ByteUtilPlus.subByte(bytes, 9, len)
        Log.e(
            TGA, "FunctionCode : " + ByteUtilPlus.getHexString(ByteUtilPlus.subBytes(bytes, 5, 2)) +
                    "data : " + ByteUtilPlus.getHexString(bytes)
        )
        var bs00 = ByteUtilPlus.get00Bytes(0)
        if (functionCode == FunctionCode.COMMUNICATION_TO_CONFIRM) {
            sendOrder(functionCode, bs00)
        } else if (functionCode == 0x0A01) {
            // Alarm acknowledgement. A value of 1 in the first payload byte drops the tail entry
            // of AlarmDataList; any other value resends that tail entry. The lock is the same one
            // reportAlarmToMCU takes when it pushes to the head.
            Log.e(TGA, "主机已接收报警" + StringUtil.ByteArray2HexString(bytes))
            try {
                synchronized(AlarmDataList) {
                    var confirmNumber = ByteUtilPlus.getInt(data[0])
                    if (confirmNumber == 1) {
                        if (!AlarmDataList.isEmpty()) {
                            AlarmDataList.removeLast()
                        }
                    } else {
                        if (!AlarmDataList.isEmpty()) {
                            var last = AlarmDataList.last()
                            sendOrder(functionCode, last)
                        }
                    }
                }

            } catch (e: Exception) {
                Log.e(TGA, " REPORT_ALARM Error:" + e.message)
            }

        } else if (functionCode == 0x0A02) {
            // The payload is cloned before the multimedia and GPS handlers keep or parse it.
            getMultimediaData(data.clone())
        } else if (functionCode == 0x0A03) {
            getGPSInfo(data.clone())
        } else if (functionCode == 0x0A04) {
            Log.e(TGA, "ESTABLISH_TCPUDP_CONNECTION:" + StringUtil.ByteArray2HexString(data))
            // Opens or replaces the link described in the payload. The reply comes later from the
            // socket listener as 0x0A04, carrying 1 on connect or 0 on disconnect.
            var tcpAndUDP = TCPAndUDP(data)
            initSocket(tcpAndUDP)

        } else if (functionCode == 0x0A05) {
            Log.e(TGA, "SHUTDOWN_TCPUDP_CONNECTION:" + StringUtil.ByteArray2HexString(data))
            var LinkNO = ByteUtilPlus.getInt(data[0])
            // Link number 0xFF closes every connected socket; any other number closes only that
            // link, if the map holds it. The reply is always 1, whether or not a socket was found.
            if (LinkNO == 0xFF) {
                for (socketutil in MyApp.socketUtilmap.values) {
                    if (socketutil.isConnect) {
                        socketutil.closeSocket()
                    }
                }
            } else {
                MyApp.socketUtilmap.get(LinkNO)?.closeSocket()
            }
            sendOrder(0x0A05, ByteUtilPlus.get1Bytes(1))
        } else if (functionCode == 0x0A06) {
            Log.e(TGA, "QUERY_TCPUDP_CONNECTION:" + StringUtil.ByteArray2HexString(data))

            queryTcpudpConnection()
        } else if (functionCode == 0x0A07) {
            Log.e(TGA, "SEND_GPRS_TO_SERVER:" + StringUtil.ByteArray2HexString(data))

            sendDataToServer(data)
        } else if (functionCode == 0x0A08) {
            Log.e(TGA, "QUERY_SEND_RESULTS:" + StringUtil.ByteArray2HexString(data))

            var linkNo = ByteUtilPlus.getInt(data[0])
            sendDataResultsState(linkNo)
        } else if (functionCode == 0x0A0C) {
            Log.e(TGA, "MDVR_TIME_WR:" + StringUtil.ByteArray2HexString(data))

            // The first payload byte picks the direction. False sets the system clock from bytes 1
            // to 6, and true returns the current time.
            if (!ByteUtilPlus.getBoolean(data[0])) {
                setSystemdate(data)
            } else {
                getSystemdate()
            }
        } else if (functionCode == 0x0A0D) {

            Log.e(TGA, "READ_DVR_INFORMATION:" + StringUtil.ByteArray2HexString(data))
            // Only request type 0 is answered; other values get no reply.
            if (ByteUtilPlus.getInt(data[0]) == 0) {
                readVersionInformation()
            }
        } else if (functionCode == 0x0A0E) {

            Log.e(TGA, "CONTROL_ENTER_THE_DORMANT" + StringUtil.ByteArray2HexString(data))
            // Enter-dormancy request. With a listener, the reply payload+1 is sent 500 ms after
            // doenterTheDormant(1) returns true, and nothing is sent if it returns false. With no
            // listener, the reply payload+0 is sent at once. Request type 1 is answered with
            // payload+1 and calls no listener.
            if (ByteUtilPlus.getInt(data[0]) == 0) {
                if (mcuOrderControlListen != null) {
                    isDormancy.set(true)
                    if (mcuOrderControlListen!!.doenterTheDormant(
                            1
                        )
                    ) {
                        // The Timer runs on its own thread, so the delayed reply is queued
                        // independently of this worker.
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                sendOrder(
                                    0x0A0E,
                                    ByteUtilPlus.bytesContact(data, ByteUtilPlus.get1Bytes(1))
                                )
                            }
                        }, 500)
                    }
                } else
                    sendOrder(
                        0x0A0E,
                        ByteUtilPlus.bytesContact(data, ByteUtilPlus.get1Bytes(0))
                    )
            } else if (ByteUtilPlus.getInt(data[0]) == 1) {
                sendOrder(
                    0x0A0E,
                    ByteUtilPlus.bytesContact(data, ByteUtilPlus.get1Bytes(1))
                )
            }
        } else if (functionCode == 0x0A10) {
            // Acknowledges with 1 before calibration starts. The result goes out later as 0x0A11
            // through notificationCalibrationResults.
            sendOrder(0x0A10, ByteUtilPlus.get1Bytes(1))
            if (hostControlListen != null) {
                hostControlListen?.startCalibration()
            }
        } else if (functionCode == 0x0A12) {
            setParameter(functionCode, data)

        }
    }

    /**
     * 主机设置Perphraly机器参数命令回调
     */
    fun setParameter(functionCode: Int, data: ByteArray) {
        // Replies under the same function code with the listener's return value as one byte. With
        // no listener, nothing is sent.
        if (hostControlListen != null) {
            var parameter = hostControlListen?.setParameter(functionCode, data)
            sendOrder(functionCode, ByteUtilPlus.get1Bytes(parameter!!))
        }
    }

    /**
     * 查询  设备软件、硬件、外设软件等版本信息
     */
    fun readVersionInformation() {
        // A cached version object in MyApp takes priority. Otherwise a 320-byte reply is built
        // from five 64-byte fields: zeros, kernel text, zeros, app version and web version.
        var systemHisiVersion = MyApp.systemHisiVersion
        if (systemHisiVersion != null) {
            Log.e(TGA, "hehedatest " + systemHisiVersion.toString())
            sendOrder(0x0A0D, systemHisiVersion.toBytes())
        } else {


            var versionCode = WebSeeting.getWebVersion()

            // The kernel text is the part of Build.ID after its first underscore; for example,
            // "AB_12.3" gives "12.3". With no underscore it stays empty.
            var devide = Build.ID
            var kernerl = ""
            if (devide.indexOf("_") >= 0)
                kernerl = devide.substring(devide.indexOf("_") + 1)

            // The app version joins the device model and a manifest metadata string read through
            // mContext.
            var APP_VERSION = Parameter.DeviceModel + "-" + CommonUtil.getMetadataString(mContext)

            Log.e(
                TGA,
                "hehedatest readVersionInformation  app:${APP_VERSION}   web:${versionCode}  kernel:${kernerl}"
            )
            var bytes = ByteUtilPlus.bytesContact(
                ByteUtilPlus.get00Bytes(64),
                ByteUtilPlus.getBytes(kernerl, 64),
                ByteUtilPlus.get00Bytes(64),
                ByteUtilPlus.getBytes(APP_VERSION, 64),
                ByteUtilPlus.getBytes(versionCode, 64)
            )
            sendOrder(0x0A0D, bytes)
        }
    }

    fun setSystemdate(data: ByteArray) {
        //    stringformat("%02d", i) 少于两位在前面补0
        val year = ByteUtilPlus.getInt(data[1]) + 2000
        val month = ByteUtilPlus.getInt(data[2])
        val day = ByteUtilPlus.getInt(data[3])
        val hour = ByteUtilPlus.getInt(data[4])
        val minute = ByteUtilPlus.getInt(data[5])
        val second = ByteUtilPlus.getInt(data[6])
        val date: String = String.format("%04d%02d%02d.%02d%02d%02d", year, month, day, hour, minute, second)
        if (DateUtil.instance.setSystemDate(date)) {
            sendOrder(
                0x0A0C,
                byteArrayOf(0, SUCCESS)
            )
        } else {
            sendOrder(
                0x0A0C,
                byteArrayOf(0, FAILURE)
            )

        }
    }

    fun getSystemdate() {
        // Reply layout: 1, then year minus 2000, month, day, hour, minute and second, seven bytes
        // in all, taken from the local time string.
        val sdf = SimpleDateFormat("yyyyMMddHHmmss")
        val date = Date(System.currentTimeMillis()) //获取当前时间
        var format = sdf.format(date)
        var byte = byteArrayOf(1)
        val year = format.substring(0, 4).toInt() - 2000
        byte = ByteUtilPlus.bytesAdd(byte, ByteUtilPlus.getByte(year))
        val month = format.substring(4, 6).toInt()
        byte = ByteUtilPlus.bytesAdd(byte, ByteUtilPlus.getByte(month))
        val day = format.substring(6, 8).toInt()
        byte = ByteUtilPlus.bytesAdd(byte, ByteUtilPlus.getByte(day))
        val hour = format.substring(8, 10).toInt()
        byte = ByteUtilPlus.bytesAdd(byte, ByteUtilPlus.getByte(hour))
        val minute = format.substring(10, 12).toInt()
        byte = ByteUtilPlus.bytesAdd(byte, ByteUtilPlus.getByte(minute))
        val second = format.substring(12).toInt()
        byte = ByteUtilPlus.bytesAdd(byte, ByteUtilPlus.getByte(second))
        sendOrder(0x0A0C, byte)
    }

    /**
     * Immediate status for a 0x0A07 send request. It is 1 when the data is queued for writing, 2
     * when the link is missing or not connected, 3 when the payload is too large, and 4 for a bad
     * link number or an error.
     */
    fun sendDatastate(results: Byte) {
        sendOrder(0x0A07, ByteUtilPlus.get1Bytes(results))
    }

    /**
     * Result of the last send on each link, indexed by link number: 3 while writing, 1 when
     * written, 2 when failed. Its size also sets which link numbers are accepted.
     */
    var GPRSState = ByteUtilPlus.getBytes(10, 2)
    val SUCCESS = 0x01.toByte()

    /**
     * Link numbers outside GPRSState are answered with 2.
     */
    fun sendDataResultsState(linkNo: Int) {
        if (GPRSState.size > linkNo)
            sendOrder(
                0x0A08,
                byteArrayOf(
                    (GPRSState[linkNo])
                )
            )
        else
            sendOrder(0x0A08, byteArrayOf(2))
    }

    fun sendDataToServer(data: ByteArray) {
        // Request layout: link byte, 2-byte length, then that many payload bytes. Every path sends
        // an immediate status through sendDatastate. Except for a bad link number or an exception,
        // each path also sends a 0x0A08 result carrying the link state. A whole request over 1463
        // bytes is refused with status 3 and nothing is written.
        Log.e(TGA, "Save data:" + StringUtil.ByteArray2HexString(data))
        try {

            var LinkNO = ByteUtilPlus.getInt(data[0])
            if (LinkNO < 0 || LinkNO >= GPRSState.size) {
                Log.e(TGA, "SEND_GPRS_TO_SERVER link number out of range: $LinkNO")
                sendDatastate(0x04)
                return
            }
            // Records the last link used in shared MyApp state before the socket is checked.
            MyApp.LastLinkNO = LinkNO
            GPRSState[LinkNO] = 3
            val len = ByteUtilPlus.getShort2Int(data, 1)
            var sendData = ByteUtilPlus.subBytes(data, 3, len)

            if (MyApp.socketUtilmap.containsKey(LinkNO)) {
                // If the map holds null for this link, the !! throws and the catch below answers
                // with status 4.
                if (MyApp.socketUtilmap[LinkNO]?.isConnect!!) {
                    if (data.size > 1463) {
                        GPRSState[LinkNO] = 2
                        sendDatastate(0x03)
                        sendDataResultsState(LinkNO)
                    } else {
                        sendDatastate(0x01)
                        // Status 1 is queued before the write finishes. The listener later sets
                        // the link state to 1 for result 1 and to 2 for anything else, then
                        // reports it as 0x0A08.
                        MyApp.socketUtilmap[LinkNO]?.writeData(sendData, object :
                            Listen.WriteListener {
                            override fun writeResult(result: Int, cmd: String) {
                                if (result == -1) {
                                    GPRSState[LinkNO] = 2
                                    sendDataResultsState(LinkNO)
                                } else if (result == 1) {
                                    GPRSState[LinkNO] = 1
                                    sendDataResultsState(LinkNO)
                                } else {
                                    GPRSState[LinkNO] = 2
                                    sendDataResultsState(LinkNO)
                                }
                            }
                        })
                    }
                } else {
                    GPRSState[LinkNO] = 2
                    sendDatastate(0x02)
                    sendDataResultsState(LinkNO)
                }
            } else {

                GPRSState[LinkNO] = 2
                sendDatastate(0x02)
                sendDataResultsState(LinkNO)
            }
        } catch (e: Exception) {
            Log.e(TGA, "SEND_GPRS_TO_SERVER is ERROR" + e.message)
            sendDatastate(0x04)

        }
    }

    fun queryTcpudpConnection() {
        // Reply layout: the socket count, then for each socket its mode byte (1 for TCP, 0 for
        // UDP, as createSocket sets them) and a state byte (1 connected, 3 connecting, 2
        // otherwise). For example, a connected TCP link plus a connecting UDP link give 2,1,1,0,3.
        // An empty map gets the single byte 0.
        var byteArray = ByteArray(0)

        if (MyApp.socketUtilmap == null || MyApp.socketUtilmap?.size == 0) {
            var byte = ByteUtilPlus.get1Bytes(0)
            sendOrder(0x0A06, byte)
        } else {
            var bytesAdd = ByteUtilPlus.bytesAdd(byteArray, ByteUtilPlus.getByte(MyApp.socketUtilmap?.size!!))
            for (sockets in MyApp.socketUtilmap.values) {
                bytesAdd =
                    ByteUtilPlus.bytesContact(bytesAdd, ByteUtilPlus.get1Bytes(sockets.ConnectMode))
                if (sockets.isConnect) {
                    bytesAdd = ByteUtilPlus.bytesContact(bytesAdd, ByteUtilPlus.get1Bytes(1))
                } else {
                    if (sockets.isCOnnectIng) {
                        bytesAdd = ByteUtilPlus.bytesContact(bytesAdd, ByteUtilPlus.get1Bytes(3))
                    } else {
                        bytesAdd = ByteUtilPlus.bytesContact(bytesAdd, ByteUtilPlus.get1Bytes(2))

                    }
                }
            }
            sendOrder(0x0A06, bytesAdd)
        }
    }

    /**
     * Forwards bytes received on a socket to the host as 0x0A09 frames. Each frame holds the link
     * byte, a 2-byte big-endian length and at most 1460 data bytes. For example, 3000 bytes go out
     * as three frames carrying 1460, 1460 and 80 bytes, in that order; exactly 1460 bytes take the
     * single-frame branch.
     */
    fun sendDatatoHost(linkNO: Int, byteArray: ByteArray) {
        var bytesAdd = byteArrayOf(ByteUtilPlus.getByte(linkNO))
        val length = byteArray.size
        if (length <= 1460) {
            bytesAdd = ByteUtilPlus.bytesContact(bytesAdd, ByteUtilPlus.get2lenBigEnd(byteArray.size), byteArray)
            sendOrder(0x0A09, bytesAdd)
        } else {

            var cloneArray = byteArray.clone()
            do {
                //数据分段
                val sonByte =
                    ByteUtilPlus.subByte(
                        cloneArray,
                        0,
                        if (cloneArray.size >= 1460) 1460 else cloneArray.size
                    )
                bytesAdd =
                    ByteUtilPlus.bytesContact(
                        byteArrayOf(ByteUtilPlus.getByte(linkNO)),
                        ByteUtilPlus.get2lenBigEnd(sonByte.size),
                        sonByte
                    )
                sendOrder(0x0A09, bytesAdd)
                //数据位移
                if (cloneArray.size <= 1460) break
                // Drops the chunk just sent. The loop ends after the frame whose chunk held the
                // last 1460 or fewer bytes.
                cloneArray = ByteUtilPlus.subByte(cloneArray, 1460)

            } while (true)

        }
    }


    /**
     * 标定结果通知
     * @param result true 完成返回
     * @param config 提供x，y，z轴数据
     */
    fun notificationCalibrationResults(result: Boolean, config: String) {
        // config is read as three '|'-separated numbers for x, y and z. Fewer parts leave all
        // three at 0, and a part that is not a number makes toFloat throw before anything is sent.
        // The 0x0A11 payload is the result byte followed by the three float encodings.
        Log.e(TGA, "Calibration result:$result  config:$config")
        var f = 0f
        var f1 = 0f
        var f2 = 0f
        var split = config.split("|")
        if (split.size >= 3) {
            f = split[0].toFloat()
            f1 = split[1].toFloat()
            f2 = split[2].toFloat()
        }
        var boolean = ByteUtilPlus.get1Bytes(result)
        var getX = ByteUtilPlus.getBytes(f)
        var getY = ByteUtilPlus.getBytes(f1)
        var getZ = ByteUtilPlus.getBytes(f2)
        var byteArray =
            ByteUtilPlus.bytesContact(boolean, getX, getY, getZ)
        Log.e(TGA, "Calibration x:$f  y:$f1  z:$f2")
        sendOrder(0x0A11, byteArray)

    }

    /**
     * Parses a GPS report from the host, passes it to the real-data listener and updates shared
     * MyApp fields. FIX 0xFF marks no fix and clears gpsinfo; otherwise gpsinfo is stored and
     * gpsValid is taken from FIX. A speed of 0xFFFF, or a latitude or longitude of 1, leaves the
     * previous speed or position text unchanged. The reply is 1, or 0 if parsing or the listener
     * throws.
     */
    fun getGPSInfo(byteArray: ByteArray) {
        try {
            var perGPSInfo = PerGPSInfo(byteArray)
            Log.e(TGA, perGPSInfo.toString())
            realDataListen?.getRealData(perGPSInfo)
            if (ByteUtilPlus.getInt(perGPSInfo.getFIX()) != 0xFF) {
                MyApp.gpsinfo = perGPSInfo
                Log.e(
                    "kkkkl_mcu_GPS sendGps" + " gps_time_error：",
                    "主机发来GPS数据:" + perGPSInfo.toString()
                )
                MyApp.gpsValid = ByteUtilPlus.getBoolean(perGPSInfo.getFIX())
            } else
                MyApp.gpsinfo = null
            if (perGPSInfo.getSPEED() != 0xFFFF)
                MyApp.gpsSpeed = perGPSInfo.getSPEED().toFloat()
            if (perGPSInfo.getLAT() != 1 && perGPSInfo.getLNG() != 1) {
                MyApp.LatLngString = perGPSInfo.toLatLngString()
            }
            sendOrder(0x0A03, ByteUtilPlus.get1Bytes(1))
        } catch (e: Exception) {
            e.printStackTrace()
            sendOrder(0x0A03, ByteUtilPlus.get1Bytes(0))
        }
    }


    /**
     * Wraps the payload with OrderUtil.combination under code cc and queues it; nothing is written
     * here. When the 100-slot queue is full, offer returns false and the frame is lost.
     */
    fun sendOrder(cc: Int, byteArray: ByteArray) {
        var combination = OrderUtil.combination(cc, byteArray)
        Log.e(TGA, "CC:${cc.toString(16)}      ${StringUtil.ByteArray2HexString(combination)}")
        writeData.offer(combination)
    }

    /**
     * Pending alarm reports. Access is guarded by synchronizing on the list itself, both here and
     * in the 0x0A01 handler.
     */
    var AlarmDataList: LinkedList<ByteArray> = LinkedList()
    /**
     * Builds an alarm payload: event number and speed as 2-byte big-endian values, a name-length
     * byte, the name bytes, then a 4-byte file size and a 4-byte packet count. The file is looked
     * up by name in the evidence database and compressed before it is sized; if no record exists,
     * size and count are 0. The packet count rounds up, so 2500 bytes with sendBytesMax 1024 gives
     * 3.
     */
    fun reportAlarmToMCU(
        sEventNumber: Int,
        suBuf: String,
        speeds: Int
    ) {
        var speeds = speeds
        var fileSize: Long = 0
        var ftpBeanByPicName = FtpEvidenceHelper.getFtpdbHelper().getFtpBeanByPicName(suBuf)
        var totalNumber = 0
        if (null != ftpBeanByPicName) {
            var filePathOrName = ftpBeanByPicName.getFileName()
            BitmapUtil.compressionPic(filePathOrName, 30)
            fileSize = FileUtils2.getbyteSize(filePathOrName)
            var ifileSize = fileSize.toInt()
            if (ifileSize % sendBytesMax == 0)
                totalNumber = ifileSize / sendBytesMax
            else
                totalNumber = ifileSize / sendBytesMax + 1
            Log.e(
                TGA,
                "文件名：" + suBuf + " 文件大小：" + fileSize + "   文件包数：" + totalNumber + "   每包数据：" + sendBytesMax
            )
        }

        // A speed of -1 means use the last GPS speed, truncated to an int, or 0 when none is
        // stored.
        if (speeds == -1) {
            if (MyApp.gpsSpeed != 0f) {
                speeds = MyApp.gpsSpeed.toInt()
            } else
                speeds = 0

        }
        var byte = ByteUtilPlus.getBytes(suBuf)

        var byteArray = ByteUtilPlus.bytesContact(
            ByteUtilPlus.get2lenBigEnd(sEventNumber),
            ByteUtilPlus.get2lenBigEnd(speeds),
            ByteUtilPlus.get1Bytes(byte.size),
            byte,
            ByteUtilPlus.get4Bytes(fileSize),
            ByteUtilPlus.get4Bytes(totalNumber)
        )

        reportAlarmToMCU(byteArray)
    }

    /**
     * Pushes the alarm to the head of the list and sends the head, so the newest alarm goes out at
     * once. An entry leaves the list only on a 0x0A01 acknowledgement.
     */
    fun reportAlarmToMCU(bytes: ByteArray) {
        Log.e(TGA, "reportAlarmToMCU111")

        synchronized(AlarmDataList) {
            AlarmDataList.addFirst(bytes)
            if (!AlarmDataList.isEmpty()) {
                Log.e(TGA, "reportAlarmToMCU222")
                var first = AlarmDataList.first()
                sendOrder(0x0A01, first)

            }
        }
    }

    /**
     * The request starts with a name-length byte and the name. The file is read once, split into
     * sendBytesMax pieces and cached under that name, so later packet requests reuse the cache.
     * For example, 2500 bytes at 1024 per packet give pieces of 1024, 1024 and 452. A missing
     * record or unreadable file yields a failure reply. This method and sendMultimediaData both
     * lock this object, so pool threads serve one request at a time.
     */
    @Synchronized
    fun getMultimediaData(data: ByteArray) {

        var nameLen = ByteUtilPlus.getInt(data[0])

        var filename = ByteUtilPlus.getString(ByteUtilPlus.subBytes(data, 1, nameLen))

        if (mutimediaDataMap.containsKey(filename)) {
            sendMultimediaData(true, data)
        } else {
            var ftpBeanByPicName =
                FtpEvidenceHelper.getFtpdbHelper().getFtpBeanByPicName(filename)
            var fileName2Byte = ""
            if (null != ftpBeanByPicName) {
                fileName2Byte = ftpBeanByPicName.getFileName()
            }
            var total = FileUtils2.getbytes(fileName2Byte)
            if (total != null) {
                var toalpackageNO = 0
                if (total.size % sendBytesMax == 0)
                    toalpackageNO = total.size / sendBytesMax
                else
                    toalpackageNO = total.size / sendBytesMax + 1

                var mutimediaDataInfo = MutimediaDataInfo(toalpackageNO)

                for (file in 0 until toalpackageNO) {
                    if (file == toalpackageNO - 1) {
                        var subByte = ByteUtilPlus.subByte(
                            total,
                            file * sendBytesMax,
                            total.size - file * sendBytesMax
                        )

                        mutimediaDataInfo.getPacketData().add(subByte)

                    } else {
                        var subByte =
                            ByteUtilPlus.subByte(total, file * sendBytesMax, sendBytesMax)
                        mutimediaDataInfo.getPacketData().add(subByte)
                    }

                }
                mutimediaDataMap.put(filename, mutimediaDataInfo)
                sendMultimediaData(true, data)

            } else {
                Log.e(TGA, "图片不存在或无数据内容")
                sendMultimediaData(false, data)
            }
        }
    }

    /**
     * After the name, the request carries a 4-byte packet index. The reply holds a success flag,
     * name length, name, index, a 2-byte length and the packet, or length 0 when the file was not
     * found or the index is out of range. A request too short to hold the index is dropped with no
     * reply.
     */
    @Synchronized
    fun sendMultimediaData(isSuccess: Boolean, data: ByteArray) {
        if (data.isEmpty()) {
            Log.e(TGA, "multimedia request is empty")
            return
        }
        var nameLen = ByteUtilPlus.getInt(data[0])
        if (nameLen < 0 || data.size < 1 + nameLen + 4) {
            Log.e(TGA, "multimedia request length error: ${data.size}")
            return
        }
        var filename = ByteUtilPlus.getString(ByteUtilPlus.subBytes(data, 1, nameLen))
        var nowPackageNO = ByteUtilPlus.get4Long(data, 1 + nameLen)
        Log.e(TGA, "${filename}第${nowPackageNO}包")

        var bs00 = ByteUtilPlus.get00Bytes(0)
        var mutimediaDataInfo = mutimediaDataMap.get(filename)
        val hasPacket = isSuccess && mutimediaDataInfo != null &&
                nowPackageNO >= 0 && nowPackageNO < mutimediaDataInfo.getPacketData().size

        var contant = ByteUtilPlus.bytesContact(
            ByteUtilPlus.getBytes(hasPacket),
            ByteUtilPlus.get1Bytes(nameLen),
            ByteUtilPlus.subBytes(data, 1, nameLen),
            ByteUtilPlus.get4Bytes(nowPackageNO)
        )

        var bytes = if (hasPacket) {
            ByteUtilPlus.bytesContact(
                contant,
                ByteUtilPlus.get2lenBigEnd(mutimediaDataInfo!!.getPacketData()
                        [nowPackageNO.toInt()].size),
                mutimediaDataInfo.getPacketData().
                        get(nowPackageNO.toInt())
            )
        } else {
            ByteUtilPlus.bytesContact(
                contant,
                ByteUtilPlus.get2lenBigEnd(0)
            )
        }
        sendOrder(0x0A02, bytes)

        // Serving index total minus 1 ends the transfer and frees the cache entry, even if earlier
        // packets were never requested. A later request for the same name reloads the file.
        if (mutimediaDataInfo != null && nowPackageNO == mutimediaDataInfo.getTotalNumber() - 1L) {
            mutimediaDataMap.remove(filename)
            Log.e(TGA, "发送了最后一包，释放map 还剩余：" + mutimediaDataMap.size)
            for (fileName in mutimediaDataMap.entries) {
                Log.e(TGA, "未传输图片名：" + fileName.key)
            }
        }

    }

    /**
     * poll() waits at most 100 ms, so after closeThread the loop ends within about that time.
     * Frames are spaced at least 100 ms apart.
     */
    fun startWriteData() {
        // Runs on its own thread, so Thread.sleep blocks only that thread. A frame already taken
        // from the queue is still written even if closeThread runs meanwhile.
        Log.e(TGA, "initAgreement startWriteData")
        sendContext = newSingleThreadContext("jsalt_sendData")
        sendJob = GlobalScope.launch(sendContext!!) {
            Log.e(TGA, "isRuning is $isRuning" + "isActive" + isActive)
            while (isActive && isRuning) {
                // The timed poll lets the loop notice a cancel or isRuning false.
                var take = writeData.poll(100L, TimeUnit.MILLISECONDS) ?: continue
                Log.e(TGA, "send:" + ByteUtilPlus.bytesToHexString(take))
                write(take)
                Thread.sleep(100L)
            }
            Log.e(
                TGA, "${Thread.currentThread().getName()}" +
                        "关闭发送携程" + isRuning
            )
        }

    }

    /**
     * The subclass implements this to push one complete framed reply to the peripheral. It is
     * called only from the send loop's thread.
     */
    abstract fun write(bytes: ByteArray)

    /**
     * Listeners are plain fields with no locking. A frame handled before a listener is set takes
     * the no-listener path; for example, a dormancy request is answered with 0.
     */
    fun setrealDataListen(listen: RealDataListen) {
        realDataListen = listen
    }

    fun setHostControlListen(listen: HostControlListen) {
        hostControlListen = listen;
    }


    fun setMCUCONTROLOrderListen(listen: MCUCONTROLOrderListen) {
        mcuOrderControlListen = listen
    }


    /**
     * Dormancy control supplied by the owner. Only doenterTheDormant is called here, and a true
     * result triggers the delayed reply.
     */
    interface MCUCONTROLOrderListen {
        fun doenterTheDormant(type: Int): Boolean
        fun cancelTheDormant(type: Int): Boolean
    }

    interface RealDataListen {
        fun getRealData(gpsInfo: PerGPSInfo)
    }

    /**
     * The Int from setParameter becomes the one-byte reply to 0x0A12. startCalibration runs right
     * after the 0x0A10 acknowledgement.
     */
    interface HostControlListen {
        fun setParameter(type: Int, byteArray: ByteArray): Int
        fun startCalibration()

    }

    /**
     * An existing link that is still connecting is only logged, and createSocket replaces it
     * anyway. The new socket is stored under its link number in the shared map, replacing any
     * earlier one. Its listener relays received data to the host as 0x0A09 frames and reports
     * connect and disconnect as 0x0A04 with 1 and 0.
     */
    private fun initSocket(link: TCPAndUDP) {
        if (MyApp.socketUtilmap.containsKey(link.getLinkNumer())) {
            var socketUtil = MyApp.socketUtilmap.get(link.getLinkNumer())
            if (socketUtil?.isCOnnectIng!!) {
                Log.e(
                    "kkkkl_mcu_order ", "SocketUtil 有socket创建中 linkNO:${link.getLinkNumer()}" +
                            " ip:${link.getIP()}"
                )
            }
        }
        var socketUtil = createSocket(
            link.getLinkNumer(),
            link.getConnectMode(),
            link.getIP(),
            link.getPort().toInt()
        )
        MyApp.socketUtilmap.put(link.getLinkNumer(), socketUtil)
        Log.e("kkkkl_mcu_order", "Soctet存入MAP" + MyApp.socketUtilmap.size)
        socketUtil.listen = object : Listen.SocketListen {
            override fun changeParmters() {
            }

            override fun Senddata(str: String) {
            }

            override fun Receivedata(
                messageR: String,
                saR: ShortArray,
                byteArrayR: ByteArray,
                linkNO: Int
            ) {

                sendDatatoHost(linkNO, byteArrayR);
            }

            override fun ConnectionSuccessful(linkNO: Int) {
                Log.e("SocketUtil", "ConnectionSuccessful")
                sendOrder(0x0A04, ByteUtilPlus.get1Bytes(1))
            }

            override fun disconnect() {
                Log.e("SocketUtil", "disconnect")
                // A disconnect closes the socket but leaves it in the map under its link number.
                socketUtil.closeSocket()
                sendOrder(0x0A04, ByteUtilPlus.get1Bytes(0))
            }

        }


    }

    /**
     * Mode 1 makes a TCP socket with ConnectMode 1; any other mode makes a UDP socket with
     * ConnectMode 0. An existing socket for the link is closed and reset first.
     */
    private fun createSocket(
        linkNO: Int,
        mode: Int,
        ip: String,
        port: Int
    ): SocketUtil {
        if (MyApp.socketUtilmap.containsKey(linkNO)) {
            if (MyApp.socketUtilmap.get(linkNO) != null) {
                var socketUtil = MyApp.socketUtilmap.get(linkNO)
                var connectMode = socketUtil?.ConnectMode
                var ip1 = socketUtil?.ip
                var port1 = socketUtil?.port
                // The old socket is closed and reset before it is replaced. For the same mode, IP
                // and port its listener goes first, so the host gets no 0x0A04 0 for the link it
                // reopens.
                if (mode != connectMode || ip != ip1 || port != port1) {
                    socketUtil?.closeSocket()
                    socketUtil?.setnull()
                } else {
                    socketUtil?.setnull()
                    socketUtil?.closeSocket()
                }
            }

        }
        var socketUtil: SocketUtil
        if (mode == 1) {
            socketUtil = TCPSocket()
            socketUtil.ConnectMode = 1
        } else {
            socketUtil = UDPSocket()
            socketUtil.ConnectMode = 0
        }
        socketUtil.initAddress(ip, port)

        if (socketUtil.initSocketTime != -1L) {
            if (System.currentTimeMillis() - socketUtil.initSocketTime > socketUtil.MAXTIME) {
                Log.e(
                    "SocketUtil ",
                    "上一次连接到现在超时了,  initSocketTime:" + socketUtil.initSocketTime
                )
                socketUtil.closeSocket()
                socketUtil.setnull()
            }
        }
        // Starts the connection with the application context and link number. The listener is
        // attached by initSocket in this class only after this returns.
        socketUtil.initSocket(MyApp.getAppContext(), linkNO)
        return socketUtil
    }
}
