/*
 * Parses a binary instruction record into typed fields and a map of raw parameter values keyed by
 * ID. All the work happens in the constructor. It first finds the instruction data, either inside
 * a frame that opens with two 0x24 bytes or as the whole input. It then walks four groups of
 * entries (1-byte, 2-byte, 4-byte and length-prefixed values) with one running index, so each
 * group's position depends on the groups before it being read correctly. toString and
 * toLatLngString only read what the constructor stored.
 */
package com.bellebex.mei_utils.Data

import android.util.Log

import com.bellebex.mei_utils.StringUtil
import com.bratara.eep2idhelper.ByteUtilPlus

import java.math.BigDecimal

class CCEInfo {
    var eventCode = 0
    var eventSmallCode = 0
    var runTime = 0
    var journey = 0
    var InstructionData = ByteArray(0)
    /**
     * Holds every parsed value keyed by its ID. A repeated ID keeps the last value read, and item
     * arrays are 1, 2, 4 or variable bytes long depending on their group.
     */
    var paraMap = mutableMapOf<Int, ByteArray>()
    /**
     * Cleared by the first 0x2C byte, so only that byte ends the decimal length text read into
     * dataLen.
     */
    private var frist2c = true
    var packetIdentifier = 0x00.toByte()
    var dataLen = 0
    private var InstructionLen = 0
    private var InstructionIDNub = 0
    private var len1Nub = 0
    private var len2Nub = 0
    private var len4Nub = 0
    private var lenNNub = 0


    constructor(bytes: ByteArray) {
        // If the first two bytes are both 0x24, the input is a framed packet; anything else is
        // taken as bare instruction data.
        if (bytes[0] == ByteUtilPlus.getByte(0x24) && bytes[1] == ByteUtilPlus.getByte(0x24)) {
            packetIdentifier = bytes[2]

            var CHIndex = 0
            for (i in bytes.indices) {
                if (frist2c && bytes[i] == ByteUtilPlus.getByte(0x2C)) {
                    frist2c = false //isFound2C
                    // The bytes from index 3 up to the first 0x2C are decimal text, e.g. "57"
                    // gives dataLen 57; text that is not a number throws from toInt.
                    val data = ByteUtilPlus.subByte(bytes, 3, i - 3)
                    val len = ByteUtilPlus.getString(data)
                    dataLen = len.toInt()
                } else if (bytes[i] == 0x43.toByte() && bytes[i + 1] == 0x43.toByte() && bytes[i + 2] == 0x45.toByte()
                ) {
                    // "CCE" marker: instruction data starts after it
                    CHIndex = i + 4
                    break
                }
            }

            // With no marker found, this returns with InstructionData empty and every field at its
            // default, skipping all the parsing below.
            if (CHIndex == 0) return

            // Drops the trailing 5 bytes. For a 100-byte frame with the marker at index 20,
            // CHIndex is 24 and the 71 bytes at 24..94 are kept.
            val data1 = ByteUtilPlus.subBytes(bytes, CHIndex, bytes.size - CHIndex - 5)
            InstructionData = data1
        } else {
            // Copied so the stored data does not share the caller's array.
            InstructionData = bytes.clone()
        }

        // Header layout: length at 0x06, ID count at 0x08, count of 1-byte entries at 0x0A, and
        // the entries start at 0x0B.
        InstructionLen = ByteUtilPlus.getShort2Int(InstructionData, 0x06)
        InstructionIDNub = ByteUtilPlus.getShort2Int(InstructionData, 0x08)
        var indexFrist = 0x0B
        len1Nub = ByteUtilPlus.getInt(InstructionData[0x0A])
        for (i in 0 until len1Nub) {
            var ID = 0
            var item: ByteArray
            // An entry whose first byte is 0xfe has a two-byte ID read from both bytes; otherwise
            // that single byte is the ID. The index therefore advances by the value size plus 2 or
            // 1.
            if (InstructionData[indexFrist] == ByteUtilPlus.getByte(0xfe)) {
                ID = ByteUtilPlus.getShortBig2Int(InstructionData, indexFrist)
                item = ByteUtilPlus.subByte(InstructionData, indexFrist + 2, 1)
                indexFrist += 3
            } else {
                ID = ByteUtilPlus.getInt(InstructionData[indexFrist])
                item = ByteUtilPlus.subByte(InstructionData, indexFrist + 1, 1)
                indexFrist += 2
            }
            // eventCode may be set here and set again by a 2-byte entry with ID 0x40 below; the
            // later group wins.
            if (ID == 0x01) {
                eventCode = ByteUtilPlus.getInt(item[0])
            }
            paraMap[ID] = item
        }

        // Each group's count byte sits right after the previous group's last entry.
        len2Nub = ByteUtilPlus.getInt(InstructionData[indexFrist])
        indexFrist++
        for (i in 0 until len2Nub) {
            val ID: Int
            val item: ByteArray
            if (InstructionData[indexFrist] == ByteUtilPlus.getByte(0xfe)) {
                ID = ByteUtilPlus.getShortBig2Int(InstructionData, indexFrist)
                item = ByteUtilPlus.subByte(InstructionData, indexFrist + 2, 2)
                indexFrist += 4
            } else {
                ID = ByteUtilPlus.getInt(InstructionData[indexFrist])
                item = ByteUtilPlus.subByte(InstructionData, indexFrist + 1, 2)
                indexFrist += 3
            }
            if (ID == 0x40) {
                eventCode = ByteUtilPlus.getShort2Int(item, 0)
            }
            paraMap[ID] = item
        }


        len4Nub = ByteUtilPlus.getInt(InstructionData[indexFrist])
        indexFrist++
        for (i in 0 until len4Nub) {
            val ID: Int
            val item: ByteArray
            if (InstructionData[indexFrist] == ByteUtilPlus.getByte(0xfe)) {
                ID = ByteUtilPlus.getShortBig2Int(InstructionData, indexFrist)
                item = ByteUtilPlus.subByte(InstructionData, indexFrist + 2, 4)
                indexFrist += 6
            } else {
                ID = ByteUtilPlus.getInt(InstructionData[indexFrist])
                item = ByteUtilPlus.subByte(InstructionData, indexFrist + 1, 4)
                indexFrist += 5
            }
            // runTime and journey come only from 4-byte entries with these IDs; every other ID is
            // kept only in paraMap.
            if (ID == 0x0d) {
                runTime = ByteUtilPlus.getInt(item, 0)
            } else if (ID == 0x0c) {
                journey = ByteUtilPlus.getInt(item, 0)
            }
            paraMap[ID] = item
        }


        // Only this last group is guarded. An out-of-range read here is logged and the values
        // parsed so far stay, while one in the earlier groups propagates out of the constructor.
        try {
            lenNNub = ByteUtilPlus.getInt(InstructionData[indexFrist])
            indexFrist++
            for (i in 0 until lenNNub) {
                val ID: Int
                val item: ByteArray
                if (InstructionData[indexFrist] == ByteUtilPlus.getByte(0xfe)) {
                    ID = ByteUtilPlus.getShortBig2Int(InstructionData, indexFrist)  //type
                    // Variable entries carry a length byte after the ID, so a 0xfe entry with
                    // length 3 advances 6 bytes and a plain one 5.
                    val lenTemp = ByteUtilPlus.getInt(InstructionData[indexFrist + 2])
                    item = ByteUtilPlus.subByte(InstructionData, indexFrist + 3, lenTemp)
                    indexFrist += lenTemp + 3
                } else {
                    ID = ByteUtilPlus.getInt(InstructionData[indexFrist])
                    val len = ByteUtilPlus.getInt(InstructionData[indexFrist + 1]) //len
                    item = ByteUtilPlus.subByte(InstructionData, indexFrist + 2, len)
                    indexFrist += len + 2
                }

                if (ID == 65073) {  // 0xfe31
                    // Takes the value's second byte, so this item needs at least 2 bytes.
                    eventSmallCode = ByteUtilPlus.getInt(item[1])
                }

                paraMap[ID] = item
            }
        } catch (e: Exception) {
            Log.e("kkkkl_mcu_GPS_get", "lenNNub error" + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Rounds half-up to 6 decimals using the double's exact binary value, then narrows the result
     * to Float.
     */
    fun get6float(mfloat: Double): Float {
        val b = BigDecimal(mfloat)
        return b.setScale(6, BigDecimal.ROUND_HALF_UP).toFloat()
    }

    /**
     * Prints only the entries for IDs 2, 3, 5 and 10 as hex; a missing ID prints as null.
     */
    public override fun toString(): String {
        val builder = StringBuilder("CCEInfo(eventCode=")
            .append(eventCode).append(",eventSmallCode=").append(eventSmallCode)
            .append(", runTime=").append(runTime).append(", journey=").append(journey).append(", InstructionData=")
            .append(
                java.util.Arrays.toString(
                    InstructionData
                )
            ).append(", InstructionLen=").append(InstructionLen)
            .append(", InstructionIDNub=").append(
                InstructionIDNub
            ).append(",\n").append("2=")
            .append(paraMap[2]?.let { StringUtil.ByteArray2HexString(it) }).append("    3=")
            .append(paraMap[3]?.let { StringUtil.ByteArray2HexString(it) }).append("    5=")
            .append(paraMap[5]?.let { StringUtil.ByteArray2HexString(it) }).append("    0A=")
        builder.append(paraMap[10]?.let { StringUtil.ByteArray2HexString(it) })
        return builder
            .toString()
    }

    /**
     * Reads IDs 2 and 3 as integers scaled by 1,000,000 and joins them with a comma, e.g.
     * 113500000 and 22500000 give "113.5,22.5". Throws if either ID is absent.
     */
    fun toLatLngString(): String {
        val builder = StringBuilder("")
        builder.append(get6float((1.0 * ByteUtilPlus.getInt(paraMap[2]!!)) / 1000000))
            .append(",")
        builder.append(get6float((1.0 * ByteUtilPlus.getInt(paraMap[3]!!)) / 1000000))
        return builder.toString()
    }
}
