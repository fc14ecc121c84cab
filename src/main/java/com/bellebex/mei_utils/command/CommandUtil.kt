package com.bellebex.mei_utils.command

import android.util.Log
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.StringUtil
import com.bellebex.mei_utils.socket.Listen
import com.example.trackergps.Util.DateUtil
import com.bratara.eep2idhelper.GpsBeen

class CommandUtil : BaseCommandUtil(false) {

    override fun sendGPRSOrder(
        str: String,
        type: String,
        content: String,
        linNo: Int,
        ls: Listen.WriteListener?
    ) {
        sendGPRSOrders(str,type,content,ls)
    }

    override fun sendGPRSOrder(
        str: String,
        type: String,
        content: String,
        linNo: Int
    ) {
        sendGPRSOrders(str, type, content, null)
    }

    fun sendGPRSOrders(
        str: String,
        type: String,
        content: String,
        ls: Listen.WriteListener?) {
        if ((MyApp.socketUtilmap[MyApp.LastLinkNO]!!).isConnect){
        val m = str.substring(
                str.indexOf("@@") + 2,
                str.indexOf("@@")+3
            )//获取协议头
        //格式：$$<协议头><长度>,<IMEI>,<指令类型>,<内容>*<校验>
            val imei = Parameter.IMEI
            var result =
                "$$$m${imei.length + 1 + 1 + type.length + 1 + content.length + 3 + 2},${imei},${type},${content}*"
            StringUtil.String2ByteArray(content)
            var dataString = result + StringUtil.checknum(StringUtil.String2ByteArray(result));
            dataString += "\r\n"
            if (type.equals(CommandConstants.GET_GNSS)) {
                Log.e("kkbkb Server get GNSS", "发送内容" + dataString)
            }
            (MyApp.socketUtilmap[MyApp.LastLinkNO]!!).writeData(dataString, ls);
        }
    }

    override fun sendSMSData(header:String,gps: GpsBeen): String {
        val date =  DateUtil.instance.DateToStringSMS(gps.gpsTime!!)
        val arv = if(gps.gpsValid) "A" else "V"
        val gsm =gps.getGsmSignal().toString()
        val speed = "${gps.speed.toString()}Km/h"
        val battery = "${Parameter.Battery.toString()}%"
        val maps = "http://maps.tracker.example/?lat=${gps.latitude.toString()}&lng=${gps.longitude.toString()}"

        val result = "$header,$date,$arv,$gsm,$speed，$battery,$maps"
        return result
    }
}
