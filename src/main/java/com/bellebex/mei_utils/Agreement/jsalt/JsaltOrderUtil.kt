/*
 * Builds, unescapes and checks jsalt frames. combination puts the vendor number, mode, peripheral
 * number and payload into a body. It puts a checksum byte and a two-byte big-endian packet number
 * in front, escapes 0x7D and 0x7E, and wraps the result in 0x7E flags. jiexi7dData undoes the
 * escaping. isNormalPackage compares byte 1 of an unescaped frame with the checksum of its body.
 */
package com.bellebex.mei_utils.Agreement.jsalt

import android.util.Log

import com.bellebex.mei_utils.StringUtil
import com.bratara.eep2idhelper.ByteUtilPlus

object JsaltOrderUtil {

    // PeripheralNumber
    val PERIPHERALNUMBER_ALL = 0x00

    //通信模式
    val agreementNo = 0

     var TGA = "kkkkl_jsalt"

    val CONTROL_THE_PHOTO = "controlThePhoto"

    //通信方式
    //串口
    val MODE_SERIAL_PORT = 1
    //网络
    val MODE_NETWORK_PORT = 2

    //外设编号
    //100（外设
    //编号为 adas 设备）
    val PERIPHERALNUMBER_ADAS = 100

    //外设
    //编号为 dms 设备
    val PERIPHERALNUMBER_DMS = 101

     val agreementJsalt = 1

    // 厂商编号
    var VendorNumber = 0x0001

    //数据的倍增法和转义法：“7D”定义为转义字符，“7E”定义为标识位；数据包装中如果出现“7D”或“7E”，需要进行转义处理，转义规则为：
    // 0x7D->0x7D01
    //0x7E->0x7D02

    // 标识位
    // 标志位 1byte
    //固定为 0x7E，当消息数据中出现 0x7E 则要进行转义，具体规则见转义规则。转义方法：0x7D>0x7D01 0x7E-> 0x7D02
    var IDENTIFIER: Byte = 0x7e

    var escape7d: Byte = 0x7d//中转字节

    var escape01: Byte = 0x01
    var escape02: Byte = 0x02


    //组包
    fun combination(index: Int, agreementNo: Int, peripheralNumber: Int, replyData: ByteArray): ByteArray {
        //消息体
        val MessageBodyAttribute = ByteUtilPlus.bytesContact(
                ByteUtilPlus.get2lenBigEnd(VendorNumber),//厂商编号
                ByteUtilPlus.get1Bytes(agreementNo),//通信模式
                ByteUtilPlus.get1Bytes(peripheralNumber),//外设编号
                replyData)//命令

        // 校验码 + 包序号 + 消息体
        val Headers = ByteUtilPlus.bytesContact(
                ByteUtilPlus.get1Bytes(StringUtil.checknumByte(MessageBodyAttribute)),//消息体的校验码
                ByteUtilPlus.get2lenBigEnd(index),
                MessageBodyAttribute)

        // Frame layout: 7E, checksum, index (2 bytes), vendor (2), mode, peripheral, payload, 7E,
        // with everything between the flags escaped.
        val arrayListdata = ArrayList<Byte>()

        arrayListdata.add(IDENTIFIER)

        // Example: header bytes 12 7E 7D become 12 7D 02 7D 01. So n header bytes containing k
        // such bytes give a frame of n + k + 2 bytes.
        for (aByte in Headers) {//消息转义

            if (aByte == escape7d) {
                arrayListdata.add(escape7d)
                arrayListdata.add(escape01)

            } else if (aByte == IDENTIFIER) {
                arrayListdata.add(escape7d)
                arrayListdata.add(escape02)
            } else {
                arrayListdata.add(aByte)
            }
        }

        // The end flag is added without escaping, like the start flag.
        arrayListdata.add(IDENTIFIER)//增加结束标识

        var b = ByteArray(0);
        try {
            b = arrayListdata.toByteArray()

            if (b.size == 0) {
                Log.e(TGA, "combination" + replyData.size + "      " + ByteUtilPlus.bytesToHexString(replyData))
            }
        } catch (e: Exception) {
            Log.e(TGA, "combination.getbytes()error" + e.toString() + e.message + arrayListdata.size)
            // If the conversion throws, the caller gets the unframed replyData instead.
            b = replyData
        }

        return b

    }

    //反转义
    fun jiexi7dData(bytes: ByteArray): ByteArray {
        var in7d = false//上一个字节是否为转义字节

        val arrayListdata = ArrayList<Byte>()

        for (aByte in bytes) {//消息转义

            // A 7D followed by anything other than 01 or 02 is dropped together with that byte,
            // e.g. 7D 03 yields nothing.
            if (in7d) {
                in7d = false
                if (aByte == escape02) {
                    arrayListdata.add(IDENTIFIER)
                } else if (aByte == escape01) {
                    arrayListdata.add(escape7d)
                }

            } else {
                if (aByte == escape7d) {
                    in7d = true
                } else {
                    // Flag bytes are kept: input 7E 12 7D 02 7E gives 7E 12 7E 7E. A trailing 7D
                    // with no following byte is dropped.
                    arrayListdata.add(aByte)
                }
            }
        }

        val RealData = arrayListdata.toByteArray()

        Log.e(TGA, "RealData" + StringUtil.ByteArray2HexString(RealData))

        return RealData
    }


    // 校验数据包的校验码
    fun isNormalPackage(bytes: ByteArray): Boolean {

        try {

            // A frame has 1 flag, 1 checksum byte, 2 index bytes, the body and 1 flag, so size - 5
            // is the body length. For example, a 12-byte frame has a 7-byte body starting at index
            // 4.
            val CheckMeg = ByteUtilPlus.subByte(bytes, 4, bytes.size - 5)

            val checknum: String = StringUtil.checknum(CheckMeg)

            // Expects an unescaped frame such as jiexi7dData returns. The match is on strings, so
            // it holds only if checknum formats the value the same way as this uppercased hex.
            val checknum2: String = ByteUtilPlus.bytesToHexString(ByteUtilPlus.get1Bytes(bytes[1])).uppercase()
            if (checknum == checknum2) {
                return true
            }

            Log.e(TGA, "checknum" + checknum + " 校验码不正确，命令无效 " + StringUtil.ByteArray2HexString(CheckMeg))
            return false
        } catch (e: Exception) {
            // Any exception, such as reading bytes[1] from an array shorter than 2, marks the
            // packet invalid.
            Log.e("kkkkl_jsalt", "校验码异常，命令无效")
        }

        return false
    }

    //包序号
    var index = 0




}
