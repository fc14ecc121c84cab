package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.DeviceUtil
import com.bellebex.mei_utils.FileUtils2
import com.bellebex.mei_utils.GSMUtil
import com.bellebex.mei_utils.GpsUtil
import com.bellebex.mei_utils.HexUtil
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.ThreadUtils
import com.bellebex.mei_utils.production.Beep
import com.bellebex.mei_utils.production.TelephonyUtil
import com.bratara.eep2idhelper.ByteUtilPlus
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.Job

class MCUAgreementOrder : MCUAgreementBase() {
    /**
     * Stops the loops by clearing the running flags and cancels every background job, including
     * each per-LED job. The cancelled LED jobs stay in ledmap.
     */
    override fun doSleep() {
        KLogUtil.get().e("MCUAgreementOrder", "dosleep")
        isRuning111 = false
        isSendGNSS = false
        job?.cancel()
        jobUpdataMcuFile?.cancel()
        jobPhone?.cancel()
        jobSMS?.cancel()
        jobSelectUpdateFile?.cancel()
        jobUpdataFileLsit?.cancel()
        for (j in ledmap.values) {
            j.cancel()
        }
    }

    override fun doWakeUp() {
        KLogUtil.get().e("MCUAgreementOrder", "wakeup")
        // Sets the running flag again before restarting the alarm thread.
        isRuning111 = true
        startAlarmToMcuThread()
    }

    /**
     * Layout: data[0] is the control type and data[1..4] is an int that is the disk index for type
     * 0 or the test step for type 0xc1. Bytes 5..6 are read but the value is discarded, so data
     * must hold at least seven bytes.
     */
    fun contralMDVR(data: ByteArray) {
        //data[0] 控制类型，data[1..4] 序号，data[5..6] 未使用
        val switchContral = ByteUtilPlus.getInt(data[0])
        var resultstatus = ByteUtilPlus.getInt(data, 1)
        ByteUtilPlus.getShort2Int(data, 5)

        // With type 0 and no mcuControlListen set, this branch does not return, so the call falls
        // through to the final else and gets the plain 0x01 acknowledgement on 0xc3f.
        if (switchContral == 0) {
            if (mcuControlListen != null) {
                // The FormatSD outcome is sent back on 0xc3f as one byte: 1 for success, 0 for
                // failure.
                val status = if (mcuControlListen!!.FormatSD(resultstatus)) 1 else 0
                KLogUtil.get().e(TGA, "格式化磁盘" + resultstatus + " : " + status)
                sendDatatoMCU(0xc3f, byteArrayOf(ByteUtilPlus.getByte(status)))
                return
            }
        }

        //生产测试
        if (switchContral == 0xc1) {
            try {
                // The video-test flag is cleared at the start of every step, so it stays true only
                // while step 7 is running.
                MyApp.setVideoTestIng(false)
                // Shared by the step lambdas below. Each call gets its own copy, so a step that is
                // still polling cannot change the result of a later step.
                var results = false
                // The MCU gets an ack on 0xc3f before the step runs. The real outcome comes later
                // through sendProductionTestResult on 0xc41.
                sendDatatoMCU(0xc3f, byteArrayOf(ByteUtilPlus.getByte(0x01)))//立即返回
                KLogUtil.get().e(TGA, "productiontest" + resultstatus + " : " + 1)
                when (resultstatus) {
                    1 -> {
                        //启动硬件
                        printToProductionTest("进入喇叭测试，请听喇叭是否有声音，测试完成后请点击<开始测试>")
                        ThreadUtils.runOnUiThread {
                            speech!!.playBeep(speech!!.TYPE_TESTVIDIO)
                        }
                    }
                    2 -> {
                        mcuProductionTestListen?.MICProductionTest()
                        ThreadUtils.runOnSubThreads {
                            sendProductionTestResult(2, true)
                        }
                    }
                    3 -> {
                        mcuProductionTestListen?.MICProductionTest()
                        ThreadUtils.runOnSubThreads {
                            sendProductionTestResult(3, true)
                        }
                    }
                    4 -> {
                        printToProductionTest("进入LED灯测试，请观察5个LED灯是否亮、灭，测试完成后请点击<开始测试>")
                        ThreadUtils.runOnSubThread {
                            MyApp.getLedUtil().setProductionTest(true)
                        }
                    }
                    5 -> {
                        printToProductionTest("进入UART测试，请把TX,RX连接")
                        ThreadUtils.runOnSubThreads {
                            sendProductionTestResult(resultstatus, results)
                        }
                    }
                    6 -> {
                        // Both ACC flags are cleared first so that an earlier on/off does not
                        // count. The step passes only if both an on and an off are seen within 10
                        // s.
                        MyApp.setProductionACCisSignaloffline(false)
                        MyApp.setProductionACCisSingnalon(false)
                        printToProductionTest("进入ACC信号测试，请连接、断开ACC信号")
                        ThreadUtils.runOnUiThread(Runnable {
                            val start = System.currentTimeMillis()
                            while (true) {
                                if (System.currentTimeMillis() - start < 10000) {
                                    if (MyApp.getProductionACCisSignaloffline() && MyApp.getProductionACCisSingnalon()) {
                                        results = true
                                        break
                                    }
                                } else {
                                    break
                                }
                                Thread.sleep(1000)
                            }
                            sendProductionTestResult(resultstatus, results)
                            KLogUtil.get().e("productiontest", "结束检测输入信号")
                        })
                    }
                    7 -> {
                        MyApp.setVideoTestIng(true)
                        printToProductionTest("正在测试4路摄像头，请观看电脑，测试完成后请点击<开始测试>")
                        // Steps 7 and 15 send no result from this method. Their outcome is left to
                        // the listener.
                        mcuProductionTestListen?.VideoProductionTest()
                    }
                    8 -> {
                        printToProductionTest("进入TF卡测试")
                        // The step passes only if all three work: creating the directory at the
                        // expected path, reading back exactly the timestamp that was written, and
                        // deleting the file.
                        val video_lowerpath_parent = FileUtils2.getStoragePath(mContext, true) + "/ProductionDetection"
                        val parentPath = FileUtils2.createDirgetpath(video_lowerpath_parent)
                        if (parentPath == video_lowerpath_parent) {
                            KLogUtil.get().e("productiontest", "创建目录正常")
                            val logtime = System.currentTimeMillis()
                            FileUtils2.writeTxtToFile(video_lowerpath_parent, "TFDetection.txt", logtime.toString())
                            if (FileUtils2.readFileTxt(video_lowerpath_parent + File.separator + "TFDetection.txt") == logtime.toString()) {
                                KLogUtil.get().e("productiontest", "读写文件正常")
                                if (FileUtils2.delectFile(video_lowerpath_parent + File.separator + "TFDetection.txt")) {
                                    KLogUtil.get().e("productiontest", "删除文件正常")
                                    results = true
                                } else {
                                    KLogUtil.get().e("productiontest", "删除文件出错")
                                }
                            } else {
                                KLogUtil.get().e("productiontest", "读写文件出错")
                            }
                        } else {
                            KLogUtil.get().e("productiontest", "创建目录出错")
                        }
                        sendProductionTestResult(resultstatus, results)
                    }
                    9 -> {
                        printToProductionTest("进入GPS测试，请设置GPS模拟发生器")
                        ThreadUtils.runOnSubThread(Runnable {
                            var issignal = false
                            var iscoordinates = false
                            val start = System.currentTimeMillis()
                            // GPS intensity is set to 35 for the test and set back to -1
                            // afterwards. GPSNUM is reset to 0 so a later run starts from zero.
                            GpsUtil.getInstance().setgpsIntensity(35)
                            Thread.sleep(1000)
                            // The loop polls once a second for up to 120 s. It needs at least 6
                            // satellites and one fix with longitude in 112..116 and latitude in
                            // 21..24. The two conditions may be met on different polls.
                            while (System.currentTimeMillis() - start < 1000 * 120) {
                                val gpsnum = GpsUtil.getInstance().gPSNUM
                                if (!issignal && gpsnum >= 6) {
                                    KLogUtil.get().e("productiontest", "GPS卫星信噪比满足条件" + gpsnum + "----" + 35)
                                    issignal = true
                                }
                                if (!iscoordinates) {
                                    val gps = GpsUtil.getInstance().lastGpsInfo
                                    if (gps != null) {
                                        if (gps.longitude >= 112 && gps.longitude <= 116 && gps.latitude >= 21 && gps.latitude <= 24) {
                                            iscoordinates = true
                                            KLogUtil.get().e("productiontest", "经纬度满足规定范围:" + gps.longitude + "|" + gps.latitude)
                                        }
                                    }
                                }
                                if (issignal && iscoordinates) {
                                    results = true
                                    break
                                }
                                Thread.sleep(1000)
                            }
                            GpsUtil.getInstance().setgpsIntensity(-1)
                            GpsUtil.getInstance().setGPSNUM(0)
                            KLogUtil.get().e("productiontest", " GPS 测试issignal" + issignal + "----iscoordinates" + iscoordinates)
                            sendProductionTestResult(resultstatus, results)
                        })
                    }
                    10 -> {
                        printToProductionTest("进入GPS天线测试，请断开GPS天线，然后连接GPS天线")
                        // This step always reports a pass.
                        sendProductionTestResult(resultstatus, true)
                    }
                    11 -> {
                        printToProductionTest("进入SIM测试")
                        val iccid = TelephonyUtil.hasSimCard(mContext)
                        if (iccid) results = true
                        sendProductionTestResult(resultstatus, results)
                    }
                    12 -> {
                        //信号强度
                        printToProductionTest("进入4G信号测试")
                        var finalStrength = GSMUtil.getgsmSignal(mContext)
                        // The signal value is capped at 31, and 25 or more passes. For example, 40
                        // becomes 31 and passes, while 20 fails.
                        finalStrength = if (finalStrength > 31) 31 else finalStrength
                        KLogUtil.get().e("productiontest", "GSMUtil.getgsmSignal()" + finalStrength)
                        if (finalStrength >= 25) results = true
                        sendProductionTestResult(resultstatus, results)
                    }
                    13 -> {
                        //ping www.baidu.com
                        printToProductionTest("进入4G网络连接测试")
                        val ping = TelephonyUtil.ping("www.baidu.com")
                        if (ping) results = true else KLogUtil.get().e("productiontest", "无法ping通:www.baidu.com")
                        sendProductionTestResult(resultstatus, results)
                    }
                    14 -> {
                        //wifi
                        printToProductionTest("进入WIFI测试，WIFI热点检测，请等待最长1分钟时间")
                        ThreadUtils.runOnSubThreads {
                            val startTime = System.currentTimeMillis()
                            // The Wi-Fi list is polled once a second for up to 60 s. The first
                            // non-empty list passes.
                            while (System.currentTimeMillis() - startTime < 1000 * 60) {
                                val wifilist = DeviceUtil.getInstance().getwifiList()
                                if (wifilist != null && wifilist.size > 0) {
                                    results = true
                                    KLogUtil.get().e("productiontest", "wifilist.size:" + wifilist.size)
                                    break
                                }
                                Thread.sleep(1000)
                            }
                            sendProductionTestResult(resultstatus, results)
                        }
                    }
                    15 -> {
                        printToProductionTest("进入USB OTG测试，请拔掉USB线，插入U盘，测试完成再插入USB线")
                        mcuProductionTestListen?.USBOTGProductionTest()
                    }
                    16 -> {
                        mcuProductionTestListen?.MICProductionTest()
                        printToProductionTest("进入通话测试，请开始拨打电话")
                        // The production flag stays set while waiting up to 60 s for both an
                        // answered call and a hang-up. It is cleared after the result is sent.
                        MyApp.setProductiontest(true)
                        ThreadUtils.runOnSubThreads {
                            val start = System.currentTimeMillis()
                            while (System.currentTimeMillis() - start < 1000 * 60) {
                                if (MyApp.getProductionGSMPhoneAnswer() && MyApp.getProductionGSMPhoneHangUp()) {
                                    results = true
                                    break
                                }
                                Thread.sleep(1000)
                            }
                            KLogUtil.get().e(TGA, "productiontest 通话测试结果  $resultstatus  results:$results")
                            sendProductionTestResult(resultstatus, results)
                            MyApp.setProductiontest(false)
                        }
                    }
                }
            } catch (e: Exception) {
                MyApp.setProductiontest(false)
                MyApp.setVideoTestIng(false)
                MyApp.getLedUtil().setProductionTest(false)
            }
        } else {
            sendDatatoMCU(0xc3f, byteArrayOf(ByteUtilPlus.getByte(0x01)))//立即返回
        }
    }

    fun queryLicenseState() {
        sendDatatoMCU(0xca1, ByteArray(0))//查询license通过状态
    }

    /*
    * 向生产测试输出GBK编码文本
    * */
    fun printToProductionTest(printStr: String) {
        // The text is sent to the MCU as GBK bytes followed by CR LF ("0d0a"). The hex text built
        // here is converted to raw bytes before sending on 0xc40.
        val str = StringBuilder()
        str.append(ByteUtilPlus.StringToByteByGBK(printStr))
        str.append("0d0a")
        KLogUtil.get().e("productiontest", printStr)
        KLogUtil.get().e("productiontest", str.toString())

        val buf = HexUtil.hexStringToBytes(str.toString())
        sendDatatoMCU(0xc40, buf)
    }

    fun printToProductionTest(print: ByteArray) {
        sendDatatoMCU(0xc40, print)
    }

    /*
    * 生产测试流程结果
    * */
    fun sendProductionTestResult(setp: Int, result: Boolean) {
        KLogUtil.get().e(TGA, "productiontest 生产测试流程结果  $setp  results:$result")
        // The payload is two bytes: the step number, then the result.
        sendDatatoMCU(0xc41, byteArrayOf(ByteUtilPlus.getByte(setp), ByteUtilPlus.getByte(result)))
    }

    interface MCUProductionTestListen {
        fun VideoProductionTest()
        fun MICProductionTest()
        fun USBOTGProductionTest()
        fun SetVideoUpload(bytes: ByteArray):Boolean
        fun ReUploadVideoUpload(filepath:String)
    }

    private var jobPhone: Job? = null
    private var jobSMS: Job? = null
    private var job: Job? = null
    private var jobSelectUpdateFile: Job? = null
    private var jobUpdataFileLsit: Job? = null
    var speech: Beep? = null
    private var jobUpdataMcuFile: Job? = null
    val TGA: String
    private var isSendGNSS = false
    private var ledmap = HashMap<Int, Job>()
    private var isRuning111 = false
    private var mcuProductionTestListen: MCUProductionTestListen? = null
    public fun setMCUProductionTestListen(listen: MCUProductionTestListen) {
        mcuProductionTestListen = listen
    }

    private var mcuControlListen: MCUControlListen? = null

    interface MCUControlListen {
        fun startCalibration()
        fun ATCMD(type: Int, cmd: Array<String>):Int
        fun controlRing(alloy: Boolean)
        fun FormatSD(index: Int):Boolean
    }

}
