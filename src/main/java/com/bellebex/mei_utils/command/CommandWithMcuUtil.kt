/*
 * Sends framed GPRS orders to the socket chosen by linNo rather than the last link, and
 * sendSMSData here yields an empty string. Both overloads return silently unless
 * MyApp.socketUtilmap holds a connected socket under linNo. They then build the same frame as
 * CommandUtil: header character, computed length, IMEI, type, content, checksum and CRLF.
 */
package com.bellebex.mei_utils.command

import android.util.Log
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.StringUtil
import com.bellebex.mei_utils.socket.Listen
import com.bratara.eep2idhelper.GpsBeen

class CommandWithMcuUtil : BaseCommandUtil(true) {

    override fun sendGPRSOrder(
        str: String,
        type: String,
        content: String,
        linNo: Int,
        ls: Listen.WriteListener?
    ) {
        // Checking containsKey first keeps the later !! lookups from throwing when linNo has no
        // socket.
        if (!MyApp.socketUtilmap.containsKey(linNo)) {
            return
        }
        if (!(MyApp.socketUtilmap[linNo]!!).isConnect) {
            return
        }
        // str must contain "@@" followed by at least one character, and only that single character
        // becomes the protocol header.
        val m = str.substring(
            str.indexOf("@@") + 2,
            str.indexOf("@@") + 3
        )//获取协议头
        //格式：$$<协议头><长度>,<IMEI>,<指令类型>,<内容>*<校验>
        val imei = Parameter.IMEI
        var result =
            "$$$m${imei.length + 1 + 1 + type.length + 1 + content.length + 3 + 2},${imei},${type},${content}*"
        StringUtil.String2ByteArray(content)
        var dataString = result + StringUtil.checknum(StringUtil.String2ByteArray(result));
        dataString += "\r\n"
        Log.e("kkbkb", "链接号：" + linNo + "发送数据" + dataString)
        (MyApp.socketUtilmap[linNo]!!).writeData(dataString, ls);
    }

    /**
     * Uses the same framing as the five-argument overload, but logs why an order is dropped and
     * writes with a null listener.
     */
    override fun sendGPRSOrder(
        str: String,
        type: String,
        content: String,
        linNo: Int
    ) {
        if (!MyApp.socketUtilmap.containsKey(linNo)) {
            Log.e("Updata", "socket不存在" + str + "  linNo:" + linNo)
            return
        }
        if (!(MyApp.socketUtilmap[linNo]!!).isConnect) {
            Log.e("Updata", "socket不存在" + str + "  linNo:" + linNo + "  isConnect:" + (MyApp.socketUtilmap[linNo]!!).isConnect)
            return
        }
        val m = str.substring(
            str.indexOf("@@") + 2,
            str.indexOf("@@") + 3
        )//获取协议头
        //格式：$$<协议头><长度>,<IMEI>,<指令类型>,<内容>*<校验>
        val imei = Parameter.IMEI
        val result =
            "$$$m${imei.length + 1 + 1 + type.length + 1 + content.length + 3 + 2},${imei},${type},${content}*"
        StringUtil.String2ByteArray(content)
        var dataString = result + StringUtil.checknum(StringUtil.String2ByteArray(result));
        dataString += "\r\n"

        Log.e("kkbkb", "链接号：" + linNo + "发送数据" + dataString)
        (MyApp.socketUtilmap[linNo]!!).writeData(dataString, null);
    }

    /**
     * Always returns an empty string, so callers of this class get no SMS text.
     */
    override fun sendSMSData(header: String,gps: GpsBeen): String {
        return ""
    }
}
