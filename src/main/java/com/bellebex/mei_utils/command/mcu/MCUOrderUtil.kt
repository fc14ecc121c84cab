/*
 * Builds and checks MCU serial frames: combination wraps a command and payload as '@', device
 * type, address, MM, flagged command, length, payload, CRC and 0x0D, and isNormalPackage checks a
 * received frame's CRC and, in order mode, its type and address bytes. Both use one shared set of
 * mutable header fields and one Crc16Ccitt, so a setter changes every later frame and check.
 */
package com.bellebex.mei_utils.command.mcu

import android.util.Log
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.Crc16Ccitt

object MCUOrderUtil {

    /**
     * Type selectors for isNormalPackage: only agreementOrder gets the framed check, and any other
     * value is treated as a bare payload with a trailing CRC.
     */
    const val  agreementNo = 0
    const val  agreementMM = 1
    const val   agreementOrder = 2


    private var head: ByteArray = byteArrayOf('@'.code.toByte())//包头 Head 1 Byte 字符：@
    private var deviceType = ByteUtilPlus.get1Bytes(8)//设备类型 Device Type 1 Byte 整型
    private var deivceAdd =ByteUtilPlus.get1Bytes(0)//设备地址 Device Add 1 Byte 二进制
    /**
     * The type bytes accepted on incoming frames are built from 8 and 255; the address list below
     * is built the same way from 0 and 255.
     */
    private var deviceTypeList =ByteUtilPlus.intsContact(8,255)//设备类型 Device Type 1 Byte 整型
    private var deivceAddList = ByteUtilPlus.intsContact(0,255)//设备地址 Device Add 1 Byte 二进制
    private var MM =ByteUtilPlus.get2lenBigEnd(0)//命令码 MM 2 Byte 二进制
    private var end= ByteUtilPlus.get1Bytes(13)//包尾 End 1 Byte 二进制（0Dh）

    lateinit var crc: Crc16Ccitt

    init {
        crc = Crc16Ccitt(65535)
    }

    fun getAgreementMM(): Int{
        return agreementMM
    }

    fun getAgreementOrder(): Int{
        return agreementOrder
    }

    fun getAgreementNo(): Int{
        return agreementNo
    }

    fun getHead(): ByteArray {
        return head
    }

    fun setHead(head: ByteArray) {
        this.head = head
    }


    fun getDeviceType(): ByteArray {
        return deviceType
    }

    fun setDeviceType(deviceType: ByteArray) {
        this.deviceType = deviceType
    }


    fun getDeivceAdd(): ByteArray {
        return deivceAdd
    }

    fun setDeivceAdd(deivceAdd: ByteArray) {
        this.deivceAdd = deivceAdd
    }

    fun getDeviceTypeList(): ByteArray {
        return deviceTypeList
    }

    fun setDeviceTypeList(deviceTypeList: ByteArray) {
        this.deviceTypeList = deviceTypeList
    }

    fun getDeivceAddList(): ByteArray {
        return deivceAddList
    }

    fun setDeivceAddList(deivceAddList: ByteArray) {
        this.deivceAddList = deivceAddList
    }


    fun getMM(): ByteArray {
        return MM
    }


    fun setMM(bs: ByteArray) {
        MM = bs

    }


     fun getEnd(): ByteArray {
       return end
    }

    fun setEnd(end: ByteArray) {
        this.end = end
    }

    fun combination(cc: Int, byteArray: ByteArray): ByteArray {
        // Adding 32768 sets the top bit of the two-byte command, so cc 0x0C20 gives 0x8C20.
        val cmd = ByteUtilPlus.get2len(32768+cc)


        // An empty payload still gets a two-byte zero length, so the frame layout stays the same.
        return if (byteArray.isEmpty()) {
            val byte_output: ByteArray = ByteUtilPlus.bytesContact(deviceType, deivceAdd, MM, cmd, ByteUtilPlus.get2len(0))
            // The CRC covers the type through the payload but not the '@' head or the end byte,
            // which is the same range isNormalPackage checks again.
            val CheckBitByte = crc.ComputeChecksumBytes(byte_output)
            ByteUtilPlus.bytesContact(head, byte_output, CheckBitByte, end)

        } else {
            val byte_input_datalenth = ByteUtilPlus.get2len(byteArray.size)
            val byte_output: ByteArray = ByteUtilPlus.bytesContact(deviceType, deivceAdd, MM, cmd, byte_input_datalenth, byteArray)
            val CheckBitByte = crc.ComputeChecksumBytes(byte_output)

            ByteUtilPlus.bytesContact(head, byte_output, CheckBitByte, end)
        }


    }

    fun isNormalPackage(type :Int, byteArray:ByteArray): Boolean {
        var a: Boolean
        if(type==agreementOrder) {
            // 校验范围不含包头、校验码和包尾
            val data2 = crc.ComputeChecksumBytes(ByteUtilPlus.subBytes(byteArray,1,byteArray.size-4))
            // The two CRC bytes sit just before the end byte, and the frame needs at least four
            // bytes for these indexes.
            a = data2[0]==byteArray[byteArray.size-3]&&data2[1]==byteArray[byteArray.size-2]&&checkDevicesType(byteArray[1])&&checkDevicesAdd(byteArray[2])
        } else {
            // Other input has no head or end, so its last two bytes are the CRC over everything
            // before them.
            val data2 = crc.ComputeChecksumBytes(ByteUtilPlus.subBytes(byteArray,0,byteArray.size-2))
            a = data2[0]==byteArray[byteArray.size-2]&&data2[1]==byteArray[byteArray.size-1]
        }
        if (a) {
            return true
        } else
            Log.e("kkkkl_mcu_Serial", "校验码不正确，命令无效")
        return false
    }

    fun checkDevicesType(b: Byte): Boolean {
        // This is a linear scan, so an empty list rejects every byte.
        for(i in deviceTypeList){
            if(i==b)
                return true
        }
        return false
    }

    fun checkDevicesAdd(b: Byte): Boolean {
        for(i in deivceAddList){
            if(i==b)
                return true
        }
        return false
    }

}
