/*
 * Turns device events into outgoing messages. An event's configuration, read from the EEP store
 * through EEP2DBHelper, decides whether the event also goes out as an SMS and whether it is sent
 * to the server over the socket registered under MyApp.LastLinkNO. Alarm codes are mapped to EEP
 * ids through maps filled from the EEP2ID enum. registerSMSReceiver has to run before any SMS is
 * sent, because sendSMSToPhone needs the sent and delivered PendingIntents it creates. Server
 * sends report back through the caller's WriteListener, with -106 when no socket is registered for
 * the link and -105 when building or writing throws.
 */
package com.bellebex.mei_utils

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.telephony.SmsManager
import android.util.Log

import com.bellebex.mei_utils.Agreement.BaseAgreement
import com.bellebex.mei_utils.Data.CCEInfo
import com.bratara.adas_dms_controller.Util.HexUtil
import com.bellebex.mei_utils.socket.Listen
import com.bellebex.mei_utils.socket.SocketUtil
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.EEP2IDClass
import com.bratara.eep2idhelper.GpsBeen
import com.bratara.eep2idhelper.model.ADASCalibrationConfigInfo

object EEPUtil {

    /**
     * Created with the object, then registered and unregistered on the application context, so
     * each registration needs exactly one matching unregister call.
     */
    var mSMSReceiver: SMSReceiver? = SMSReceiver()

    var sentPI: PendingIntent? = null

    var deliverPI: PendingIntent? = null

    /**
     * Shared buffers that each sendSMSToPhone call refills; that method is synchronized so two
     * sends can't interleave on them.
     */
    var sentIntents: ArrayList<PendingIntent> = ArrayList()
    var deliverIntents: ArrayList<PendingIntent> = ArrayList()

    /**
     * Maps an alarm code to its EEP id; eep2EventNameMap maps the same code to its alarm name, and
     * initEEPDictionary builds both together.
     */
    lateinit var eep2Map: MutableMap<Int, Int>
    lateinit var eep2MapEventCfg: MutableMap<Int, EEP2IDClass.EventCFG_MDVR>
    var eeP2DBHelper = EEP2DBHelper.getEep2DBHelper()
    lateinit var eep2EventNameMap: MutableMap<Int, String>

    fun getEventConfig(eventid: Int):EEP2IDClass.EventCFG_MDVR?{
        // Until a parameter sync loads them, the maps come from what the EEP store holds.
        if (!::eep2Map.isInitialized) initEEPDictionary()
        if (!::eep2MapEventCfg.isInitialized) initEEPEventCFG()
        // An alarm code with no entry falls back to EEP id 0, so the result is null unless a
        // config is stored under 0.
        val eepid = if (eep2Map.containsKey(eventid)) eep2Map[eventid]!! else 0
        return if (eep2MapEventCfg.containsKey(eepid)) eep2MapEventCfg[eepid]!! else null
    }

    fun initEEPDictionary() {
        eep2Map = LinkedHashMap()
        eep2EventNameMap = LinkedHashMap()
        // When two EEP2ID entries share an alarm code, the later one overwrites the earlier in
        // both maps.
        for (eep2id in EEP2ID.values()) {
            eep2Map[eep2id.alarm] = eep2id.value
            eep2EventNameMap[eep2id.alarm] = eep2id.alarmName
        }
    }

    /**
     * 初始化参数的默认设置
     */
    fun initEEPEventCFG() {
        try {
            eep2MapEventCfg = LinkedHashMap()
            for (eep2id in EEP2ID.values()) {
                val eep = eep2id.value
                // Only EEP ids inside these two ranges are read from the store; any other id never
                // gets a config.
                if ((eep > 18432 && eep < 19075) || (eep >= 33280 && eep < 33311)) {
                    val obj = eeP2DBHelper.getObjectFromEEP(eep2id.value)
                    if (null != obj) {
                        // A failed cast here or a store error jumps to the catch, leaving the map
                        // with only the entries added so far.
                        eep2MapEventCfg.putIfAbsent(eep2id.value, obj as EEP2IDClass.EventCFG_MDVR)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("sdfdssdsdccc","eeeeeeeee")
            e.printStackTrace()
        }
    }

    /**
     * AD8's set: the item (0-5, in the order AD8's read lists them) of the ADAS calibration record
     * takes value, in the read's units (the record keeps tenths); false for any other item.
     */
    fun setAdasCalibration(item: Int, value: Float): Boolean {
        val id = EEP2ID.ADAS_CALIBRATION_CONFIG.value
        val stored = eeP2DBHelper.getBytesFrom(id)
        // With no stored record a new one is started at version 1, so the other fields keep the
        // constructor's defaults.
        val config = if (stored != null) ADASCalibrationConfigInfo(stored) else ADASCalibrationConfigInfo().apply { version = 1 }
        // For value 1.26 this is 12.6, rounded to 13.
        val tenths = Math.round(value * 10)
        // An item outside 0-5 returns false before anything is written back.
        when (item) {
            0 -> config.adas_camera_height = tenths
            1 -> config.adas_camera_horizon = tenths
            2 -> config.adas_camera_left = tenths
            3 -> config.adas_car_back_axle = tenths
            4 -> config.adas_car_wheel_base = tenths
            5 -> config.adas_car_width = tenths
            else -> return false
        }
        eeP2DBHelper.updateEEP2(id, config.toBytes())
        return true
    }

    /**
     * 注册广播接受短信
     */
    fun registerSMSReceiver() {
        // Both PendingIntents use request code 0 but different actions, so Android keeps them as
        // separate broadcasts; setPackage limits delivery to this app.
        val sentIntent = Intent("SENT_SMS_ACTION").setPackage(MyApp.getAppContext().packageName)
        sentPI = PendingIntent.getBroadcast(MyApp.getAppContext(), 0, sentIntent, PendingIntent.FLAG_MUTABLE)
        // create the deilverIntent parameter
        val deliverIntent = Intent("DELIVERED_SMS_ACTION").setPackage(MyApp.getAppContext().packageName)
        deliverPI = PendingIntent.getBroadcast(MyApp.getAppContext(), 0, deliverIntent, PendingIntent.FLAG_MUTABLE)
        //注册receiver
        val localIntentFilter = IntentFilter()
        //注册sent广播
        localIntentFilter.addAction("SENT_SMS_ACTION")
        //注册deliver广播
        localIntentFilter.addAction("DELIVERED_SMS_ACTION")
        MyApp.getAppContext().registerReceiver(mSMSReceiver, localIntentFilter)
    }

    fun unregisterSMSReceiver() {
        // Android throws IllegalArgumentException when the receiver isn't registered, so this must
        // follow a registerSMSReceiver call.
        MyApp.getAppContext().unregisterReceiver(mSMSReceiver)
    }


    fun sendEEPByIdPlus(eepID: Int,eventid:String,gps111: GpsBeen,ls: Listen.WriteListener) {
        val gps1 = gps111.copyToNew1()
        // eventid must be a decimal number: toInt throws NumberFormatException otherwise, and
        // nothing here catches it. The code is set on the value copyToNew1 returns, not on gps111.
        gps1.eventCode=eventid.toInt()
        Log.e("kaigewanxiao","eepid="+eepID)
        val obj = eeP2DBHelper.getObjectFromEEP(eepID)
        if (null != obj) {
            val objc = obj as EEP2IDClass.EventCFG_MDVR
            if (objc.PC_OPTION_EVENT.EVENT_SMS ==1.toByte()) {
                var toSend = ""
                val bytes = objc.ALARM_HEADER
                val sms_str = StringUtil.byteArray2UnicodeString(bytes)
                toSend = toSend + sms_str
                sendSMSToPhone(toSend)
            }
            // The event reaches the server only when EVENT_GPRS is set; the reboot event is sent
            // once either way. An event not meant for the server still answers the listener as
            // handled, so the send queue (BaseCommunication.startSendThread) marks it and moves on.
            if (objc.PC_OPTION_EVENT.EVENT_GPRS || eepID == EEP2ID.EEP2_MDVR_EVENT_REBOOT.value) {
                sendEventToService(eventid,gps1,ls)
            } else {
                Log.e("kaigewanxiao", "gprs disabled")
                ls.writeResult(1, "")
            }

        } else {
            // With no stored config the event still goes to the server.
            sendEventToService(eventid,gps1,ls)
            Log.e("kaigewanxiao", "obj is null")
        }

    }



    fun checkeepIsNeedFTP(info: CCEInfo){
        // Reads eep2Map directly, so getEventConfig or initEEPDictionary must have run first, or
        // the lateinit access throws.
        val eepid = if (eep2Map.containsKey(info.eventCode)) eep2Map[info.eventCode]!! else 0
        Log.e("kaigewanxiao","eepid="+eepid)
        val obj = eeP2DBHelper.getObjectFromEEP(eepid)
        if (null != obj) {
            val objc = obj as EEP2IDClass.EventCFG_MDVR
            if (objc.PC_OPTION_EVENT.EVENT_FTP) {
                needupFTP(info.eventCode,eepid)
            }
        } else {
            Log.e("kaigewanxiao", "obj is null")
        }

    }

    fun needupFTP(eventid:Int,eepID: Int){

    }

    fun sendEventToService(eventid: Int,cceInfo: CCEInfo,ls: Listen.WriteListener){
        try {
            val by = BaseAgreement.sendBrataraData(' ',eventid.toString(), cceInfo.InstructionData)
            // A null or empty packet skips the write, and the listener gets no result from this
            // method.
            if(by != null&&by.isNotEmpty()) {
                Log.e("EEPUtil", StringUtil.byteArray2UnicodeString(by))
                // When a socket exists, the result comes from SocketUtil.writeData, which receives
                // the listener.
                if (MyApp.socketUtilmap.containsKey(MyApp.LastLinkNO)){
                    (MyApp.socketUtilmap[MyApp.LastLinkNO] as SocketUtil).writeData(by, ls)
                }else{
                    ls.writeResult(-106,"")
                }
            }
        }catch (e:Exception){
            Log.e("EEPUtil","error:"+e.message)
            ls.writeResult(-105,"")
        }
    }

    fun sendEventToService(eventid: String,gps:GpsBeen,ls: Listen.WriteListener){
        try {
            // The CPU temperature is stored on gps before packing, so it travels in the same
            // packet.
            gps.cpuTem = ThermalInfoUtil.getTopCpuTemperature()
            val by = BaseAgreement.sendBrataraData(' ', eventid, gps)
            if(by != null&&by.isNotEmpty()) {
                Log.e("heheda", HexUtil.bytesToHexString(by))
                if (MyApp.socketUtilmap.containsKey(MyApp.LastLinkNO)){
                    (MyApp.socketUtilmap[MyApp.LastLinkNO] as SocketUtil).writeData(by, ls)
                }else{
                    ls.writeResult(-106,"")
                }
            }
        }catch (e:Exception){
            Log.e("EEPUtil","error:"+e.message)
            ls.writeResult(-105,"")
        }
    }

    @Synchronized
    fun sendSMSToPhone(smsText: String) {
        val PhoneText = eeP2DBHelper.getStringFrom(EEP2ID.EEP2_SMS_NO1.value)
        // An empty first SMS number means no message is sent.
        if (PhoneText == "") {
            return
        }
        val smsManager: SmsManager = SmsManager.getDefault()
        // divideMessage splits text longer than one SMS into parts, and sendMultipartTextMessage
        // needs one sent and one delivered intent per part, so the same pair is added once for
        // each part.
        val texts = smsManager.divideMessage(smsText)
        sentIntents.clear()
        deliverIntents.clear()
        for (text in texts) {
            LogUtil.d("电话号码:" + eeP2DBHelper.getStringFrom(EEP2ID.EEP2_SMS_NO1.value) + "短信内容：" + text)
            sentIntents.add(sentPI ?: throw NullPointerException())
            deliverIntents.add(deliverPI ?: throw NullPointerException())
        }
        smsManager.sendMultipartTextMessage(eeP2DBHelper.getStringFrom(EEP2ID.EEP2_SMS_NO1.value), null, texts, sentIntents, deliverIntents)
    }
}
