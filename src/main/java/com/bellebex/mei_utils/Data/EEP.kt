/*
 * Holds an EEP entry as an ID, a maximum length and an optional payload, and turns it into byte
 * arrays in four layouts or into a circle shape. Every layout starts with the ID encoded by
 * get2len; they differ in which length follows and how much payload is appended. EEP2WiFiBytes and
 * EEP2Circle dereference EEPData and throw if it is null.
 */
package com.bellebex.mei_utils.Data

import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.imap.shape.Circle
import com.bratara.imap.shape.EnumShapeType

import java.util.Arrays

class EEP  {
    var EEPId = 0;
    var maxlen = 0;
    var EEPData: ByteArray?=null;

    /**
     * Leaves EEPData null, which fits EEP2BytesGet since that writes no payload.
     */
    constructor(EEPId: Int, maxlen: Int) {
        this.EEPId = EEPId
        this.maxlen = maxlen
    }

    constructor(EEPId: Int, maxlen: Int, EEPData: ByteArray) {
        this.EEPId = EEPId
        this.maxlen = maxlen
        this.EEPData = EEPData
    }

    fun EEP2Bytes():ByteArray{
        var data = ByteArray(0)
        data = ByteUtilPlus.bytesAdd(data, ByteUtilPlus.get2len(EEPId))
        data = ByteUtilPlus.bytesAdd(data, ByteUtilPlus.get2len(maxlen))
        data = ByteUtilPlus.bytesAdd(data, EEPData)
        return data
    }

    /**
     * Writes the payload's actual size in place of maxlen.
     */
    fun EEP2WiFiBytes():ByteArray{
        var data = ByteArray(0)
        data = ByteUtilPlus.bytesAdd(data, ByteUtilPlus.get2len(EEPId))
        data = ByteUtilPlus.bytesAdd(data, ByteUtilPlus.get2len(EEPData!!.size))
        data = ByteUtilPlus.bytesAdd(data, EEPData)
        return data
    }

    /**
     * Writes ID and maxlen only, with no payload bytes.
     */
    fun EEP2BytesGet():ByteArray{
        var data = ByteArray(0)
        data = ByteUtilPlus.bytesAdd(data, ByteUtilPlus.get2len(EEPId))
        data = ByteUtilPlus.bytesAdd(data, ByteUtilPlus.get2len(maxlen))
        return data
    }


    /**
     * The length field is maxlen minus 4, while the payload is always cut to its first 36 bytes;
     * e.g. maxlen 40 gives a length of 36 that matches the bytes sent.
     */
    fun EEPEvent2Bytes(): ByteArray {
        var data = ByteArray(0)
        data = ByteUtilPlus.bytesAdd(data, ByteUtilPlus.get2len(EEPId))
        data = ByteUtilPlus.bytesAdd(data, ByteUtilPlus.get2len(maxlen-4))
        data = ByteUtilPlus.bytesAdd(data, ByteUtilPlus.subBytes(EEPData,0,36))
        return data
    }

    /**
     * Longitude and latitude are scaled by 1,000,000 and the radius is used unscaled. Bits 0 and 1
     * of byte 12 set the in-zone and out-zone flags, so the payload needs at least 13 bytes.
     */
    fun EEP2Circle():Circle{
//        [经度 4byte],[纬度 4byte],[半径 4byte],[外部/内部标记 1byte]
        val lng = ByteUtilPlus.getInt(ByteUtilPlus.subBytes(EEPData,0,4))/1000000.0
        val lat = ByteUtilPlus.getInt(ByteUtilPlus.subBytes(EEPData,4,4))/1000000.0
        val radius = ByteUtilPlus.getInt(ByteUtilPlus.subBytes(EEPData,8,4))
        val cir = Circle(lng, lat, radius)
        cir.inZone2Platform= ByteUtilPlus.getBooleanFromBit(EEPData!![12], 0)
        cir.outZone2Platform= ByteUtilPlus.getBooleanFromBit(EEPData!![12], 1)
        cir.setEnumShapeType(EnumShapeType.CircleShape)
        return cir
    }

    override fun toString(): String {
        return "EEP(EEPId=$EEPId, maxlen=$maxlen, EEPData=${Arrays.toString(EEPData)})"
    }

}
