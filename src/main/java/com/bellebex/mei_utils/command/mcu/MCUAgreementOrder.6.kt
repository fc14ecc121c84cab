package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.CRC16Tool
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.FileUtils2
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.StringUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import java.io.File
import java.io.RandomAccessFile
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class MCUAgreementOrder :MCUAgreementBase() {

    var SMS_TYPE_ACSII: Byte
    var crc: Int
    var jobUpdataMcuFile: Job?
    var UpdataFileDataList: LinkedList<ByteArray>
    private var GPRSState: ByteArray
    val TGA: String
    private var isDormancy: AtomicBoolean
    val buffersize: Int
    var buffer: ByteArray
    val SMS_TYPE_UNICODE: Byte
    private var sendUpdataFileOver: Boolean


    /**
     * 发送短信到MCU
     */
    fun sendSMSToMCU(number: String, sms: String) {
        // Send failures are printed and swallowed.
        try {
            if (StringUtil.checkAcsiiEx(sms)) {   //检查是否包含ACSII以外的字符
                sendSMSToMCU(number, SMS_TYPE_ACSII, sms)
            } else {      //发Unicode短信
                sendSMSToMCU(number, SMS_TYPE_UNICODE, sms)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 查询MDVR硬件状态
     */
    fun queryMdvrHardwareStatus(data: ByteArray) {
        val isSD = ByteUtilPlus.getInt(data[0])
        // Only a first byte of 1 triggers an SD check and reply; other values get no answer.
        if (isSD == 1) {
            KLogUtil.get().e(TGA, "QUERY_MDVR_HARDWARE_STATUS:" + "读取SD状态")
            val SDCardPath = FileUtils2.getStoragePath(mContext, true)
            if (SDCardPath != null) {
                KLogUtil.get().e(TGA, "SDCardPath" + SDCardPath)
            } else {
                KLogUtil.get().e(TGA, "SDCardPath null")
            }
            var state = 0
            // A path that contains the text "null" is treated as no card.
            if (SDCardPath != null && SDCardPath.indexOf("null") < 0 && SDCardPath != "null") {
                state = 1
                KLogUtil.get().e(TGA, "SD已插入")
            } else {
                KLogUtil.get().e(TGA, "SD未插入")
            }
            val result = ByteUtilPlus.intsContact(1, state)
            sendDatatoMCU(0x0C57, result)
        }
    }




    /**
     * 更新摄像头参数
     */
    fun mcuUpdataCameraParameter(eepcameraMap: Map<Int, ByteArray>) {
        var results = ByteArray(0)
        for (entry in eepcameraMap.entries) {
            // Each entry adds one key byte and then its value, in the map's iteration order.
            results = ByteUtilPlus.bytesContact(results, ByteUtilPlus.get1Bytes(entry.key), entry.value)
        }
        sendDatatoMCU(0x0C51, results)

    }







    /**
     *
     * 盘点MCU更新软件
     */
    fun checkallowUpdataMcu(mcuVersion: String, filesize: Long) {
        // The payload is a 32-byte version field followed by the 4-byte file size.
        val filedata = ByteUtilPlus.bytesAdd(ByteUtilPlus.getBytes(mcuVersion, 32), ByteUtilPlus.get4Bytes(filesize))
        sendDatatoMCU(0x0C35, filedata)
    }


    /**
     * 读取升级文件并分包，然后发送MCU
     */
    @Synchronized
    fun sendUpdataMcuFile(filestr: String) {
        // A call made while an earlier file is still being split returns without doing anything.
        // The flag is cleared here, before the read starts, so repeated calls are ignored until
        // something sets it back to true.
        if (!sendUpdataFileOver) return
        UpdataFileDataList.clear()
        // The CRC is a running value seeded with 0 and fed every chunk in file order, so it covers
        // the whole file.
        crc = 0
        sendUpdataFileOver = false
        jobUpdataMcuFile = GlobalScope.launch(newSingleThreadContext("8888888")) {
            val file = File(filestr)
            val raf = RandomAccessFile(file, "r")
            var current: Long = 0
            var len = 0
            len = raf.read(buffer)
            while (len != -1) {

                // Each packet is a 4-byte file offset, a 2-byte big-endian length, then the data.
                // If buffersize were 1024, a 2500-byte file would give offsets 0, 1024 and 2048
                // with lengths 1024, 1024 and 452.
                var filedata = ByteUtilPlus.bytesAdd(ByteUtilPlus.get4Bytes(current),ByteUtilPlus.get2lenBigEnd(len))  //bigendian

                if (len == buffersize){
                    filedata=ByteUtilPlus.bytesAdd(filedata,buffer)
                    crc=CRC16Tool.CRC_checksum(crc,buffer)
                }  else{
                    filedata=ByteUtilPlus.bytesAdd(filedata,ByteUtilPlus.subBytes(buffer,0,len))
                    crc=CRC16Tool.CRC_checksum(crc,ByteUtilPlus.subBytes(buffer,0,len))
                }
                UpdataFileDataList.add(filedata)
                current += len
                len = raf.read(buffer)
            }
            KLogUtil.get().e(TGA, "Updata  sendUpdataMcuFile:" + UpdataFileDataList.size)
            // Sending starts only after the whole file has been queued.
            sendUpdataFIle();
            sendUpdataFileRe();
        }
    }



    /**
     * 核对MCU升级文件，发送发MCU
     */
    fun sendcheckUpdataMcuFile(crc:Int) {
            // The IMEI and in-progress flag are written and synced before 0x0C37 is sent, so they
            // are already stored when the command goes out.
            getUpdataSP().putString(getUpdataSP().IMEI, Parameter.getIMEI())
            getUpdataSP().putBoolean(getUpdataSP().IS_UP_MCU_Ing, true)
            getUpdataSP().syncNow()
            KLogUtil.get().e("Updata", "sendcheckUpdataMcuFile IS_UP_MCU_Ing:" + getUpdataSP().getBoolean(getUpdataSP().IS_UP_MCU_Ing) + " imei :" + getUpdataSP().getString(getUpdataSP().IMEI))
            val crcbyte = ByteUtilPlus.get2len(crc)
            sendDatatoMCU(0x0C37, crcbyte)
    }



    /**
     * 开始升级MCU
     */
    fun startUpgradeMCU() {
        KLogUtil.get().e("Updata", "startUpgradeMCU IS_UP_MCU_Ing:" + getUpdataSP().getBoolean(getUpdataSP().IS_UP_MCU_Ing))
        // A pending cancel wins over starting. The MCU is told to stop, then the update
        // preferences are cleared.
        if (getUpdataSP().getBoolean(getUpdataSP().IS_CANCEL_Updata)) {
            //终端获取到取消升级消息，退出升级
            stopUpgradeMCU()   //发送取消升级到mcu
            getUpdataSP().cleatAll()
        } else {
            // 0x0C38 carries 1 to start and 2 to stop.
            sendDatatoMCU(0x0C38, byteArrayOf(1))
        }
    }

    /**
     * 停止升级MCU
     */
    fun stopUpgradeMCU() {
        sendDatatoMCU(0x0C38, byteArrayOf(2))
    }



    fun send0C2Fstate(results: Byte) {
        sendDatatoMCU(0x0C2F, byteArrayOf(results))
    }

    /**
     * 发送0C30 连接状态到Mcu
     */
    fun send0C30State(linkNo:Int) {
        // A link number beyond the known states reports state 2.
        if (GPRSState.size > linkNo) {
            sendDatatoMCU(0x0C30, byteArrayOf(GPRSState[linkNo]))
        } else {
            sendDatatoMCU(0x0C30, byteArrayOf(2))
        }
    }



    /**
     * 发送GPRS字符串数据到MCU
     */
    @Throws(CloneNotSupportedException::class)
    fun sendGPRStoMCU(linkNO: Int, strorder: String) {
        sendGPRStoMCU(linkNO, ByteUtilPlus.getBytes(strorder))
    }



    /**
     * 发送GPRS数据到MCU
     */
    @Throws(CloneNotSupportedException::class)
    fun sendGPRStoMCU(linkNO: Int, byteArray: ByteArray) {
        var linkno = ByteUtilPlus.getByte(linkNO)
        var sends=byteArrayOf(linkno)
        var date=byteArray
        if (date.size <= 1460) {

            val pushdata = ByteUtilPlus.bytesContact(sends, ByteUtilPlus.get2lenBigEnd(date.size), date)
            // This checksum over all but the last four bytes is only logged and is not part of
            // pushdata.
            val crcbytes = StringUtil.checknum(ByteUtilPlus.subBytes(date, 0, date.size - 4))
            KLogUtil.get().e("SEND_GPRS_TO_SERVER", " crcbytes :" + StringUtil.ByteArray2HexString(ByteUtilPlus.getBytes(crcbytes)))

            sendDatatoMCU(0x0C31, pushdata)
        } else {
            // 超过1460字节时分包发送，每包带链路号和长度
            var data: ByteArray = byteArray.clone()
            while (true) {
                var bt = ByteUtilPlus.subByte(data, 0, if (data.size >= 1460) 1460 else data.size)
                var bt1 = ByteUtilPlus.bytesContact(sends, ByteUtilPlus.get2lenBigEnd(bt.size), bt)
                sendDatatoMCU(0x0C31, bt1)
                if (data.size > 1460) {
                    data = ByteUtilPlus.subByte(data, 1460)
                } else {
                    break
                }
            }

        }
    }








    /**
     * 发送信息到Mcu
     */
    fun sendDatatoMCU(cc: Int, byteArray: ByteArray) {
        // While dormant, every command is dropped unless checkDormancyAllowed lets it through.
        if (isDormancy.get()) { // 先处于休眠状态
            if (!checkDormancyAllowed(cc)) {//判断是否允许在休眠时，向MCU发送命令
                KLogUtil.get().e(TGA, "已休眠，不允许发送命令 CC:" + cc.toString(16))
                return
            } else {
                KLogUtil.get().e(TGA, "已休眠，允许发送命令 CC:" + cc.toString(16))
            }
        }
        // This branch chain only picks a log message. It never changes what is sent.
        if(cc== 0x0C3B){
            KLogUtil.get().e(TGA, "GET_WIFI   CC:" + cc.toString(16) + "      " + StringUtil.ByteArray2HexString(byteArray))
        } else if(cc== 0x0C31){
            KLogUtil.get().e(TGA, "SEND_GPRS_TO_SERVER  kkbkb CC:" + cc.toString(16) + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if(cc == 0x0C35 || cc == 0x0C37 || cc == 0x0C38){
            KLogUtil.get().e(TGA, "Updata  CC:" + cc.toString(16) + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if( ( cc==0x0C99||cc ==0x0C9C
                        || cc== 0x0C9B)){
            KLogUtil.get().e(TGA, "productiontest usbState CC:" + cc.toString(16) + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if( (cc == 0x0C3F||cc == 0x0C40
                    ||   cc == 0x0C41)){
            KLogUtil.get().e(TGA, "productiontest CC:" + cc.toString(16)  + "      " + StringUtil.ByteArray2HexString(byteArray))
        } else if(cc == 0x0C94 || cc == 0x0C91 || cc == 0x0C90){
            KLogUtil.get().e(TGA, "productiontest  SMS CC:" + cc.toString(16)  + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if(cc ==0x0C9A){
            KLogUtil.get().e(TGA, "productiontest  AuthTool CC:" + cc.toString(16)  + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if(cc == 0x0C9D){
            KLogUtil.get().e(TGA, "productiontest GNSS setGPSMode SET_GPS_MODE CC:" + cc.toString(16)   + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if(cc == 0x0CA7  || cc == 0x0CA6
                || cc == 0x0CA9 || cc == 0x0CA8){
            KLogUtil.get().e(TGA, "productiontest YVersion_WGPS CC:" + cc.toString(16)   + "      " + StringUtil.ByteArray2HexString(byteArray))
        }else if( cc == 0x0C3E   || cc ==0x0C3D){
            KLogUtil.get().e(TGA, "productiontest Updata SELECT_UPDATA_FILE  CC:" + cc.toString(16)  + "      " + StringUtil.ByteArray2HexString(byteArray))
        } else {
                KLogUtil.get().e(TGA, serialTool.name+" CC:" + cc.toString(16)  + "      " + StringUtil.ByteArray2HexString(byteArray))
        }

        try {
            // With no serialTool the frame is silently dropped. Write errors are logged and not
            // rethrown.
            if(serialTool!=null){
                  serialTool!!.writedata(MCUOrderUtil.combination(cc, byteArray))
            }
        } catch (e: Exception) {
            KLogUtil.get().e(TGA+"_123", "Write serial error:" + e.message)
        }
    }



}
