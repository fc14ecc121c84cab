package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.Data.CCEInfo
import com.bellebex.mei_utils.Data.GpsMCU
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.Data.TCPAndUDP
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.StringUtil
import com.bellebex.mei_utils.production.Beep
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.GpsBeanFromMCU
import com.bratara.eep2idhelper.model.SortVideoInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.TimeZone
import java.util.concurrent.ArrayBlockingQueue
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class MCUAgreementOrder: MCUAgreementBase(){

    private lateinit var queueAdasDmsAlarm: ArrayBlockingQueue<ByteArray>

    private var AlarmDataList = LinkedList <ByteArray>()
    public var crc: Int = 0

    val TGA = ""

    public var job: Job? = null

    private var speech: Beep? = null

    public var sendUpdataFileOver = false
    public var sendUpdataFilehasrestule = false
    public var sendUpdataFilenorestuleCount = 0

    var isRuning111 = false


    private var mcuOrderListen: MCUTCPOrderListen? = null
    private var mcuOrderControlListen: MCUCONTROLOrderListen? = null
    private var mcuControlListen: MCUControlListen? = null
    private var mcuUpdataListen: MCUUpdataListen? = null
    private var mcuCCEListen: MCUCCEListen? = null
    public var mcuGPSListen: MCUGPSListen? = null
    public var mcuSaveEventListen: MCUSaveEventListen? = null


    public interface MCUTCPOrderListen{

        fun dostartTCP(link: TCPAndUDP)
        fun doshutDownTCP(linkNO: Int)
        fun doshotDownAll()

    }

    public interface MCUCONTROLOrderListen{

        fun doenterTheDormant(type : Int): Boolean
        fun cancelTheDormant(type : Int): Boolean

    }

    public interface MCUControlListen{

        public fun FormatSD(index: Int) : Boolean
        public fun ATCMD(type: Int, cmd: Array<String>): Int
        public fun controlRing(on: Boolean)
        public fun startCalibration()


    }

    public interface MCUUpdataListen{

        public fun MCUUpgrade(resuluts: Boolean)  //MCU 是否启动升级
        public fun MCUUpdataResults(resuluts: Boolean)  //MCU 升级结果
        public fun checkUpdataMCUFile(resuluts: Boolean)


        public fun allowResults(resuluts: Int)

    }


    public interface MCUCCEListen {

        public fun getevent35(cceInfo: CCEInfo)
        public fun getCCEData(cceInfo: CCEInfo)

    }

    public interface MCUGPSListen {

        public fun onGPS(gpsinfo: GpsMCU)

        public fun onEEPUpdata()

        public fun onEvent(event: Int)


    }


    public interface MCUSaveEventListen {

        fun onSaveEvent(bean: GpsBeanFromMCU)

    }




    public fun queryState(type:Int) {

            var array: ByteArray = byteArrayOf()
            if (type == TYPE_PHONE) {
                array = ByteUtilPlus.bytesContact(
                    *arrayOf(
                        ByteUtilPlus.get1Bytes(TYPE_PHONE),
                        ByteUtilPlus.get1Bytes(phoneState[0].toInt()),
                        ByteUtilPlus.getBytes(phoneState[1], 16)
                    )
                )
                // A failed answer or dial is reported once, then the state goes back to PHONE_NO
                // so the next query does not repeat it.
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
                // A finished send, success or failure, is reported once before the SMS state is
                // cleared.
                if (smsState[0] == SMS_SEND_SUCCESS || smsState[0] == SMS_SEND_FAILURE) {
                    setState(TYPE_SMS, SMS_NO, "")
                }
            }

            KLogUtil.get().e("SMS", " queryState:" + StringUtil.ByteArray2HexString(array));
            // Any type other than phone or SMS sends an empty payload.
            sendDatatoMCU(3220, array);

    }



    public fun reportAlarmToMCU(alarmType: Int,sEventNumber: Int,suBuf: String) {


        val mBuf = ByteUtilPlus.getBytes(suBuf)

        // Layout: 2-byte big-endian type, 2-byte event count, 2 bytes of -1 where a speed would
        // go, a 1-byte name length, then the name. Twelve zero bytes are appended after it.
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

        // offer() does not block. If the queue is full it returns false and the alarm is dropped.
        queueAdasDmsAlarm.offer(artest)


    }



    public fun reportAlarmToMCU(alarmType: Int,sEventNumber: Int,suBuf: String,speed:Int) {   //报警类型 + 报警事件数量 + 报警时速度 + 图片名称

        KLogUtil.get().e("PicName", "PicName="+suBuf)

        val mBuf = ByteUtilPlus.getBytes(suBuf)

        // Unlike the other overloads, this one has no length byte before the name.
        val artest =
            ByteUtilPlus.bytesContact(
                ByteUtilPlus.get2lenBigEnd(alarmType),
                ByteUtilPlus.get2lenBigEnd(sEventNumber),  // 报警事件数量
                ByteUtilPlus.get2lenBigEnd(speed),
                mBuf

            )
        queueAdasDmsAlarm.offer(artest)


    }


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

        // Each video record is appended in array order after the name. An empty array leaves just
        // the header and name.
        var artest2 = artest;
        for (sortVideoInfo in sortVideoInfolist) {
            artest2 = ByteUtilPlus.bytesAdd(artest2, sortVideoInfo.toBytes())
        }

        queueAdasDmsAlarm.offer(artest2)

    }


    public fun reportAlarmToMCU(bytes: ByteArray) {
        synchronized(AlarmDataList) {

            // The new alarm is put at the head and the head is sent, so the frame sent is always
            // the one just added. The lock keeps this add-then-send pair together against other
            // callers.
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

        // The reply flag is cleared before each send so the retry loop counts seconds without an
        // answer. The head chunk is sent but not removed, so calling this again resends the same
        // chunk. An empty list means every chunk is done, and the CRC goes out instead.
        sendUpdataFilehasrestule = false
        if (UpdataFileDataList.isEmpty()) {
            KLogUtil.get().e(TGA,"Updata  MCU 文件发送完，发送校验码:")
            sendcheckUpdataMcuFile(crc)
        } else {
            KLogUtil.get().e(TGA,"Updata  has no"+ UpdataFileDataList.size)
            val first = UpdataFileDataList.first
            sendDatatoMCU(3126, first)
        }

    }

    public fun reportEEPUpdata() {

        val array: ByteArray = ByteUtilPlus.get1Bytes(1);
        sendDatatoMCU(3240, array)
        KLogUtil.get().e(TGA,"kkkkl_mcu_mm YVersion_WGPS NOTIFICATION_EEP_UPDATA 成功")

    }


    public fun reportErrorState(state: Int) {

        // The flag is set before the frame goes out.
        isNeedRepeatErrorState = true

        val array: ByteArray = ByteUtilPlus.get1Bytes(state);

        sendDatatoMCU(3248, array)

    }


    public fun sendUpdataFileRe() {

        job = GlobalScope.launch(newSingleThreadContext("sdsf")) {

            if (!sendUpdataFileOver) {
                delay(1000L)
                // Runs once a second while no reply has arrived. At counts 3, 6 and 9 the head
                // chunk is resent. Above 10, one chunk is dropped from the head on every tick. The
                // counter is not reset in this loop.
                while (true) {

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
        // Expects "x|y|z", for example "1.5|0|-2" gives x=1.5, y=0, z=-2. Fewer than three parts
        // gives zeros. A non-numeric part makes toFloat() throw NumberFormatException.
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
    public fun setmcuGPSListen(listen: MCUGPSListen) {
        this.mcuGPSListen = listen
    }

    override fun initAgreement() {

        // The alarm consumer is started before the Beep instance is fetched.
        startAlarmToMcuThread()

        speech = Beep.getInstance(mContext)

        Parameter.getIMEI()  //车机IMEI

   }



    public fun startAlarmToMcuThread() {

        // The GPS serial port gets no alarm sender thread.
        if (serialTool.name == "Serial_GPS") {
            return;
        }

        KLogUtil.get().e("MCUAgreementOrder","initAgreement")
        Thread(Runnable {
            isRuning111 = true
            KLogUtil.get().e("MCUAgreementOrder","isRuning is $isRuning111")
            // take() blocks until an alarm is queued, so clearing isRuning111 only stops the loop
            // after the next item arrives.
            while (isRuning111) {

                if (queueAdasDmsAlarm != null) {
                    KLogUtil.get().e("MCUAgreementOrder","take")
                    val bArray = queueAdasDmsAlarm.take()

                    reportAlarmToMCU(bArray)
                }

            }
        }, "Thread_Alarm_Server").start()
    }

    fun getcceString(cceInfo: CCEInfo): String {
        var time: String = " "
        if (cceInfo.getParaMap().containsKey(0x04)) {
            val m = TimeZone.getDefault().rawOffset.toLong()  //当前时区
            val g = ByteUtilPlus.getLongBy4Bytes(cceInfo.getParaMap().get(0x04) as ByteArray)
            // Worked value: g = 10 gives (946656000 + 10) * 1000 + m milliseconds, where m is the
            // zone's raw offset without daylight saving. The result is formatted in the default
            // zone. When key 0x04 is absent the result is a single space, not an empty string.
            val t = ((946656000+g)*1000+m)  //从2000年起算的秒数换成毫秒
            val timeDate = Date(t)
            val fmSdf = SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
            time = fmSdf.format(timeDate)
        }
        return time

    }


}
