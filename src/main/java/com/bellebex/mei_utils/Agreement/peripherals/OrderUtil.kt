/*
 * Builds outgoing peripheral frames and checks incoming ones with Crc16Ccitt. combination wraps a
 * command code and payload as head '@', device type, device address, MM, command, payload length,
 * payload, checksum and an end byte. isNormalPackage checks a reply's checksum, then uses
 * checkDevicesType on byte 1 and checkDevicesAdd on byte 2.
 */
package com.bellebex.mei_utils.Agreement.peripherals

import android.util.Log

import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.Crc16Ccitt

object OrderUtil {
    var head = byteArrayOf('@'.toByte())
    var  deviceType = ByteUtilPlus.get1Bytes(18)
    var deivceAdd = ByteUtilPlus.get1Bytes(0)
    val agreementNo = 0
    /**
     * The private set limits changes to this object, and nothing here assigns it, so it stays
     * 0x0001, the only type isNormalPackage accepts.
     */
    var agreementOrder = 0x0001
        private set

    var deviceTypeList = ByteUtilPlus.intsContact(17,18,16,255)
    var deivceAddList = ByteUtilPlus.intsContact(0,255)

    var MM = ByteUtilPlus.get2lenBigEnd(0)
    var end = ByteUtilPlus.get1Bytes(13)
    lateinit var crc: Crc16Ccitt

    init {
        crc = Crc16Ccitt(5414)
    }

    fun combination(cc:Int,byteArray:ByteArray):ByteArray{
        var MLen =ByteUtilPlus.get2lenBigEnd(cc)
        var date :ByteArray
        // An empty payload still gets a length field built from 0, so the frame keeps the same
        // field layout.
        if(byteArray.size==0){
          date = ByteUtilPlus.bytesContact(deviceType, deivceAdd, MM, MLen, ByteUtilPlus.get2lenBigEnd(0))
        }else{
            val  len= ByteUtilPlus.get2lenBigEnd(byteArray.size)
            date=ByteUtilPlus.bytesContact( deviceType, deivceAdd, MM, MLen,len,byteArray)
        }
        // The checksum covers only date, not head or end, and is swapped with toBigEnd before it
        // is written.
        val comput= ByteUtilPlus.toBigEnd(crc.ComputeChecksumBytes(date))
        var res=  ByteUtilPlus.bytesContact(head,date,comput,end)
        return res
    }
    fun isNormalPackage(type: Int, byteArray: ByteArray): Boolean {
        if(type==agreementOrder){
            // Byte 0, the head, is skipped, and the last three bytes, checksum and end, are left
            // out of the sum.
            var comput= crc.ComputeChecksumBytes(ByteUtilPlus.subBytes(byteArray,1,byteArray.size-4))
            // The frame stores the checksum in the reverse order of ComputeChecksumBytes, matching
            // the toBigEnd swap in combination: comput[1] must equal the third-last byte and
            // comput[0] the second-last.
            if(comput[1]==byteArray[byteArray.size-3]&&comput[0]==byteArray[byteArray.size-2]){
                // For example, a frame with byte 1 = 18 and byte 2 = 0 passes both of these
                // checks.
                if(checkDevicesType(byteArray[1])){
                    if(checkDevicesAdd(byteArray[2])){
                        return true
                    }
                }
            }
        }
        // Every failed check, including a wrong type, ends here with the same log and false.
        Log.e("kkkkl_per_Serial", "校验码不正确，命令无效")
        return false

    }


    fun checkDevicesType(type :Byte ):Boolean{
        // Linear scan that returns true on the first match in deviceTypeList.
        deviceTypeList.forEach() {
            if(it==type) return true
        }
        return  false
    }
    fun checkDevicesAdd(type :Byte):Boolean{
        deivceAddList.forEach() {
            if(it==type) return true
        }
        return  false
    }

}
