/*
 * Implements a device-side endpoint for a framed binary protocol. Bytes placed in bytelinked are
 * read by a single-thread coroutine that splits them into frames on JsaltOrderUtil.IDENTIFIER,
 * unescapes and validates each frame, then hands it to OrderAgreement on a thread pool. The
 * handlers build replies with JsaltOrderUtil.combination and queue them on writeData, which a
 * second coroutine drains into the abstract write. A scheduled executor reads unsent alarm and
 * state reports from the database, sends them, and keeps each one in indextoindexMap under its
 * serial number until the peer acknowledges it. ADAS and DMS parameters are kept as hex strings in
 * JsaltSP, and firmware blocks are written to a CRC-checked file. doOpen must run before any
 * traffic flows, and doClose or doSleep stops the workers.
 */
package com.bellebex.mei_utils.Agreement.jsalt

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.bellebex.mei_utils.CRC16Tool
import com.bellebex.mei_utils.Data.MutimediaDataInfo
import com.bellebex.mei_utils.FileUtils2
import com.bratara.adas_dms_controller.Util.HexUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.StringUtil
import com.bellebex.mei_utils.Updata.UpdataSP
import com.bellebex.mei_utils.command.mcu.MCUOrderUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.model.jsalt.JsaltADASInfo
import com.bratara.eep2idhelper.model.jsalt.JsaltAlarmInfo
import com.bratara.eep2idhelper.model.jsalt.JsaltBasicInformation
import com.bratara.eep2idhelper.model.jsalt.JsaltDMSInfo
import com.bratara.eep2idhelper.model.jsalt.JsaltReportData
import com.bratara.eep2idhelper.model.jsalt.JsaltReportDataHelper
import com.bratara.eep2idhelper.model.jsalt.JsaltWorkingState
import com.bratara.eep2idhelper.model.jsalt.MultimediaInfoHelper
import com.bratara.eep2idhelper.model.jsalt.RealTimeDataInfo
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.LinkedList
import java.util.TimerTask
import java.util.concurrent.ArrayBlockingQueue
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

/**
 * Subclasses supply only the transport through write. Construction loads or creates the stored
 * parameters before any of the workers exist.
 */
abstract class BaseJsaltAgreement(context: Context) {
    /**
     * All four listeners stay null until their setters are called. Each call site uses ?. or
     * ?.let, so any event that arrives while its listener is unset is handled without that
     * callback.
     */
    private var controlListen: ControlListen? = null
    private var parameterListen: ParameterListen? = null
    private var realDataListen: RealDataListen? = null
    private var updataListen: UpdataListen? = null

    /**
     * The result decides the reply status byte: true sends 0 and false sends 1. If no
     * ControlListen is set, a take-pictures command gets no reply at all.
     */
    interface ControlListen {
        fun doTakingPictures(algorithmID: Int): Boolean
    }

    /**
     * Called after a peripheral's parameters are reset to defaults or successfully set, with the
     * peripheral number from the command.
     */
    interface ParameterListen {
        fun doUpParameter(peripheralNumber: Int)
    }

    /**
     * Receives every real-time data frame after it is parsed. No reply is sent for these frames.
     */
    interface RealDataListen {
        fun getRealData(realTimeDataInfo: RealTimeDataInfo)
    }

    /**
     * Receives the full path of the upgrade zip in the external cache dir. When it is unset, a
     * failure reply is sent at once instead.
     */
    interface UpdataListen {
        fun doUpdata(filename: String)
    }

    protected var Mode = 0

    protected lateinit var mContext: Context
    /**
     * Log tag used by most log calls; subclasses may override it.
     */
    open var TGA = "kkkkl_jsalt"

    lateinit var jsaltSP: JsaltSP

    /**
     * Stops doOpen from starting a second set of workers, and is part of the send loop's exit
     * condition.
     */
    var isRuning = false

    /**
     * Raw input buffer. The parser coroutine takes one byte at a time from its head.
     */
    var bytelinked = LinkedList<Byte>()

    /**
     * Bytes of the frame being assembled, including both the opening and the closing identifier
     * bytes.
     */
    var JsaltBytes = LinkedList<Byte>()

    var JsaltLen = -1
    /**
     * Parser state. MCUOrderUtil.agreementNo means idle and waiting for an identifier, and
     * agreementJsalt means inside a frame. Any other value makes the next byte reset the state
     * through clearBytes, so if this starting value matches neither branch, the first byte read is
     * dropped.
     */
    var datatype = JsaltOrderUtil.agreementNo

    var llJob: Job? = null

    /**
     * Outgoing frame queue with room for 100 entries. offer returns false and the frame is lost
     * when the queue is full.
     */
    var writeData = ArrayBlockingQueue<ByteArray>(100)

    /**
     * Largest payload per multimedia packet. -1 sends the whole file as one packet.
     */
    open var sendBytesMax = -1

    /**
     * Uploads in progress, keyed by multimediaID. Each entry holds every packet of one file until
     * the final packet is acknowledged with result 0.
     */
    var mutimediaDataMap: MutableMap<Long, MutimediaDataInfo> = LinkedHashMap()

    /**
     * Serial number for frames this side starts (reports and multimedia packets). It is read and
     * then incremented, so each frame gets the value before the increment.
     */
    var index = 0

    var isSuccess = false

    /**
     * Sent reports waiting for acknowledgement, keyed by the serial number they were sent with.
     * Entries are removed only when a REPORT_ALARM or REPORT_EQUIPMENT_STATE reply with that
     * serial number arrives.
     */
    var indextoindexMap: MutableMap<Int, JsaltReportData> = LinkedHashMap()

    //为true时暂停组包
    var isGetIng: Boolean = false

    /**
     * Counts the 2 ms pause loops taken while isGetIng is set. It is reset when a new frame starts
     * and is only used in logs.
     */
    var stopOrderCount = 0

    lateinit var workState: JsaltWorkingState

    /**
     * Sent back unchanged as the body of the equipment-information reply.
     */
    var jsaltBasicInformation = JsaltBasicInformation()

    var lastRealTimeDataInfo: RealTimeDataInfo? = null

    lateinit var jsaltDMSInfo: JsaltDMSInfo

    /**
     * Set when no stored DMS parameters were found and the defaults were written.
     */
    var needUpdataDMS = false

    lateinit var jsaltADASInfo: JsaltADASInfo

    /**
     * Set when no stored ADAS parameters were found and the defaults were written.
     */
    var needUpdataADAD = false


    /**
     * Kotlin runs initializers in declaration order, so mContext is assigned here before the
     * second init block and the path property use it.
     */
    init {
        mContext = context
        jsaltSP = JsaltSP(mContext)
        workState = JsaltWorkingState()
        // An empty string means nothing is stored. In that case the default object is serialized
        // to hex and committed, so later QUERY_PARAMETER calls find a value.
        var DMSParameter = jsaltSP.updataSPRead.getString(jsaltSP.DMS_PARAMETER, "")
        if (DMSParameter == "") {
            jsaltDMSInfo = JsaltDMSInfo()
            jsaltSP.updataSPWrite.putString(jsaltSP.DMS_PARAMETER, jsaltDMSInfo.toHexString())
            jsaltSP.updataSPWrite.commit()
            needUpdataDMS = true
            parameterListen?.doUpParameter(JsaltOrderUtil.PERIPHERALNUMBER_ADAS)
        } else {
            jsaltDMSInfo = JsaltDMSInfo(DMSParameter)
        }
        // Same first-run handling as above, for the ADAS parameter key.
        var ADASParameter = jsaltSP.updataSPRead.getString(jsaltSP.ADAS_PARAMETER, "")
        if (ADASParameter == "") {
            jsaltADASInfo = JsaltADASInfo()
            jsaltSP.updataSPWrite.putString(jsaltSP.ADAS_PARAMETER, jsaltADASInfo.toHexString())
            jsaltSP.updataSPWrite.commit()
            needUpdataADAD = true
            parameterListen?.doUpParameter(JsaltOrderUtil.PERIPHERALNUMBER_DMS)
        } else {
            jsaltADASInfo = JsaltADASInfo(ADASParameter)
        }

        Log.e("kkkkl_jsalt", "jsaltDMSInfo:" + jsaltDMSInfo.toString() + " Parameter:$DMSParameter")
        Log.e("kkkkl_jsalt", "jsaltADASInfo:" + jsaltADASInfo.toString() + " Parameter:$ADASParameter")

    }

    lateinit var updataSP: UpdataSP
    lateinit var edit: SharedPreferences.Editor
    lateinit var read: SharedPreferences

    /**
     * Must come after the first init block, because UpdataSP needs the mContext assigned there.
     */
    init {
        updataSP = UpdataSP(mContext)
        edit = updataSP.updataSPWrite
        read = updataSP.updataSPRead
    }

    var byte00: Byte = ByteUtilPlus.getByte(0)


    /**
     * Starts three workers in order: the frame parser, the send loop and the report scheduler. A
     * second call while isRuning is true does nothing.
     */
    open fun doOpen() {
        if (!isRuning) {
            isRuning = true
            initgetData()
            startWriteData()
            startSendReportThread()

        }
    }

    /**
     * Cancels both coroutines and shuts the report executor down with shutdownNow. The executor
     * field is set to null, so the next startSendReportThread creates a new one.
     * getDataThreadExecutor is left running.
     */
    open fun doClose() {
        isRuning = false
        llJob?.let {
            it.cancel()
            llJob = null
            Log.e(TGA, "关闭组包")
        }
        sendJob?.let {
            it.cancel()
            sendJob = null
            Log.e(TGA, "关闭sendJob")
        }
        sendReportService?.let {
            it.shutdownNow()
            sendReportService = null
            Log.e(TGA, "关闭sendReportService")
        }
    }

    var isSleep = false
    /**
     * Stops the workers through doClose and sets work state 2. isSleep lets doWakeup tell a sleep
     * apart from a plain close.
     */
    open fun doSleep() {
        isSleep = true
        Log.e("kkkkl_jsalt", "休眠苏标")
        doClose()
        workState.setWorkState(2)
    }

    /**
     * Has an effect only after doSleep. It sets isRuning back to true and picks work state 1 when
     * the stored upgrade flag is set, otherwise 3. It does not relaunch the coroutines or the
     * scheduler.
     */
    open fun doWakeup() {
        if (isSleep) {
            isSleep = false
            isRuning = true
            Log.e("kkkkl_jsalt", "唤醒苏标串、网口")
            if (read.getBoolean(updataSP.IS_JSALT_UPDATA, false)) {
                workState.setWorkState(1)
            } else {
                workState.setWorkState(3)
            }
        }
    }


    var Counts00 = 0

    /**
     * Frame splitter. For the input ID a b ID: the idle state sees ID, records it and switches to
     * agreementJsalt. a and b are appended. The second ID brings the size to 4, which is more than
     * 2, so the four bytes go to getData and the parser returns to idle. If an ID follows right
     * after the opening ID (size 2), the second one is removed again, so back-to-back identifiers
     * count as a single opening byte.
     */
    protected fun initgetData() {
        llJob = GlobalScope.launch(newSingleThreadContext("jsalt_getData")) {
            while (isActive) {
                try {
                    // While isGetIng is true, no bytes are consumed. The loop polls every 2 ms.
                    if (isGetIng) {
                        delay(2)
                        stopOrderCount++
                        continue
                    }
                    var byte = bytelinked.firstOrNull()
                    byte?.let {
                        bytelinked.removeFirst()
                        when (datatype) {
                            JsaltOrderUtil.agreementJsalt -> {
                                JsaltBytes.addLast(it)
                                when (it) {
                                    JsaltOrderUtil.IDENTIFIER -> {
                                        if (JsaltBytes.size <= 2) {
                                            Log.e(
                                                TGA,
                                                Thread.currentThread().name + "异常组包数据: ${
                                                    ByteUtilPlus.getHexString(JsaltBytes.toByteArray())
                                                }"
                                            )
                                            JsaltBytes.removeLast()
                                            return@let
                                        }
                                        // getData only schedules the handling on the pool, so the
                                        // parser can move on to the next frame at once.
                                        getData(datatype, JsaltBytes.toByteArray())
                                        clearBytes()
                                        Log.e(
                                            TGA, " stopOrderCount:" + stopOrderCount +
                                                    " clearBytes JsaltBytes ${JsaltBytes.size} " +
                                                    ByteUtilPlus.getHexString(JsaltBytes.toByteArray())
                                        )


                                    }
                                    else -> {

                                    }

                                }
                            }
                            // While idle, any byte other than the identifier is thrown away. This
                            // skips noise between frames.
                            MCUOrderUtil.agreementNo -> {
                                when (it) {
                                    JsaltOrderUtil.IDENTIFIER -> {
                                        stopOrderCount = 0
                                        datatype = JsaltOrderUtil.agreementJsalt
                                        JsaltBytes.addLast(it)
                                        Log.e(
                                            TGA, Thread.currentThread().name + "new Order JsaltBytes "
                                                    + JsaltBytes.size + " bytelinked " + "${bytelinked.size}" +
                                                    "：JsaltBytes：" +
                                                    ByteUtilPlus.getHexString(JsaltBytes.toByteArray())
                                        )
                                    }
                                    else -> {

                                    }
                                }
                            }
                            else -> {
                                clearBytes()
                            }

                        }

                    } ?: run {
                        if (bytelinked.size > 1) {
                            Log.e(
                                TGA, Thread.currentThread()
                                    .name + "bytelinked有数据 first为null: " + bytelinked.size + " " + bytelinked.get(1)
                            )
                        } else {
                            // An empty buffer is polled every 10 ms rather than in a tight loop.
                            delay(10)
                        }
                    }
                } catch (e: Exception) {
                    // On any error, both the partial frame and all pending input are dropped, and
                    // the loop waits 50 ms before reading again.
                    Log.e(
                        TGA, Thread.currentThread()
                            .name + " getdata Exception error " + e.message + e.toString()
                    )
                    e.printStackTrace()
                    clearBytes()
                    bytelinked.clear()
                    Log.e(
                        TGA, Thread.currentThread()
                            .name + " getdata Exception error2 bytelinked :${bytelinked.size} JsaltBytes: ${JsaltBytes.size}"
                    )
                    delay(50)
                }
            }
            Log.e(TGA, "${Thread.currentThread().name}关闭组包携程")
        }
        Log.e(TGA, "initgetData")
    }

    /**
     * Ten threads, so several frames can be handled at the same time and their replies may be
     * queued out of arrival order.
     */
    var getDataThreadExecutor: ExecutorService = Executors.newFixedThreadPool(10)

    /**
     * Unescapes the frame with jiexi7dData and checks it with isNormalPackage. Only frames that
     * pass are run through OrderAgreement on the pool. Failed frames are only logged, and the
     * agreementMode argument is not read.
     */
    fun getData(agreementMode: Int, byteArray: ByteArray) {
        try {
            Log.e(TGA, Thread.currentThread().name + " get over1:  " + StringUtil.ByteArray2HexString(byteArray))
            var data: ByteArray = JsaltOrderUtil.jiexi7dData(byteArray)
            if (JsaltOrderUtil.isNormalPackage(data)) {
                getDataThreadExecutor.execute {
                    try {
                        OrderAgreement(data)

                    } catch (e: Exception) {
                        Log.e(
                            TGA, Thread.currentThread()
                                .name + " getData2：OrderAgreement Error" + e.message
                        )
                    }
                }
            } else {
                Log.e(TGA, Thread.currentThread().name + " getData3：srs error")
            }
            Log.e(TGA, Thread.currentThread().name + " get over2:")
        } catch (e: Exception) {
            Log.e(TGA, Thread.currentThread().name + " getData:" + e.message)

        }
    }


    /**
     * Puts the parser back to idle and empties the partial frame. bytelinked is left untouched.
     */
    fun clearBytes() {
        JsaltLen = -1
        datatype = MCUOrderUtil.agreementNo
        JsaltBytes.clear()
    }

    /**
     * Reads the unescaped frame as follows: serial number from bytes 2–3, vendor number from bytes
     * 4–5, peripheral from byte 6, function code from byte 7, then the body. For a 20-byte frame
     * the body is 20−9 = 11 bytes, indices 8–18, so bytes 0–1 and the last byte are left out. Most
     * branches reply with the same serial number, peripheral and function code.
     */
    @Throws(CloneNotSupportedException::class)
    fun OrderAgreement(bytes: ByteArray) {

        var serialNumber = ByteUtilPlus.getShort2Int(bytes, 2)
        var VendorNumber = ByteUtilPlus.getShort2Int(bytes, 4)

        var PeripheralNumber = ByteUtilPlus.getInt(bytes[6])
        var FunctionCode = ByteUtilPlus.getInt(bytes[7])
        var data: ByteArray = ByteUtilPlus.subByte(bytes, 8, bytes.size - 9)
        Log.e(
            TGA, Thread.currentThread().name + " serialNumber : " + serialNumber
                    + " VendorNumber : " + VendorNumber
                    + " FunctionCode : " + FunctionCode
                    + " PeripheralNumber : " + PeripheralNumber
                    + "data : " + ByteUtilPlus.getHexString(data)
        )

        var replyData: ByteArray = ByteUtilPlus.get00Bytes(0)
        var errordata: ByteArray = ByteUtilPlus.get00Bytes(0)
        // Stored on JsaltOrderUtil before any reply in this call is built.
        JsaltOrderUtil.VendorNumber = VendorNumber

        // The reply has an empty body.
        if (FunctionCode == JsaltFunctionCode.QUERY_COMMAND) {

            var bytes = JsaltOrderUtil.combination(serialNumber,
                PeripheralNumber,
                FunctionCode,
                replyData)
            writeData.offer(bytes)

        } else if (FunctionCode == JsaltFunctionCode.REPLY_TO_THE_DEFAULT) {
            if (PeripheralNumber == JsaltOrderUtil.PERIPHERALNUMBER_ADAS) {
                jsaltADASInfo = JsaltADASInfo()
                jsaltSP.updataSPWrite.putString(jsaltSP.ADAS_PARAMETER, jsaltADASInfo.toHexString())
                jsaltSP.updataSPWrite.commit()
            } else if (PeripheralNumber == JsaltOrderUtil.PERIPHERALNUMBER_DMS) {
                jsaltDMSInfo = JsaltDMSInfo()
                jsaltSP.updataSPWrite.putString(jsaltSP.DMS_PARAMETER, jsaltDMSInfo.toHexString())
                jsaltSP.updataSPWrite.commit()
            }
            parameterListen?.doUpParameter(PeripheralNumber)
            var bytes = JsaltOrderUtil.combination(serialNumber,
                PeripheralNumber,
                FunctionCode,
                replyData)
            writeData.offer(bytes)

        } else if (FunctionCode == JsaltFunctionCode.REAL_TIME_DATA) {//实时数据上报回复
            var realDataInfo = RealTimeDataInfo(data)
            lastRealTimeDataInfo = realDataInfo
            realDataListen?.getRealData(realDataInfo)
        } else if (FunctionCode == JsaltFunctionCode.QUERY_INFORMATION_OF_EQUIPMENT) {
            replyData = jsaltBasicInformation.toBytes()
            var bytes = JsaltOrderUtil.combination(serialNumber,
                PeripheralNumber,
                FunctionCode,
                replyData)
            writeData.offer(bytes)

        } else if (FunctionCode == JsaltFunctionCode.UPDATA_EQUIPMENT) {
            // Each of these handlers gets a copy of the body.
            updataEquioment(serialNumber, PeripheralNumber, data.copyOf())

        } else if (FunctionCode == JsaltFunctionCode.QUERY_PARAMETER) {
            var parameter = ""
            if (PeripheralNumber == JsaltOrderUtil.PERIPHERALNUMBER_ADAS) {
                parameter = jsaltSP.updataSPRead.getString(jsaltSP.ADAS_PARAMETER, "")
                Log.e(
                    TGA,
                    "jsaltADASInfo:" + jsaltADASInfo.toString() + " Parameter:$parameter"
                )
            } else if (PeripheralNumber == JsaltOrderUtil.PERIPHERALNUMBER_DMS) {
                parameter = jsaltSP.updataSPRead.getString(jsaltSP.DMS_PARAMETER, "")
                Log.e(
                    TGA,
                    "jsaltDMSInfo:" + jsaltDMSInfo.toString() + " Parameter:$parameter"
                )
            }
            if (parameter != "") {
                replyData = ByteUtilPlus.toByteArray(parameter)
                var bytes = JsaltOrderUtil.combination(serialNumber,
                    PeripheralNumber,
                    FunctionCode,
                    replyData)
                writeData.offer(bytes)
            }
        } else if (FunctionCode == JsaltFunctionCode.SET_PARAMETER) {
            var isSuccess: Boolean
            if (PeripheralNumber == JsaltOrderUtil.PERIPHERALNUMBER_ADAS && data.size == 50) {
                jsaltADASInfo = JsaltADASInfo(data)
                jsaltSP.updataSPWrite.putString(jsaltSP.ADAS_PARAMETER, jsaltADASInfo.toHexString())
                jsaltSP.updataSPWrite.commit()
                isSuccess = true
            } else if (PeripheralNumber == JsaltOrderUtil.PERIPHERALNUMBER_DMS && data.size == JsaltDMSInfo.SIZE) {
                jsaltDMSInfo = JsaltDMSInfo(data)
                jsaltSP.updataSPWrite.putString(jsaltSP.DMS_PARAMETER, jsaltDMSInfo.toHexString())
                jsaltSP.updataSPWrite.commit()
                isSuccess = true
            } else {
                isSuccess = false
            }
            if (isSuccess) {
                replyData = ByteUtilPlus.get1Bytes(0)
                parameterListen?.doUpParameter(PeripheralNumber)
            } else {
                Log.e(TGA, "数据格式不对或不支持外设 : " + data.size)
                replyData = ByteUtilPlus.get1Bytes(1)
            }
            var bytes = JsaltOrderUtil.combination(serialNumber,
                PeripheralNumber,
                FunctionCode,
                replyData)
            writeData.offer(bytes)
        } else if (FunctionCode == JsaltFunctionCode.REPORT_ALARM) {//上传报警
            Log.e(TGA, "终端已接收报警")
            indextoindexMap.get(serialNumber)?.let {
                JsaltReportDataHelper.getHelper().updateSendRsult(it, true)
                indextoindexMap.remove(serialNumber)
            }
        } else if (FunctionCode == JsaltFunctionCode.QUERY_EQUIPMENT_STATE) {
            sendEquipmentState(serialNumber, PeripheralNumber, FunctionCode)

        } else if (FunctionCode == JsaltFunctionCode.REPORT_EQUIPMENT_STATE) {

            Log.e(TGA, "终端已收到上报的工作状态")
            indextoindexMap.get(serialNumber)?.let {
                JsaltReportDataHelper.getHelper().updateSendRsult(it, true)
                indextoindexMap.remove(serialNumber)
            }

        } else if (FunctionCode == JsaltFunctionCode.GET_MULTIMEDIA_DATA) {
            getMultimediaData(serialNumber, PeripheralNumber, data.copyOf())
        } else if (FunctionCode == JsaltFunctionCode.UPLOAD_MULTIMEDIA_DATA) {

            uploadMultimediaReply(PeripheralNumber, data.copyOf())

        } else if (FunctionCode == JsaltFunctionCode.IMMEDIATELY_TAKE_PICTURES) {
            controlListen?.let {
                var bytes: ByteArray
                if (it.doTakingPictures(PeripheralNumber)) {
                    bytes = JsaltOrderUtil.combination(serialNumber,
                        PeripheralNumber,
                        FunctionCode,
                        ByteUtilPlus.get1Bytes(0))
                } else {
                    bytes = JsaltOrderUtil.combination(serialNumber,
                        PeripheralNumber,
                        FunctionCode,
                        ByteUtilPlus.get1Bytes(1))
                }
                writeData.offer(bytes)
            }
        }
    }

    //上传多媒体数据包应答
    fun uploadMultimediaReply(PeripheralNumber: Int, data: ByteArray) {
        var algorithmID = ByteUtilPlus.getInt(data[0])
        var multimediaID = ByteUtilPlus.get4Long(data, 1)
        var totalNumber = ByteUtilPlus.getShort2Int(data, 5)
        var packetIndex = ByteUtilPlus.getShort2Int(data, 7)
        var replyResult = ByteUtilPlus.getInt(data[9])

        Log.e(
            TGA,
            "终端接收多媒体数据应答 multimediaID:" + multimediaID + " totalNumber:" + totalNumber + " packetIndex:" + packetIndex + " replyResult:" + replyResult
        )

        if (replyResult == 0) {
            if (packetIndex == totalNumber - 1) {
                //传输完毕
                Log.e(TGA, "multimediaID:" + multimediaID + " 数据已传输完成")

                mutimediaDataMap.remove(multimediaID)

            } else {
                if (mutimediaDataMap.containsKey(multimediaID)) {
                    mutimediaDataMap.get(multimediaID)!!.setSendSuccessIndex(packetIndex)
                    //传输下一个包
                    writeData.offer(
                        mutimediaDataMap.get(multimediaID)!!.getmutimediaData(
                            index++,
                            packetIndex + 1
                        )
                    )
                }
            }

        } else if (replyResult == 1) {

            if (mutimediaDataMap.containsKey(multimediaID)) {
                //重传
                writeData.offer(
                    mutimediaDataMap.get(multimediaID)!!.getmutimediaData(
                        index++,
                        packetIndex
                    )
                )
            }
        }

    }

    /**
     * Sets the storage error flag from the TF card check. The camera error flag is set to true if
     * camera 0 or camera 1 reports false in MyApp.cameraStatemap. This method never calls
     * setErrorCamera with false.
     */
    fun sendEquipmentState(serialNumber: Int, PeripheralNumber: Int, FunctionCode: Int) {

        workState.setErrorAuxiliaryStorage(!FileUtils2.checkTFCard(mContext))

        for (index in 0 until 2) {
            if (MyApp.cameraStatemap[index] == false) {
                workState.setErrorCamera(true)
                break
            }
        }
        var workStateBytes = workState.toBytes()
        var bytes = JsaltOrderUtil.combination(serialNumber,
            PeripheralNumber,
            FunctionCode,
            workStateBytes)
        writeData.offer(bytes)
    }

    /**
     * Queues the empty acknowledgement first, so it goes out before the first data packet that
     * sendMultimediaData queues.
     */
    fun getMultimediaData(serialNumber: Int, PeripheralNumber: Int, data: ByteArray) {

        var algorithmID = ByteUtilPlus.getInt(data[0])
        var multimediaID = ByteUtilPlus.get4Long(data, 1)

        var replyData = ByteUtilPlus.get00Bytes(0)
        var bytes = JsaltOrderUtil.combination(serialNumber,
            PeripheralNumber,
            JsaltFunctionCode.GET_MULTIMEDIA_DATA,
            replyData)
        writeData.offer(bytes)


        sendMultimediaData(PeripheralNumber, algorithmID, multimediaID)
    }

    //上传多媒体数据
    fun sendMultimediaData(peripheralNumber: Int, messageID: Int, multimediaID: Long) {

        var bytes: ByteArray
        var isError = false

        var info = MultimediaInfoHelper.getMultimediaInfoHelper().selectbyId(multimediaID)

        var reportBytes =
            ByteUtilPlus.bytesContact(ByteUtilPlus.get1Bytes(messageID),
                ByteUtilPlus.get4Bytes(multimediaID))

        if (info == null) {
            Log.e(TGA, "multimediaID：${multimediaID}对应数据库不存在")
            isError = true
        } else if (!(info.state)) {

            Log.e(TGA, "multimediaID：${multimediaID}状态为false，文件为保存完!$info")

            isError = true
        } else {
            var filebytes = FileUtils2.getbytes(info.filePath)
            if (filebytes == null) {
                Log.e(TGA, "multimediaID：${multimediaID}文件数据为空!$info")
                isError = true
            } else {
                // The packet count is rounded up. For 2500 bytes with a maximum of 1024, 2500 %
                // 1024 = 452 is not zero, so there are 2 + 1 = 3 packets of 1024, 1024 and 452
                // bytes. The last one takes filebytes.size − sendBytesMax·index bytes.
                if (sendBytesMax != -1) {
                    var count =
                        if (filebytes.size % sendBytesMax == 0) (filebytes.size / sendBytesMax) else (filebytes.size / sendBytesMax + 1)

                    var info = MutimediaDataInfo(count, peripheralNumber, reportBytes)

                    for (index in 0..count - 1) {

                        if (index == count - 1) {
                            val byteTemp: ByteArray =
                                ByteUtilPlus.subByte(filebytes,
                                    sendBytesMax * index,
                                    filebytes.size - sendBytesMax * index)
                            info.packetData.add(byteTemp)
                        } else {
                            val byteTemp: ByteArray =
                                ByteUtilPlus.subByte(filebytes,
                                    sendBytesMax * index,
                                    sendBytesMax)
                            info.packetData.add(byteTemp)
                        }


                    }

                    mutimediaDataMap.put(multimediaID, info)

                    bytes = info.getmutimediaData(index++, 0)

                    writeData.offer(bytes)
                } else {
                    // With no size limit, the whole file is stored as one packet.
                    var mutimediaData = MutimediaDataInfo(1, peripheralNumber, reportBytes)

                    mutimediaData.packetData.add(filebytes)

                    mutimediaDataMap.put(multimediaID, mutimediaData)

                    bytes = mutimediaData.getmutimediaData(index++, 0)
                    writeData.offer(bytes)
                }

            }

        }


        // A missing record, a record whose state is false, or an unreadable file leads here. The
        // header plus two zero 2-byte big-endian fields is sent as UPLOAD_MULTIMEDIA_DATA, and
        // nothing is added to mutimediaDataMap.
        if (isError) {

            reportBytes =
                ByteUtilPlus.bytesContact(reportBytes,
                    ByteUtilPlus.get2lenBigEnd(0),
                    ByteUtilPlus.get2lenBigEnd(0))

            bytes = JsaltOrderUtil.combination(index++,
                peripheralNumber,
                JsaltFunctionCode.UPLOAD_MULTIMEDIA_DATA,
                reportBytes)

            writeData.offer(bytes)

        }


    }

    //jsalt升级相关
    var checksum: ByteArray = ByteUtilPlus.get00Bytes(4)
    /**
     * Running CRC over the blocks written so far. Block 0 resets it.
     */
    var crc: Long = 0
    /**
     * Directory of the upgrade file. It is read from the context when the object is constructed.
     */
    var path: String? = mContext.externalCacheDir!!.absolutePath
    /**
     * File position for the next block. It advances only when a write succeeds, so a resent block
     * overwrites the same place.
     */
    var Offset: Long = 0
    val updataFileName = "updataFile.zip"


    /**
     * The first body byte picks the step: 1 starts an upgrade, 2 deletes the partial file, 3
     * carries a file block. Other values are ignored.
     */
    fun updataEquioment(serialNumber: Int, PeripheralNumber: Int, data: ByteArray) {
        var udpataParam = ByteUtilPlus.getInt(data[0])

        // The step byte, echoed as the first byte of every reply built below.
        var algorithmID = ByteUtilPlus.get1Bytes(udpataParam)
        // Sets work state 3 and the upgrade flag. It then stores two complete reply frames as hex
        // in UpdataSP: success ends with 0, failure with 0 then 1. Only the failure frame is sent
        // from this class, and only when no UpdataListen is set.
        if (udpataParam == 1) {
            workState.setWorkState(3)
            edit.putBoolean(updataSP.IS_JSALT_UPDATA, true)
            var replyData = ByteUtilPlus.bytesContact(algorithmID, ByteUtilPlus.get1Bytes(0))
            var bytes = JsaltOrderUtil.combination(serialNumber,
                PeripheralNumber,
                JsaltFunctionCode.UPDATA_EQUIPMENT,
                replyData)
            edit.putString(updataSP.JSALT_REPLY_SUCCESS, ByteUtilPlus.getHexString(bytes))
            var replyData1 = ByteUtilPlus.bytesContact(replyData, ByteUtilPlus.get1Bytes(1))
            var bytes1 = JsaltOrderUtil.combination(serialNumber,
                PeripheralNumber,
                JsaltFunctionCode.UPDATA_EQUIPMENT,
                replyData1)
            edit.putString(updataSP.JSALT_REPLY_FAILURE, ByteUtilPlus.getHexString(bytes1))
            edit.commit()
            var filePath = path + File.separator + updataFileName
            updataListen?.let {
                it.doUpdata(filePath)
            } ?: run {
                //没有升级监听时直接回复失败
                writeData.offer(bytes1)
                updataSP.clearJsalt()
            }

        } else if (udpataParam == 2) {//重传固件升级包,删除文件
            Log.e(TGA, "updataEquioment 02")

            var file = File(path + File.separator + updataFileName)
            if (file.exists()) {
                file.delete()
            }

            var replyData = ByteUtilPlus.bytesContact(algorithmID, ByteUtilPlus.get1Bytes(0))

            var bytes = JsaltOrderUtil.combination(serialNumber,
                PeripheralNumber,
                JsaltFunctionCode.UPDATA_EQUIPMENT,
                replyData)
            writeData.offer(bytes)
        } else if (udpataParam == 3) {//传输固件升级包

            Log.e(TGA, "updataEquioment 03 " + ByteUtilPlus.getHexString(data))
            // totalblock is read from bytes 1–2 and curblock from bytes 3–4. Block 0 carries only
            // the 4-byte checksum at offset 5, resets Offset and crc, and gets no reply.
            var totalblock = ByteUtilPlus.getShort2Int(data, 1)
            var curblock = ByteUtilPlus.getShort2Int(data, 3)
            if (curblock == 0) {//checksum
                checksum = ByteUtilPlus.subBytes(data, 5, 4)
                Offset = 0
                crc = 0
            } else {
                // For later blocks the payload starts at offset 5. The reply echoes the first 5
                // request bytes and adds a status byte: 0 if the write succeeded, 1 if not.
                var dataTemp = ByteUtilPlus.subByte(data, 5)
                var updata = FileUtils2.writebytestoFile(path,
                    updataFileName,
                    Offset,
                    dataTemp)

                var replyData = ByteUtilPlus.subBytes(data, 0, 5)

                if (updata) {
                    Offset += dataTemp.size.toLong()
                    replyData = ByteUtilPlus.bytesContact(replyData, ByteUtilPlus.get1Bytes(0))
                    crc = CRC16Tool.CRC_checksum(crc, dataTemp)
                } else {
                    replyData = ByteUtilPlus.bytesContact(replyData, ByteUtilPlus.get1Bytes(1))
                }

                // Blocks are counted from 1, so with totalblock 3 the data comes in blocks 1–3 and
                // block 3 is checked. A second status byte gives the CRC result, and the file is
                // deleted if the CRC does not match.
                if (curblock == totalblock) { //整个文件传输完成校验
                    Log.e(TGA, "最后一包")
                    if (crc == ByteUtilPlus.get4Long(checksum, 0)) {
                        Log.e(TGA, "校验码相同，文件传输正常")
                        replyData = ByteUtilPlus.bytesContact(replyData, ByteUtilPlus.get1Bytes(0))
                    } else {
                        Log.e(TGA, "校验码不同，文件传输异常")
                        var file = File(path + File.separator + updataFileName)
                        if (file.exists()) {
                            file.delete()
                        }
                        replyData = ByteUtilPlus.bytesContact(replyData, ByteUtilPlus.get1Bytes(1))
                    }
                    var bytes = JsaltOrderUtil.combination(serialNumber,
                        PeripheralNumber,
                        JsaltFunctionCode.UPDATA_EQUIPMENT,
                        replyData)
                    writeData.offer(bytes)

                } else {

                    var bytes = JsaltOrderUtil.combination(serialNumber,
                        PeripheralNumber,
                        JsaltFunctionCode.UPDATA_EQUIPMENT,
                        replyData)
                    writeData.offer(bytes)

                }

            }
        }

    }


    /**
     * Stores the raw body in the database. The scheduler sends it later.
     */
    fun reportAralm(PeripheralNumber: Int, data: ByteArray) {

        saveData(PeripheralNumber, JsaltFunctionCode.REPORT_ALARM, data)
    }

    /**
     * Multimedia records are saved first, so their IDs are set before toByte runs. Types 100 and
     * 101 each use their own counter stored in JsaltSP: the stored value becomes alarmId and the
     * counter moves up by one. Other types keep the alarmId they already have. The stored
     * peripheral number is the alarm type.
     */
    fun reportAralm(jsaltAlarminfo: JsaltAlarmInfo) {
        addMultimediaInfotoDB(jsaltAlarminfo)

        if (jsaltAlarminfo.type == 100) {
            jsaltAlarminfo.alarmId = jsaltSP.getLong(jsaltSP.ADAS_ALARM_ID)
            jsaltSP.putLong(jsaltSP.ADAS_ALARM_ID, jsaltAlarminfo.alarmId + 1)
        } else if (jsaltAlarminfo.type == 101) {
            jsaltAlarminfo.alarmId = jsaltSP.getLong(jsaltSP.DMS_ALARM_ID)
            jsaltSP.putLong(jsaltSP.DMS_ALARM_ID, jsaltAlarminfo.alarmId + 1)
        }
        saveData(jsaltAlarminfo.type, JsaltFunctionCode.REPORT_ALARM, jsaltAlarminfo.toByte())
    }


    /**
     * Rewrites the existing database row for this alarmId with new bytes and a new time, and marks
     * it unsent, so the scheduler sends it again.
     */
    fun reportshotAralm(jsaltAlarminfo: JsaltAlarmInfo) {
        addMultimediaInfotoDB(jsaltAlarminfo)
        var bean = JsaltReportDataHelper.getHelper().searcById(jsaltAlarminfo.alarmId)
        Log.e(TGA, "bean : ${bean.toString()}")
        bean.createData = Date(System.currentTimeMillis())
        bean.reprotData = jsaltAlarminfo.toByte()
        bean.isSend = false
        bean.peripheralNumber = jsaltAlarminfo.type
        bean.functionCode = JsaltFunctionCode.REPORT_ALARM
        JsaltReportDataHelper.getHelper().update(bean)
        var bean1 = JsaltReportDataHelper.getHelper().searcById(jsaltAlarminfo.alarmId)
        Log.e(
            TGA, "bean1 : ${bean1.toString()}" +
                    "bean1.reprotData:${HexUtil.bytesToHexString(jsaltAlarminfo.toByte())}"
        )
    }

    /**
     * Each multimedia entry takes the ID returned when it is added to the database.
     */
    fun addMultimediaInfotoDB(jsaltAlarminfo: JsaltAlarmInfo) {
        for (index in 0..jsaltAlarminfo.multimediaInformationInfos.size - 1) {
            jsaltAlarminfo.multimediaInformationInfos[index].setId(
                MultimediaInfoHelper.getMultimediaInfoHelper()
                    .add(jsaltAlarminfo.multimediaInformationInfos[index])
            )
        }

        Log.e(TGA, "addMultimediaInfotoDB:$jsaltAlarminfo")
    }


    /**
     * Takes a snapshot of workState when called; later changes do not affect the queued report.
     */
    fun ReportEquipmentState(PeripheralNumber: Int,) {

        saveData(PeripheralNumber, JsaltFunctionCode.REPORT_EQUIPMENT_STATE, workState.toBytes())

    }

    /**
     * isSend is false, so the next loadUnsendList picks the row up.
     */
    fun saveData(peripheralNumber: Int, functionCode: Int, data: ByteArray) {
        var bean = JsaltReportData()
        bean.createData = Date(System.currentTimeMillis())
        bean.reprotData = data
        bean.isSend = false
        bean.peripheralNumber = peripheralNumber
        bean.functionCode = functionCode
        JsaltReportDataHelper.getHelper().add(bean)
    }

    /**
     * Created at construction; recreated by startSendReportThread after doClose sets it to null.
     */
    var sendReportService: ScheduledExecutorService? = Executors.newScheduledThreadPool(1)


    val SEND_INTERVAL = 100L
    val LOAD_DATA_INTERVAL = 2000L

    var unSendList = arrayListOf<JsaltReportData>()

    /**
     * Runs 1 s after start, then 100 ms after each run ends. Each run sends the last item in
     * unSendList with a new serial number, marks it sent in the database, and records it under
     * that number (index−1 after the increment) for the acknowledgement. When the list is empty,
     * the thread sleeps 2 s and reloads, so new rows appear after about 2.1 s.
     */
    fun startSendReportThread() {
        Log.e(TGA, "startSendReportThread")
        if (sendReportService == null) {
            sendReportService = Executors.newScheduledThreadPool(1)
        }
        sendReportService!!.scheduleWithFixedDelay(object : TimerTask() {
            override fun run() {
                val listSize: Int = unSendList!!.size
                if (listSize > 0) {
                    //上传
                        var info: JsaltReportData = unSendList.get(listSize - 1)
                    var bytes = JsaltOrderUtil.combination(index++,info.peripheralNumber,
                        info.functionCode,
                        info.reprotData)

                    JsaltReportDataHelper.getHelper().updateSendRsult(info, true)
                    Log.e(TGA, "上传事件：${info.functionCode}|${HexUtil.bytesToHexString(bytes)}")
                    indextoindexMap.put(index-1, info)
                    writeData.offer(bytes)
                    unSendList.remove(info)
                } else {
                    try {
                        Thread.sleep(LOAD_DATA_INTERVAL)
                    } catch (e: Exception) {
                    }
                    loadUnsendList()
                }
            }
        },
            1000, SEND_INTERVAL, TimeUnit.MILLISECONDS)
    }



    /**
     * Replaces the list with a fresh copy of the database rows that are still unsent. It is only
     * called from the single scheduler thread.
     */
    fun loadUnsendList() {
        unSendList!!.clear()
        unSendList = ArrayList(JsaltReportDataHelper.getHelper().searchUnSendInfo())
    }







    /**
     * Entry point for frames built outside this class; they go through the same queue and pacing.
     */
    fun sendData(replyBytes: ByteArray) {
        writeData.offer(replyBytes)
    }
    var sendJob: Job? = null
    /**
     * take blocks until a frame is queued. The 10 ms sleep after each write spaces frames out, and
     * write is only ever called from this one coroutine.
     */
    fun startWriteData() {
        Log.e(TGA, "initAgreement startWriteData")

        sendJob = GlobalScope.launch(newSingleThreadContext("jsalt_sendData")) {
            Log.e(TGA, "isRuning is $isRuning")
            while (isActive and isRuning) {
                var data = writeData.take()
                Log.e(
                    TGA,
                    "send writeData.size :" + writeData.size + "   data.size:" + "${data.size}" + "  bytes:" + ByteUtilPlus.bytesToHexString(
                        data
                    )
                )

                write(data)
                Log.e(TGA, "send writeData over")
                Thread.sleep(10)

            }
            Log.e(TGA, "${Thread.currentThread().name}关闭发送携程$isRuning")
        }
    }


    fun setControlListen(listen: ControlListen) {
        controlListen = listen
    }

    fun setparameterListen(listen: ParameterListen) {
        parameterListen = listen
    }

    fun setrealDataListen(listen: RealDataListen) {
        realDataListen = listen
    }

    fun setUpdataListen(listen: UpdataListen) {
        updataListen = listen
    }
    /**
     * Sends one complete frame on the transport. Called only from the send coroutine.
     */
    @Throws(IOException::class)
    abstract fun write(bytes: ByteArray)
}
