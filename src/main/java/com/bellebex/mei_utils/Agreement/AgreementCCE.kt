package com.bellebex.mei_utils.Agreement

import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.GpsUtil
import com.bellebex.mei_utils.StringUtil
import com.bellebex.mei_utils.command.BaseCommandUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.GpsBeen

class AgreementCCE : Agreement {


    override fun sendBrataraData(autoflag: Char, id: String, gps: GpsBeen): ByteArray {
        // id must be numeric, or toInt() throws.
        gps.eventCode = id.toInt()
        // A zero runTime is replaced by mcurunTime when that is non-negative. Otherwise it is
        // runtime plus the seconds elapsed since startdate; with no startdate (0) it stays 0.
        if (gps.runTime == 0) {

            if (GpsUtil.instance.mcurunTime >= 0) {
                gps.runTime = GpsUtil.instance.mcurunTime
            } else if (GpsUtil.instance.startdate.toInt() != 0) {
                gps.runTime = (
                        GpsUtil.instance.runtime
                                + (gps.gpsTime.time - GpsUtil.instance.startdate) / 1000
                        ).toInt()
            }
        }
        if (gps.journey == 0) {
            gps.journey = GpsUtil.instance.journey
        }

        val dataByte = gps.getCCEByte(BaseCommandUtil.EEPisUpdata)
        return CombinedCommandCCE(autoflag, dataByte)
    }

    override fun sendBrataraData(autoflag: Char, id: String, bytes: ByteArray): ByteArray {
        return CombinedCommandCCE(autoflag, bytes)
    }

    /**
     * 组合一个CCE命令
     */
    fun CombinedCommandCCE(
        flag: Char, order: ByteArray
    ): ByteArray {
        val imei = Parameter.IMEI
        val autoflags = if (flag == ' ') {
            (65..122).random().toChar()
        } else {
            flag
        }
        // Covers three commas plus "CCE" and the body, leaving five for "*", the checksum and
        // CRLF.
        val bodyLen: String = (imei.length + 1 + 1 + 3 + 1 + order.size + 5).toString()
        val headStr = "\$\$$autoflags$bodyLen,$imei,CCE,"

        val packBytes = ByteUtilPlus.bytesAdd(headStr.toByteArray(), order)
        val allBytes = ByteUtilPlus.bytesAdd(packBytes, ByteUtilPlus.getByte('*'.toInt()))
        // The checksum covers the header, the body and "*".
        val checknum = StringUtil.checknum(allBytes)
        var resultBytes = ByteUtilPlus.bytesAdd(allBytes, checknum.toByteArray())
        resultBytes = ByteUtilPlus.bytesAdd(resultBytes, "\r\n".toByteArray())
        return resultBytes
    }

}
