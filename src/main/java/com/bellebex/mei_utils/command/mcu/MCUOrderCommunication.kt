/*
 * Splits the MCU serial byte stream into frames of two kinds and hands each checked frame to the
 * handler for its kind. A frame starts either with '@' (Order kind: two-byte length field at
 * offset 7, total length is the field plus 12) or with two 0xAB bytes (MM kind: length field at
 * offset 2, total is the field plus 6). There are two framers. getDatafromMCU works on whole
 * received buffers and carries partial frames over in lastbytes. The coroutine from initgetData
 * takes bytelinked one byte at a time. Both pass finished frames to getData, which validates them
 * and dispatches them; sleep stops the byte framer and both dispatch executors.
 */
package com.bellebex.mei_utils.command.mcu

import android.content.Context
import android.media.AudioManager
import android.util.Log

import com.bellebex.mei_utils.Data.MyLinkedList
import com.bellebex.mei_utils.DeviceUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.SerialTool
import com.bellebex.mei_utils.StringUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.model.ADASaDMSaSYSaConfigInfo

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * Built around one SerialTool, which both protocol handlers created in init also receive.
 */
class MCUOrderCommunication(var serialTool: SerialTool) {
    /**
     * Parser state kept between getDatafromMCU calls: the kind of frame being assembled and the
     * total length for each kind.
     */
    var agreementtype = 0
    var agreementMMLen = 0
    var agreementOrderLen = 0
    /**
     * Header and end positions in the current buffer, with -1 meaning not found. startIndex stays
     * set across calls while a frame is incomplete, and that sends the next buffer into the
     * continuation branch.
     */
    var startIndex = -1
    var endIndex = -1
    /**
     * Bytes held over from earlier buffers. They are either a header too short to read its length
     * from, or the start of a frame whose end has not arrived yet.
     */
    var lastbytes = ByteArray(0)
    val TGA = "kkkkl_mcum"
    lateinit var mContext: Context
    /**
     * Handlers for the MM and Order kinds. The Order handler is also given "CMD".
     */
    lateinit var mcuAgreementMM: MCUAgreementMM
    lateinit var mcuAgreementOrder:MCUAgreementOrder

    //记录停留在判断orderByte指令的个数
    var stopOrderCount: Int = 0
    //为 true 时组包协程暂停处理
    var isGetIng: Boolean = false
    //执行getdataThread的协程  结束时关闭
    var jobGetData: Job? = null

    /**
     * Creates the handlers, applies audio defaults, then starts the byte framer as the last step.
     */
    init {
        mContext = MyApp.getAppContext()
        DeviceUtil.instance.init(mContext)
        mcuAgreementMM =  MCUAgreementMM(serialTool,mContext)
        mcuAgreementOrder = MCUAgreementOrder(serialTool,mContext,"CMD")
        Log.e("hehedatest","打开CMD串口 mcuAgreementOrder")
        // needsaveVolumetoEEP is false across all the volume changes below and is set true only
        // after them.
        MyApp.needsaveVolumetoEEP = false
        //参数默认
        DeviceUtil.instance.setSPKAudio(10)
        DeviceUtil.instance.setBELLAudio(0)

        // When the stored ADAS/DMS/SYS config exists, its alarm_sound becomes the ring volume.
        // With no entry, the ring volume is not touched here.
        val eep2DBHelper = EEP2DBHelper.getEep2DBHelper()
        if(eep2DBHelper.getBytesFrom(EEP2ID.ADAS_DMS_SYS_CONFIG.value) != null){
            val bytesFrom = eep2DBHelper.getBytesFrom(EEP2ID.ADAS_DMS_SYS_CONFIG.value)
            val adaSaDMSaSYSaConfigInfo = ADASaDMSaSYSaConfigInfo(bytesFrom)
            Log.e("xiugaicaoshu", "PhoneStatue 修改声音大小:" + adaSaDMSaSYSaConfigInfo.alarm_sound)
            //设置语音——启动音量大小
            DeviceUtil.instance.setRingVolume(mContext,adaSaDMSaSYSaConfigInfo.alarm_sound)
        }
        val audioManage: AudioManager = DeviceUtil.instance.getAudioManage()
        val streamVolume = audioManage.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        Log.e("PhoneStatue", audioManage.getMode().toString() + " spk 启动音量:" + streamVolume)
        val streamVolume1 = audioManage.getStreamVolume(AudioManager.STREAM_MUSIC)
        Log.e("PhoneStatue", audioManage.getMode().toString() + " mic 启动音量:" + streamVolume1)
        MyApp.needsaveVolumetoEEP = true
        Log.e("PhoneStatue", "needsaveVolumetoEEP:" + MyApp.needsaveVolumetoEEP )
        initgetData()
    }

    /**
     * Runs every getDatafromMCU call one at a time, in submission order, so the parser state
     * fields are only used from this thread.
     */
    var singleThreadExecutor : ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Frame dispatch pool. sleep sets it to null, and getData creates a new one when the next
     * frame comes.
     */
    var getDataThreadExecutor : ExecutorService? = Executors.newFixedThreadPool(10)
    /**
     * A single thread, so MM frames reach MMAgreement in submission order. MMExecutorFirst marks
     * the first task after the executor is (re)created.
     */
    var MMExecutor : ExecutorService? = Executors.newFixedThreadPool(1)
    var MMExecutorFirst : Boolean = true

    /**
     * Byte queue read by the initgetData framer, one byte per loop pass. It is cleared whole when
     * that loop hits an error.
     */
    var bytelinked: MyLinkedList<Byte> = MyLinkedList()
    /**
     * Partial frames of each kind built by the byte framer; clearBytes empties them.
     */
    var MMBytes: MyLinkedList<Byte> = MyLinkedList()
    var OrderBytes: MyLinkedList<Byte> = MyLinkedList()

    /**
     * Expected total length, set once the length field has been read. It stays -1 until then, so
     * the completion check cannot match early.
     */
    var mmLen: Int = -1//记录数据包长度
    var orderLen: Int = -1//记录数据包长度
    /**
     * Byte framer state: agreementNo while searching for a header, otherwise the kind being
     * assembled.
     */
    var datatype: Int = MCUOrderUtil.agreementNo//记录当前处理的数据

    /**
     * Cancelling jobGetData also closes its thread through the completion handler set in
     * initgetData. shutdownNow interrupts running tasks and drops queued frames. wakeUp does not
     * restart the byte framer.
     */
    fun sleep(){
        jobGetData?.cancel()
        Log.e("MCUOrder", "关闭组合包")
        // Serial timer interval is 3000 while asleep, against 50 set in wakeUp.
        serialTool.timerInterval = 3000
        mcuAgreementOrder?.doSleep()
        mcuAgreementMM?.doSleep()

        MMExecutor?.shutdownNow()
        MMExecutor = null
        getDataThreadExecutor?.shutdownNow()
        getDataThreadExecutor = null
    }

    fun wakeUp(){
        serialTool.timerInterval = 50
        mcuAgreementOrder?.doWakeUp()
        mcuAgreementMM?.doWakeUp()
    }

    /**
     * 接收MCU数据并存入字节数组
     * @param size
     * @param buffer bytes
     */
    fun getDatafromMCU(buffer: ByteArray?, size: Int) {
        // Parsing is queued, not run inline, so the caller returns at once and buffers are handled
        // strictly in arrival order.
        singleThreadExecutor.execute {
            // Local recursive parser. Each time one frame is cut out, the rest of the buffer goes
            // into a new call, so several frames packed into one buffer are all found.
            fun parse(buffer: ByteArray?, size: Int) {
            try {
                Log.e(TGA, "get:  $size     " + StringUtil.ByteArray2HexString(buffer!!))
                if(buffer == null){
                    return
                }
                // 查找起始标志
                if (startIndex == -1){
                    // A header cut off at the end of the previous buffer is joined with this one.
                    if (lastbytes.size != 0) {
                        // Example: a stored 5-byte '@' header fragment and a 40-byte buffer give a
                        // 45-byte array scanned from its start. lastbytes is emptied first, so the
                        // nested call does not come back here.
                        val joined = ByteUtilPlus.bytesAdd(lastbytes, ByteUtilPlus.subBytes(buffer, 0, size))
                        lastbytes = ByteUtilPlus.get00Bytes(0)
                        parse(joined, joined.size)
                        return
                    }
                    // 查找 @ 或连续两个 AB 作为包头
                    for (i in 0 until size) {

                        if (buffer[i] == '@'.toByte()) { // `@` 符号出现在字节数组中，记录位置
                            // The Order length is read from i+7 and i+8. A header ending before
                            // i+8 is therefore saved in lastbytes, to be joined with the next
                            // buffer.
                            if (i + 8 >= size) {
                                lastbytes = ByteUtilPlus.subBytes(buffer, i, size - i)
                                break
                            }
                            startIndex = i
                            agreementtype = MCUOrderUtil.agreementOrder
                            // 计算长度
                            agreementOrderLen = ByteUtilPlus.getShortBig2Int(buffer, i + 7) + 12
                            //记录数据的结束符
                            val endByteIndex = agreementOrderLen + startIndex - 1
                            //协议数据会堆叠在一起 完整的直接调用处理协议数据
                            if(endByteIndex < size){
                                endIndex = endByteIndex
                            }
                            break
                        } else if (buffer[i] == 0xAB.toByte()) { // 找到第一个 `AB` 字符
                            // The MM length needs i+2 and i+3. A single 0xAB followed by some
                            // other byte is passed over, and the scan goes on.
                            if (i + 3 >= size) {
                                lastbytes = ByteUtilPlus.subBytes(buffer, i, size - i)
                                break
                            }
                            if (buffer[i + 1] == 0xAB.toByte()) { // 找到第二个 `AB` 字符
                                startIndex = i
                                agreementtype = MCUOrderUtil.agreementMM
                                // 计算长度
                                agreementMMLen = ByteUtilPlus.getShortBig2Int(buffer, i + 2) + 6
                                //记录数据的结束符
                                val endByteIndex = agreementMMLen + startIndex - 1
                                //协议数据会堆叠在一起 完整的直接调用处理协议数据
                                if(endByteIndex < size){
                                    endIndex = endByteIndex
                                }
                                break
                            }
                        }
                    }

                    Log.e(TGA, "get1:  $size    startIndex:$startIndex" + "endIndex:$endIndex")
                    if(startIndex != -1 && endIndex != -1){
                        // One frame is taken from this buffer, and any bytes after endIndex
                        // in it are parsed again for further frames.
                        getData(agreementtype,ByteUtilPlus.subBytes(buffer,startIndex,endIndex - startIndex + 1))
                        // restStart is read before the indexes are reset, because the reset would
                        // lose it.
                        val restStart = endIndex + 1
                        lastbytes = ByteUtilPlus.get00Bytes(0)
                        startIndex = -1
                        endIndex = -1
                        if(lastbytes != null && lastbytes.size != 0){
                            Log.e(TGA, "lastbytes1:  ${StringUtil.ByteArray2HexString(lastbytes)}")
                        }
                        if (restStart < size) {
                            parse(ByteUtilPlus.subBytes(buffer, restStart, size - restStart), size - restStart)
                        }
                        return
                    }
                    // Header found but the frame is incomplete: bytes from the header to the end
                    // are kept, and bytes before the header are dropped. When no header was found
                    // and no short header was saved, nothing from this buffer is kept.
                    if(startIndex != -1 && endIndex == -1){
                        lastbytes = ByteUtilPlus.subBytes(buffer,startIndex,size - startIndex)
                    }
                }
                else{
                    //本次数据为上一包的后续部分
                    if(agreementtype == MCUOrderUtil.agreementOrder){
                        // Bytes still needed are the frame length minus what is held. Example:
                        // agreementOrderLen 32 with 20 bytes held and a 15-byte buffer needs 12.
                        // endIndex becomes 11, and bytes 12..14 are parsed again.
                        if ((agreementOrderLen - lastbytes.size) <= size) {
                            endIndex = (agreementOrderLen - lastbytes.size) - 1
                        }
                    }
                    else if(agreementtype == MCUOrderUtil.agreementMM){
                        if ((agreementMMLen - lastbytes.size) <= size) {
                            endIndex = (agreementMMLen - lastbytes.size) - 1
                        }
                    }
                    Log.e(TGA, "get2:  $size    startIndex:$startIndex" + "endIndex:$endIndex")
                    // Still incomplete: the whole buffer array is appended, and startIndex stays
                    // set for the next call.
                    if(endIndex == -1){
                        lastbytes = ByteUtilPlus.bytesAdd(lastbytes,buffer)
                    }
                    else{
                        //拼接上一包剩余部分得到完整包
                        getData(agreementtype,ByteUtilPlus.bytesAdd(lastbytes, ByteUtilPlus.subBytes(buffer ,0 ,endIndex + 1)))
                        val restStart = endIndex + 1
                        lastbytes = ByteUtilPlus.get00Bytes(0)
                        startIndex = -1
                        endIndex = -1
                        if(lastbytes != null &&  lastbytes.size != 0){
                                Log.e(TGA, "lastbytes2:  ${StringUtil.ByteArray2HexString(lastbytes)}")
                        }
                        if (restStart < size) {
                            parse(ByteUtilPlus.subBytes(buffer, restStart, size - restStart), size - restStart)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception drops the partial frame and goes back to header search, so the
                // next buffer starts from nothing.
                lastbytes = ByteUtilPlus.get00Bytes(0)
                startIndex = -1
                endIndex = -1
                Log.e(TGA, "getDatafromMCU${e.message}")
            }
            }
            parse(buffer, size)
        }

    }

    /**
     * Validates and dispatches off the caller's thread. bytes is a private copy that goes to the
     * handlers, while validation and logging read the array as passed in.
     */
    fun getData(type: Int, byteArray: ByteArray) {
        val bytes = byteArray.clone()
        val data = type
        // Locked so that two callers after sleep cannot both create a pool.
        synchronized(this) {
            if (getDataThreadExecutor == null) {
                getDataThreadExecutor = Executors.newFixedThreadPool(10)
            }
        }
        getDataThreadExecutor?.execute {
            Log.e(TGA, "${Thread.currentThread().name}get over1:  ${StringUtil.ByteArray2HexString(byteArray)}")
            //校验数据包
            if (MCUOrderUtil.isNormalPackage(data, byteArray)) {
                Log.e(TGA, "${Thread.currentThread().name} getData2：srs success")
                //根据协议类型调用相应的类处理数据
                if (data == MCUOrderUtil.agreementOrder) {
                    mcuAgreementOrder.OrderAgreement(bytes)
                } else if (data == MCUOrderUtil.agreementMM) {
                    // Creates the MM executor again after sleep and resets MMExecutorFirst along
                    // with it.
                    synchronized(this@MCUOrderCommunication) {
                        if (MMExecutor == null) {
                            MMExecutor = Executors.newFixedThreadPool(1)
                            MMExecutorFirst = true
                        }
                    }
                    MMExecutor?.execute(object : Runnable {
                        override fun run() {
                            if (MMExecutorFirst) {
                                MMExecutorFirst = false
                                Log.e("kkkkl_mcu_mm", Thread.currentThread().name + "MMExecutorFirst" + MMExecutorFirst)
                            }
                            mcuAgreementMM.MMAgreement(bytes)
                        }
                    })
                }
            } else {
                Log.e(TGA, "${Thread.currentThread().name} getData3：srs error")
            }
        }
    }

    /**
     * Starts the byte-at-a-time framer on its own single thread named Thread_ZuBao. It loops until
     * jobGetData is cancelled.
     */
    fun initgetData() {
        Log.e("MCUOrder", "初始化组合包")

        val zuBaoContext = newSingleThreadContext("Thread_ZuBao")
        jobGetData = GlobalScope.launch(zuBaoContext){
            var by : Byte? = 0
            while (true) {
                try{

                    if (isGetIng) {
                        // isGetIng 为 true 时等待 2ms 后重试
                        delay(2L)
                        // stopOrderCount counts these waits. It is never reset here and only shows
                        // up in the clearBytes log.
                        this@MCUOrderCommunication.stopOrderCount = stopOrderCount + 1
                        continue
                    }

                    // With an empty queue, the framer polls again after 100 ms.
                    if(bytelinked == null || bytelinked.size < 1){
                        delay(100)
                        continue
                    }

                    by = bytelinked.removeFirstbybyte()

                    if(datatype == MCUOrderUtil.agreementMM){

                        MMBytes.add(by)
                        // At 4 bytes the length field at offsets 2..3 is complete. If it reads 10,
                        // mmLen is 16 and the 16th byte finishes the frame. mmLen is at least 6,
                        // so it cannot clash with the size-4 check.
                        if(MMBytes.size == 4){
                                mmLen = ByteUtilPlus.getShortBig(MMBytes.getbytes(2,2)) + 6
                        }
                        else if(MMBytes.size == mmLen){
                            Log.e("orderbytelinked",Thread.currentThread().name + "  完整包 "+ ByteUtilPlus.bytesToHexString(MMBytes.getbytes()))
                            //开始解析数据
                            getData(datatype,MMBytes.getbytes(0,mmLen))
                            //清除
                            clearBytes()
                        }
                        else{
                            // A partial frame over 5000 bytes is dropped, and the framer goes back
                            // to header search.
                            if(MMBytes.size > 5000){
                                Log.e("orderbytelinked","已组数据包太长，可能已出问题${MMBytes.size}")
                                clearBytes()
                            }
                        }
                    }
                    else if(datatype == MCUOrderUtil.agreementOrder){

                        OrderBytes.add(by)
                        // At 9 bytes the length field at offsets 7..8 is complete. orderLen is at
                        // least 12, so it never equals 9. Any length of 2000 or more is rejected
                        // at once.
                        if(OrderBytes.size == 9){
                            orderLen = ByteUtilPlus.getShortBig(OrderBytes.getbytes(7,2)) + 12
                            if(orderLen >= 2000){
                                Log.e("gpsbytelinked",Thread.currentThread().name + " 协议解析数据长度太长，可能已出问题 orderLen:" + orderLen + "  OrderBytes.size" + OrderBytes.size)
                                clearBytes()
                            }
                        }
                        else if(OrderBytes.size == orderLen){
                            Log.e("orderbytelinked",Thread.currentThread().name + "  完整包 " + ByteUtilPlus.bytesToHexString(OrderBytes.getbytes()))
                            //开始解析数据
                            getData(datatype,OrderBytes.getbytes(0,orderLen))
                            //清除
                            clearBytes()

                        } else{
                            if(OrderBytes.size > 2000){
                                Log.e("orderbytelinked","已组数据包太长，可能已出问题${OrderBytes.size}")
                                clearBytes()
                            }
                        }
                    }
                    else if(datatype == MCUOrderUtil.agreementNo){
                        // Header search: every byte other than '@' and 0xAB is thrown away, one at
                        // a time.
                        if (by == null || (by != '@'.toByte() && by != 0xAB.toByte())) {
                            continue
                        }
                        when (by) {
                            '@'.toByte() -> {
                                datatype = MCUOrderUtil.agreementOrder
                                OrderBytes.add(by)
                            }
                            0xAB.toByte() -> {
                                // Waits until another byte is queued, so that it can be looked at
                                // without removing it.
                                while (bytelinked.size < 1) {
                                    delay(2L)
                                }
                                // If the second byte is not 0xAB, it stays in the queue and is
                                // checked as a possible header on the next pass.
                                if ( bytelinked?.getFirst() == 0xAB.toByte()) { // 找到第二个 `AB` 字符
                                    datatype = MCUOrderUtil.agreementMM
                                    MMBytes.add(by)
                                    MMBytes.add(bytelinked.removeFirstbybyte())
                                }
                                else{
                                    clearBytes()
                                }

                            }
                        }
                    }
                    else{
                        // Any unknown state goes back to header search.
                        clearBytes()
                    }
                }
                catch (e: Exception) {
                    // Any error throws away all queued bytes and the partial frame, then pauses
                    // 100 ms. The CancellationException from a cancelled delay also arrives here.
                    // The delay below then throws again, which ends the loop.
                    Log.e(TGA, "${Thread.currentThread().name}  orderbytelinked  getData ${e.message}"+ "   "+ e.toString()+ "   " +bytelinked.size)
                    if(bytelinked != null){
                        Log.e(TGA, "${Thread.currentThread().name}  orderbytelinked  getData error tai duo ${bytelinked.size}")
                        bytelinked.clear()
                        clearBytes()
                    }
                    delay(100)
                }
            }
        }
        // Closes the dedicated thread once the job ends, which happens when sleep cancels it.
        jobGetData?.invokeOnCompletion { zuBaoContext.close() }
    }

    /**
     * Sends the byte framer back to header search. bytelinked is left alone, so bytes still queued
     * are kept.
     */
    fun clearBytes(){
        mmLen = -1//记录数据包长度
        orderLen = -1
        datatype = MCUOrderUtil.agreementNo
        MMBytes.clear()
        OrderBytes.clear()
        Log.e(TGA, "clearBytes stopOrderCount:$stopOrderCount")
    }


}
