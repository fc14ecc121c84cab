package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.AuthTools
import com.bellebex.mei_utils.Data.CCEInfo
import com.bellebex.mei_utils.DeviceUtil
import com.bellebex.mei_utils.FileUtils2
import com.bellebex.mei_utils.GpsUtil
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.ThreadUtils
import com.bratara.eep2idhelper.ByteUtilPlus
import com.bratara.eep2idhelper.GpsBeanFromMCU
import java.io.File
import java.io.FileWriter
import java.util.Date

class MCUAgreementOrder:MCUAgreementBase() {
    private val TGA = this.javaClass.simpleName
    var isSendGNSS = false
    private var mcuControlListen: MCUControlListen? = null
    private var mcuProductionTestListen: MCUProductionTestListen? = null
    private var mcuSaveEventListen: MCUSaveEventListen? = null

    //切换USB开关
    fun switchUSBAndroid(bytes: ByteArray) {
        // Only a first byte of 1 acts. It writes "1" and then "0" two seconds later, so the switch
        // is pulsed rather than left on. Each write is skipped if the node is absent.
        if (ByteUtilPlus.getInt(bytes[0])==1){
            KLogUtil.get().e(TGA, "收到0C98:/sys/class/leds/usbswitch-oe/brightness   "+ByteUtilPlus.getString(FileUtils2.getbytes("/sys/class/leds/usbswitch-oe/brightness")))
            val file1 = File("/sys/class/leds/usbswitch-oe/brightness")
            if (file1.exists()) {
                val fw1 = FileWriter(file1)
                fw1.write("1")
                fw1.flush()
                fw1.close()

            }
            // This blocks the calling thread for the two-second pulse.
            Thread.sleep(2000)

            KLogUtil.get().e(TGA, "2秒后0C98:/sys/class/leds/usbswitch-oe/brightness   "+ByteUtilPlus.getString(FileUtils2.getbytes("/sys/class/leds/usbswitch-oe/brightness")))
            val file2 = File("/sys/class/leds/usbswitch-oe/brightness")
            if (file2.exists()) {
                val fw = FileWriter(file2)
                fw.write("0")
                fw.flush()
                fw.close()

            }

        }
    }

    //配置模块数据(主要用于配置射频功率校准)
    fun configureModulePowerTest(bytes: ByteArray): Int {
//        AT+QRFTESTMODE=1 进入射频校准模式
//        AT+QRFTESTMODE=0 退出射频校准模式
        var mCmd =
            arrayOf<String>("AT+QRFTESTMODE=", "")
        // Layout: byte 0 is the mode, byte 1 says whether a string follows, bytes 2-3 give its
        // length, and the string starts at byte 4. A mode other than 0 or 1 sends the prefix with
        // no value.
        var mode = ByteUtilPlus.getInt(bytes[0])
        if (mode==1){
            mCmd[0] += "1"
            if(ByteUtilPlus.getInt(bytes[1])==1){
                var strLen = ByteUtilPlus.getShort2Int(bytes,2)
                var dataByte = ByteUtilPlus.subBytes(bytes,4,strLen)
                mCmd[1] = ByteUtilPlus.getString(dataByte)
            }

        }else if(mode==0){
            mCmd[0] += "0"

        }
        mcuControlListen?.let {
            KLogUtil.get().e("GNSS", "setGPSMode\n ATCMD:" + mCmd[0])
            KLogUtil.get().e("GNSS", "setGPSMode ATCMD:" + mCmd[1])
            return it.ATCMD(3232, mCmd)
        }
        // Without a listener nothing is sent and 0 is returned.
        return 0
    }

    //开启串口向MCU发送GNSS数据
    fun openSendGNSS(bytes: ByteArray) {
        // Only a first call with a true byte starts the sender thread. Later calls just update the
        // flag, so a false byte ends the loop within about one second. The loop clears the flag on
        // exit so a later call can start a new thread.
        if (!isSendGNSS) {
            isSendGNSS = ByteUtilPlus.getBoolean(bytes[0])
            ThreadUtils.runOnSubThreads {
                while (isSendGNSS) {
                    sendDatatoMCU(3231,ByteUtilPlus.getBytes(GpsUtil.instance.lastGNSSStr))
                    Thread.sleep(1000)
                }
                isSendGNSS = false
            }
        }else{
            isSendGNSS = ByteUtilPlus.getBoolean(bytes[0])
        }
        // The 3230 reply is sent every time, whether the loop was started, stopped or left as it
        // was.
        sendDatatoMCU(3230,ByteUtilPlus.get1Bytes(1))//回复。

    }

    //WLAN模块ID获取一个byte长度+内容详细wlan mac字符串
    fun getWlanMAC() {
        KLogUtil.get().e("openwifi","getwlanmac ib ncy afreenebt")
        val wifiMAC = DeviceUtil.getInstance().getwifiMAC()
        // One length byte followed by the MAC characters. A 17-character MAC gives 18 bytes, with
        // 17 in byte 0.
        var devId = ByteUtilPlus.get00Bytes(wifiMAC.length+1)
        devId[0] = ByteUtilPlus.getByte(wifiMAC.length)
        devId =ByteUtilPlus.upbyte(devId,1,ByteUtilPlus.getBytes(wifiMAC))
        sendDatatoMCU(3236,devId)
    }

    //控制MCU 串过 到PC
    fun dataPassthroughToPC(bytes: ByteArray) {
        MyApp.wVisProduction = true
        // When no serial port is open the bytes are dropped and only logged.
        MyApp.basePerCommander?.let { it.write(bytes) } ?: KLogUtil.get()
            .e("productiontest", "串口未开启")
    }

    interface MCUControlListen {
        fun ATCMD(type:Int,cmd: Array<String>):Int
        fun controlRing(isOpen :Boolean)
        fun startCalibration()
        fun FormatSD(type:Int):Boolean
    }

    interface MCUProductionTestListen {
        fun USBOTGProductionTest()
        fun MICProductionTest()
        fun VideoProductionTest()
        fun SetVideoUpload(ips: ByteArray?): Boolean
        fun ReUploadVideoUpload(ip: String)
    }

    //控制MCU 串过 到MCU
    fun dataPassthroughToMCU(bytes: ByteArray) {
        KLogUtil.get().e("productiontest", ByteUtilPlus.getHexString(bytes))
        sendDatatoMCU(3237, bytes)
    }

    //设置GPS的工作模式
    fun setGPSMode(bytes: ByteArray):Int {
        var mCmd: Array<String>
        //按模式选择写入模块的GNSS配置AT指令
        val mBeidou: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"00\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",07000000"
            )
        val mGPS: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"01\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",03000000"
            )
        val mBeidou2: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"00\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",23000000"
            )
        val mGPS2: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"00\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",01000000"
            )
        val mBeidou3: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"01\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",23000000"
            )
        var mCmd3: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"01\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",0F010000"
            )
         var mCmd4: Array<String> =
            arrayOf<String>(
                "at+qnvfr=\"/nv/item_files/gps/cgps/me/gnss_config\"",
                "at+qnvr=6760,0",
                "at+qnvw=6760,0,\"01\"",
                "at+qnvfw=\"/nv/item_files/gps/cgps/me/gnss_config\",07000000"
            )
        val mode = ByteUtilPlus.getInt(bytes[0])
        KLogUtil.get().e("GNSS", "setGPSMode:$mode")
        // Any mode not listed returns 0 without sending a command. The sets share their first two
        // commands and differ only in the qnvw value and the qnvfw payload.
        when (mode) {
            0 -> mCmd = mGPS
            2 -> mCmd = mGPS2
            3->mCmd = mBeidou
            4 -> mCmd = mBeidou2
            7 -> mCmd = mBeidou3
            12 -> mCmd = mCmd4
            13 -> mCmd = mCmd3
            else -> return 0
        }
        mcuControlListen?.let {
            KLogUtil.get().e("GNSS", "setGPSMode ATCMD:" + mCmd[3])
            return it.ATCMD(3229, mCmd)
        }
        return 0
    }

    //获取GPS的信息（设置GPS强度阈值,获取GPS卫星颗数）
    fun getGPSInfo(bytes: ByteArray) {
        // The threshold holds for one second while satellites are counted. It is then reset to -1
        // and the count cleared, so the next query starts from zero. The call blocks for that
        // second.
        val intensityThreshold = ByteUtilPlus.getInt(bytes[0])
        GpsUtil.instance.setgpsIntensity(intensityThreshold)
        Thread.sleep(1000)
        val GPSNUM = GpsUtil.instance.GPSNUM
        GpsUtil.instance.setgpsIntensity(-1)
        GpsUtil.instance.GPSNUM = 0
        // The reply is always 18 bytes, with the count in byte 0 and the rest zero.
        var devId = ByteUtilPlus.get00Bytes(18)
        devId[0] = ByteUtilPlus.getByte(GPSNUM)
        sendDatatoMCU(3223, devId)
    }

    //向MCU发送通知指令
    fun sendNotificationComToMcu() {
        sendDatatoMCU(3225, byteArrayOf(1))
    }

    interface MCUSaveEventListen {
        fun onSaveEvent(info: GpsBeanFromMCU?)
    }

    //激活或检测授权
    fun activateOrQueryPermissions(bytes: ByteArray) {
        val type = ByteUtilPlus.getInt(bytes[0])
        if (type == 1) {
            // Type 1 answers "activated" at once, before authorization runs. Authorization starts
            // only if none is already in progress.
            val ints = ByteUtilPlus.intsContact(1, 0)
            sendDatatoMCU(3226, ints)//已激活
            if (!MyApp.isdoAuthIng) {
                AuthTools.doAuth()
            }
        } else if (type == 2) {
            KLogUtil.get().e("AuthTool","hobotSDKWork checkLicense "+ MyApp.hobotSDKWork+"isdoAuthIng"+MyApp.isdoAuthIng)
            // hobotSDKWork 0 maps to 1, -1 to 0, and any other value to 2. Types other than 1 and
            // 2 get no reply.
            val status = if (MyApp.hobotSDKWork==0) {
                1//已激活
            } else if(MyApp.hobotSDKWork==-1) {
                0//未激活
            }else{
                2//授权中
            }

            KLogUtil.get().e("AuthTool"," checkLicense 激活回复状态 status"+status)
            val ints = ByteUtilPlus.intsContact(2, status)
            sendDatatoMCU(3226, ints)
        }
    }

    //查询视频上传进度
    fun queryVideoProgress() {
        if (MyApp.isReUpload) {
            MyApp.isReUpload = false
            MyApp.startUploadTime = System.currentTimeMillis()
            KLogUtil.get().e("productiontest", "重新上传过，重计时")
        }
        var allData_xml = ByteArray(0)
        // Indexes 0 until size are read from both maps, so their keys must be exactly 0..n-1, or
        // the !! throws. Each record is a result byte, a name length byte, then the name bytes.
        // For example, result 1 with "a.mp4" gives 01 05 followed by the five name bytes.
        for (i in 0 until MyApp.videoProductionMap.size) {
            val result = MyApp.videoProductionResultMap[i]!!
            val filenamelen: Int = MyApp.videoProductionMap[i]!!
                .length
            val filenamsgbyte = ByteUtilPlus.get00Bytes(filenamelen)
            val bytes: ByteArray =
                ByteUtilPlus.getBytes(MyApp.videoProductionMap[i])
            KLogUtil.get()
                .e(
                    "productiontest",
                    "i:" + i + " result:" + result + " filenamelen:" + filenamelen + " filename" + MyApp.videoProductionMap[i]
                )
            val `data`: ByteArray = ByteUtilPlus.bytesContact(
                allData_xml,
                ByteUtilPlus.get1Bytes(result),
                ByteUtilPlus.get1Bytes(filenamelen),
                bytes
            )
            allData_xml = `data`

            if (result == 1) {
                // A result of 1 that has stayed so for 30 seconds since startUploadTime triggers a
                // re-upload of that file; isReUpload then makes the next query restart the timer.
                // A startUploadTime of -1 turns this check off.
                if (MyApp.startUploadTime!=-1L&&System.currentTimeMillis()-MyApp.startUploadTime>=30000){
                    MyApp.isReUpload = true
                    val s = MyApp.videoProductionPathMap!![MyApp.videoProductionMap[i]!!]
                    KLogUtil.get().e("productiontest", "超过30秒还未上传成功"+s)
                    mcuProductionTestListen?.let { it.ReUploadVideoUpload(s!!) }
                }
            }
        }
        if (MyApp.videoProductionMap.size == 0) {
            // With no entries the reply is fixed at four (1,0) pairs, one per camera channel.
            allData_xml = ByteUtilPlus.intsContact(1, 0, 1, 0, 1, 0, 1, 0)
        }
        KLogUtil.get()
            .e("productiontest", Thread.currentThread().name+"测试程序4路摄像头进度查询 " + ByteUtilPlus.getHexString(allData_xml))
        sendDatatoMCU(3228, allData_xml)
    }

    //设置视频上传
    fun setVideoUpload(bytes: ByteArray) {
        MyApp.videoTestIng = true
        var result = true
        mcuProductionTestListen?.let {
            // With no listener, result stays true and success is reported.
            result = it.SetVideoUpload(bytes)
        }
        sendDatatoMCU(3227, ByteUtilPlus.get1Bytes(ByteUtilPlus.getByte(result)))
    }

    //断开与gsm的连接
    fun disconnectTheGsm() {
        sendDatatoMCU(3107, byteArrayOf(1))
    }

    //断开与电源供电的链接
    fun disconnectThePowerSupply() {
        sendDatatoMCU(3106, byteArrayOf(1))
    }

    //解析MCU上报的事件数据并交给监听保存
    fun saveData(bytes: ByteArray) {
        var gsmEvent = -1
        var eventId = -1
        var cceInfo: CCEInfo? = null
        var isSome = true
        try {
            // Bytes 1-2 give the payload length and the payload starts at byte 3. If parsing
            // fails, both event ids stay -1, but the bean is still saved with the full raw bytes.
            val singledata = ByteUtilPlus.subBytes(
                bytes,
                3,
                ByteUtilPlus.getShort2Int(bytes, 1)
            )
            cceInfo = CCEInfo(singledata)
            KLogUtil.get().e("kkkkl_mcu_GPS_time", "GPRS:" + getcceString(cceInfo))
            gsmEvent = cceInfo.eventCode
        } catch (e: Exception) {
            isSome = false

        }

        if (isSome) {
            try {
                eventId = cceInfo!!.eventSmallCode
                val instructionData = cceInfo.instructionData
            } catch (e: Exception) {
                KLogUtil.get().e("kkkkl_mcu_GPS_time", "null")
            }
        } else {
            KLogUtil.get().e("kkkkl_mcu_GPS_time", "null")

        }
        val gpsBean = GpsBeanFromMCU()
        val currentTimeMillis = System.currentTimeMillis()
        gpsBean.setCreateData(Date(currentTimeMillis))
        gpsBean.setGpsData(bytes)
        gpsBean.setIsSend(false)
        gpsBean.setEventId(gsmEvent)
        gpsBean.setEventIdExt(eventId)
        mcuSaveEventListen?.onSaveEvent(gpsBean)
    }

    //需要重启GSM
    fun restartGSM() {
       sendDatatoMCU(3108, byteArrayOf(1))
    }

    //查询TCP/UDP连接
    fun queryTcpudpConnection() {
        var mcuDatTcpudp = ByteArray(0)

        //connectMode1成功2失败3连接中
        if (MyApp.socketUtilmap != null && MyApp.socketUtilmap.size != 0) {
            // The reply is a count byte, then a ConnectMode byte and a state byte per socket, in
            // the map's iteration order.
            mcuDatTcpudp = ByteUtilPlus.bytesAdd(
                mcuDatTcpudp,
                ByteUtilPlus.getByte(MyApp.socketUtilmap.size)
            )
            for (socketUtil in MyApp.socketUtilmap.values){

                mcuDatTcpudp = ByteUtilPlus.bytesContact(
                    mcuDatTcpudp,
                    ByteUtilPlus.get1Bytes(socketUtil.ConnectMode)
                )
                // A connected flag wins over connecting: 1 connected, 3 connecting, 2 otherwise.
                if (socketUtil.isConnect) {
                    mcuDatTcpudp = ByteUtilPlus.bytesContact(
                        mcuDatTcpudp,
                        ByteUtilPlus.get1Bytes(1)
                    )
                } else if (socketUtil.isCOnnectIng) {
                    mcuDatTcpudp = ByteUtilPlus.bytesContact(
                        mcuDatTcpudp,
                        ByteUtilPlus.get1Bytes(3)
                    )
                } else {
                    mcuDatTcpudp = ByteUtilPlus.bytesContact(
                        mcuDatTcpudp,
                        ByteUtilPlus.get1Bytes(2)
                    )
                }
            }
            sendDatatoMCU(3118, mcuDatTcpudp)
        } else {
            // With no sockets a fixed default status is sent.
            val ints = ByteUtilPlus.intsContact(2, 1, 2, 1, 2)
            sendDatatoMCU(3118, ints)
        }
    }


}
