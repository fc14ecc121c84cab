package com.bellebex.mei_utils.Agreement

import android.util.Log
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.StringUtil
import com.example.trackergps.Util.DateUtil
import com.bratara.eep2idhelper.GpsBeen

class AgreementAAA : Agreement {
    override fun sendBrataraData(autoflag: Char, id: String, gps: GpsBeen): ByteArray {
        val imei = Parameter.IMEI
        val data1 = gps.latitude.toString()
        val data2 = gps.longitude.toString()
        val vtime = DateUtil.instance.DateToString(gps.gpsTime!!)
        val valid = if (gps.gpsValid) "A" else "V"
        val num_satel = gps.satelliteNumber.toString()
        val gsm_signal = gps.gsmSignal.toString()
        val speed = gps.speed.toString()
        val direct = gps.azimuth.toInt().toString()
        val hdop = gps.hdop.toString()
        val altitude = gps.altitude.toString()
        val flag = if (autoflag == ' ') (65..122).random().toChar() else autoflag

        val vruntime = gps.runTime
        val number = gps.gsmStationID
        // CPU 温度：整数与小数部分各转为两位十六进制
        val temParts = gps.cpuTem.toString().split(".")
        val cpuTem = if (temParts.size >= 2) {
            StringUtil.StringPadLeft(temParts[0].toInt().toString(16), 2, "0") +
                    StringUtil.StringPadLeft(temParts[1].toInt().toString(16), 2, "0")
        } else {
            "0000"
        }
        // CPU 使用率：两位十六进制
        val cpuUseage = StringUtil.StringPadLeft(gps.cpuUseage.toString(16), 2, "0") + "00"
        var bodyData =
                "$valid,$num_satel,$gsm_signal,$speed,$direct,$hdop,$altitude,0,$vruntime,$number,0,0,,,1,,01$cpuTem|02$cpuUseage*"
        Log.e("BBBBBB", bodyData)
        if (id == "114" || id == "93" || id == "9000") {
            bodyData = "$valid,$num_satel,$gsm_signal,$speed,$direct,$hdop,$altitude,0,$vruntime,$number,0,0,${gps.auxiliary}*"
        }

        val readylen =
                imei.length + 2 + 1 + 3 + 1 + id.length + 1 + data1.length + 1 + data2.length + 1 + vtime.length + 1 + bodyData.length + 3
        var stream =
                "\$\$$flag$readylen,$imei,AAA,$id,$data1,$data2,$vtime,$bodyData"
        val chknumStr = StringUtil.checknum(stream.toByteArray())
        stream += "$chknumStr\r\n"

        return StringUtil.String2ByteArray(stream)
    }

    override fun sendBrataraData(autoflag: Char, id: String, bytes: ByteArray): ByteArray {
        return byteArrayOf()
    }
}
