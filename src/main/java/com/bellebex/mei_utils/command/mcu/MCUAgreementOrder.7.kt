package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.DeviceUtil
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.StringUtil
import com.bratara.eep2idhelper.ByteUtilPlus.BigbyteArray2UnicodeString
import com.bratara.eep2idhelper.ByteUtilPlus.UnicodeString2BigBytes
import com.bratara.eep2idhelper.ByteUtilPlus.bytesContact
import com.bratara.eep2idhelper.ByteUtilPlus.get1Bytes
import com.bratara.eep2idhelper.ByteUtilPlus.get2lenBigEnd
import com.bratara.eep2idhelper.ByteUtilPlus.getBytes
import com.bratara.eep2idhelper.ByteUtilPlus.getInt
import com.bratara.eep2idhelper.ByteUtilPlus.getShort2Int
import com.bratara.eep2idhelper.ByteUtilPlus.getString
import com.bratara.eep2idhelper.ByteUtilPlus.subByte
import java.util.LinkedList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class MCUAgreementOrder : MCUAgreementBase() {

    companion object {
        var NOTICE_RESTART_MDVR: Byte = 0
            private set
        var NOTICE_RESTART_ALL: Byte = 0
            private set
    }

    var lasttime = 0L

    private lateinit var phoneDataList: LinkedList<ByteArray>
    private lateinit var smsDataList: LinkedList<ByteArray>



    /*车载》》》》》MCU*/
    //短信
     fun sendSMSToMCU(number: String, smsType: Byte, sms: String) {
        KLogUtil.get().e("sdfsdfsdfsdsdfsdf","number:$number sms:$sms")
        var bytes1: ByteArray
        var bytes2: ByteArray
        var byteCount = 0
        // The number field is a fixed 16 bytes, so longer numbers are dropped and nothing is sent.
        if (number.length > 16) {
            KLogUtil.get().e("sdfsdfsdfsdsdfsdf","number.length>16")
            return
        } else {
            bytes1 = getBytes(number, 16)
            if (smsType == SMS_TYPE_ACSII) {
                byteCount = sms.length
                bytes2 = getBytes(sms)
            } else if (smsType == SMS_TYPE_UNICODE) {
                // Unicode length counts bytes, two per character, so "hi" gives length 4.
                byteCount = sms.length * 2
                bytes2 = UnicodeString2BigBytes(sms)
            } else {
                // Any other type sends an empty body with length 0.
                bytes2 = byteArrayOf()
            }
            // Frame: 16-byte number, 1 type byte, 2-byte big-endian length, then the body. For
            // ASCII "hi" that is 16+1+2+2 = 21 bytes with length 0x0002.
            val bytes = bytesContact(bytes1, get1Bytes(smsType), get2lenBigEnd(byteCount), bytes2)

            //缓存短信指令
            smsDataList.addFirst(bytes)
            if (smsDataList.isNotEmpty()) {
                KLogUtil.get().e("sdfsdfsdfsdsdfsdf",StringUtil.ByteArray2HexString(smsDataList.first))
                // The frame just added is at the head of the list, so this sends it.
                sendDatatoMCU(0x0C90, smsDataList.first)
            }

        }



    }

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
    var jobSMS: Job? = null
    fun sendSMS(byteArray: ByteArray) {
        // Each call creates a new single-thread context for its job.
        jobSMS = GlobalScope.launch(newSingleThreadContext("9999999")) {
            // Incoming layout: bytes 0-15 number, 16 type, 17-18 length, body from byte 19.
            val bytes = subByte(byteArray, 0, 16)
            val smsStatue = byteArray[16]
            val smsLength: Int
            val number: String
            val sms: String
            if (smsStatue == SMS_TYPE_ACSII) {
                smsLength = getShort2Int(byteArray, 17)
                sms = getString(subByte(byteArray, 19, smsLength))
            } else if (smsStatue == SMS_TYPE_UNICODE) {
                // Here the length field counts characters, so it is doubled to get the byte count.
                smsLength = getShort2Int(byteArray, 17) * 2
                sms = BigbyteArray2UnicodeString(subByte(byteArray, 19, smsLength))
            } else {
                sms = ""
            }
            number = getString(bytes)
            // An unknown type or empty text sends nothing and sends no reply.
            if (sms != "") {
                setState(TYPE_SMS, SMS_SENGING, number)
                try {
                    DeviceUtil.getInstance().sendSMS(sms, number)
                    // Reply 1 once the send call returns, and 0 if it throws.
                    sendDatatoMCU(0x0C91, get1Bytes(1))
                } catch (e: Exception) {
                    sendDatatoMCU(0x0C91, get1Bytes(0))
                }
            }
        }
    }


    //短信
    val TYPE_SMS: Int
    val SMS_NO: String
    val SMS_SENGING: String
    val SMS_SEND_SUCCESS: String
    val SMS_SEND_FAILURE: String
    //电话
    var TYPE_PHONE: Int
        private set
    val PHONE_NO: String
    val PHONE_DIALING: String
    val PHONE_CALLING: String
    val PHONE_BELL_RING: String
    val PHONE_DIAL_FAILURE: String
    val PHONE_ANSWER_FAILURE: String
    /**
     * 设置状态
     */
    fun setState(type: Int, state: String, number: String) {
        if (type == TYPE_SMS) {
            KLogUtil.get().e("SMS", "短信发送状态 0无 1成功，2中$state")
            smsState = arrayOf(state, number)
        } else if (type == TYPE_PHONE) {
            phoneState = arrayOf(state, number)
            // Going idle clears the telephone number held by MyApp.
            if (state == PHONE_NO) {
                MyApp.setTelephoneNumber("")

            }
        }
    }
    var SMS_TYPE_ACSII: Byte
        private set
    val SMS_TYPE_UNICODE: Byte


    private var phoneState: Array<String>? = null
    private var smsState: Array<String>? = null


    val TGA: String


    var reportPhoneRestule = false
    var lastNumber: String = ""
    var lastStatus = -1
    //电话
    var jobPhone:Job?=null


    @Synchronized
    fun sendPhoneStateToMCU(number: String, status: Int) {
        KLogUtil.get().e(TGA, "sendPhoneStateToMCU:$status" + "  number:" + number)
        if (status == 0) {
            setState(TYPE_PHONE, PHONE_BELL_RING, number)
        } else if (status == 1) {
            if (MyApp.isCallPhone()) {
                MyApp.setCallPhone(false)
            }
            // Status 1 clears the state and the stored telephone number.
            setState(TYPE_PHONE, PHONE_NO, "")
        }
        // The state is updated first, but the same number and status within 5 seconds is not
        // reported again. Status 0 at 0 s and 3 s sends once; at 6 s it sends again.
        if (System.currentTimeMillis() - lasttime < 5 * 1000 && number == lastNumber && status == lastStatus) {
            KLogUtil.get().e(TGA, "相同状态，不上报")
            return
        }
        var bytes = bytesContact(getBytes(number, 16), get1Bytes(status))
        //缓存电话指令
        phoneDataList.addFirst(bytes)
        // The dedup fields are recorded only when a frame goes out, so the window runs from the
        // last report.
        reportPhoneRestule = false
        lastNumber = number
        lastStatus = status
        lasttime = System.currentTimeMillis()
        sendDatatoMCU(0x0C92, phoneDataList.first)

    }
    fun pereormPhone(byteArray: ByteArray) {
        jobPhone = GlobalScope.launch(newSingleThreadContext("101010101010")) {
            // Command layout: byte 0 ctrl, 1 mic, 2 spk, 3-18 number.
            val mainCtrl = getInt(byteArray[0]) //ctrl
            val mic = getInt(byteArray[1])//mic
            val spk = getInt(byteArray[2])//spk
            val number = getString(subByte(byteArray, 3, 16))
            KLogUtil.get().e(TGA, "PhoneStatue ctrl@$mainCtrl mic@$mic SPK@$spk number@$number")
            // Ctrl values 0-4 each reply with 1 or 0; any other value gets no reply.
            if (mainCtrl == 0) {
                //主动拨打电话
                setState(TYPE_PHONE, PHONE_DIALING, number)
                // The flag is set before dialing and is cleared by sendPhoneStateToMCU on status
                // 1.
                MyApp.setCallPhone(true)
                if (!DeviceUtil.getInstance().callPhone(number)) {
                    setState(TYPE_PHONE, PHONE_DIAL_FAILURE, number)
                    sendDatatoMCU(0x0C93, get1Bytes(0))

                } else {
                    sendDatatoMCU(0x0C93, get1Bytes(1))
                }
            } else if (mainCtrl == 1) {
                //挂断电话
                if (DeviceUtil.getInstance().hangUpPhone(number)) {
                    setState(TYPE_PHONE, PHONE_NO, "")
                    sendDatatoMCU(0x0C93, get1Bytes(1))
                } else {
                    sendDatatoMCU(0x0C93, get1Bytes(0))
                }
            } else if (mainCtrl == 2) {
                //接听电话
                if (!DeviceUtil.getInstance().answerPhone(number)) {
                    setState(TYPE_PHONE, PHONE_ANSWER_FAILURE, number)
                    sendDatatoMCU(0x0C93, get1Bytes(0))
                } else {
                    setState(TYPE_PHONE, PHONE_CALLING, number)
                    sendDatatoMCU(0x0C93, get1Bytes(1))
                }
            } else if (mainCtrl == 3) {
                //设置麦克风音量
                KLogUtil.get().e("PhoneStatue", "isNoPhoneToOpenSpeak:" + DeviceUtil.getInstance().isNoPhoneToOpenSpeak + " mic:" + mic)
                DeviceUtil.getInstance().setMICAudio(mic, true)
                sendDatatoMCU(0x0C93, get1Bytes(1))
            } else if (mainCtrl == 4) {
                //设置扬声器音量
                KLogUtil.get().e("PhoneStatue", "isNoPhoneToOpenSpeak:" + DeviceUtil.getInstance().isNoPhoneToOpenSpeak + " SPK:" + spk + "  a:" + spk)
                // Speaker volume is applied only when isNoPhoneToOpenSpeak is false.
                if (!DeviceUtil.getInstance().isNoPhoneToOpenSpeak) {
                    DeviceUtil.getInstance().setSPKAudio(spk, true)
                }
                // Ring volume is always set to spk times ten, so spk 5 gives 50.
                DeviceUtil.getInstance().setRingVolume(MyApp.getAppContext(), spk * 10)
                sendDatatoMCU(0x0C93, get1Bytes(1))
            }


        }

    }
}
