/*
 * Runs the peripheral agreement over /dev/ttyHS2 at 115200, the same device path JsaltSerialPort
 * opens. Each received chunk first ends dormancy if it is set. In production mode the chunk then
 * goes straight to the MCU passthrough; in protocol mode it goes onto the base class's bytelinked
 * buffer. Sleep and wakeup change the tool's timer interval before delegating to the base.
 */
package com.bellebex.mei_utils.Agreement.peripherals

import android.content.Context
import android.util.Log

import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.SerialTool
import com.bratara.eep2idhelper.ByteUtilPlus

open class SerialPort(context: Context) : BasePerAgreement(context) {
    lateinit var serialTool: SerialTool
    override var TGA = "kkkkl_per_serial"
    override var sendBytesMax = 1024
    override fun doOpen() {
        Log.e(TGA, "doOpen1")
        serialTool = SerialTool("/dev/ttyHS2", 115200, 0, true, "kkkkl_per_Serial_")
        isSuccess = true
        Log.e(TGA, "doOpen2" + isSuccess)
        serialTool.setMcuListenerCall(object : SerialTool.MCUListenerCall {
            override fun onDataReceive(bytes: ByteArray, size: Int) {

                try {
                    //启动逻辑
                    if (isDormancy.get()) {
                        // Any incoming data wakes the device: the flag is cleared, and the
                        // listener, if set, is told through cancelTheDormant(0).
                        isDormancy.set(false)
                        mcuOrderControlListen?.let {
                            it.cancelTheDormant(0)
                        }
                    }
                    // In production mode the chunk is not queued in bytelinked. If any link in the
                    // !! chain is null, the throw is caught below and the chunk is dropped.
                    if (MyApp.WVisProduction) {
                        //生产模式 数据流直接输出 到模块
                        MyApp.communication!!.myCommand.mcuOrderCommunication!!.mcuAgreementOrder.dataPassthroughToMCU(
                            bytes
                        )
                    } else {
                        //协议模式


                        val strTime = System.currentTimeMillis()
                        isGetIng = true

                        // Bytes are appended in arrival order, and isGetIng is true only during
                        // this loop.
                        for (by in bytes) {
                            bytelinked.addLast(by)
                        }
                        isGetIng = false
                        val endtime = System.currentTimeMillis()
                        Log.e(TGA, Thread.currentThread().name + "time=" + (endtime - strTime) + " ms   size" + size +
                                "  bytelinked.size" + bytelinked.size + "  " + ByteUtilPlus.bytesToHexString(bytes))
                    }
                } catch (e: Exception) {
                    // Exceptions are logged and swallowed, so the listener keeps receiving later
                    // chunks.
                    Log.e(TGA, "serialTool.onDataReceive" + e.message)
                }
            }
        })
        super.doOpen()
    }

    override fun doClose() {
        // Here the base closes before the tool, the reverse of JsaltSerialPort.
        super.doClose()
        serialTool!!.close()
    }

    /**
     * 写入单个的数据包
     */
    override fun write(bytes: ByteArray) {
        serialTool!!.writedata(bytes)
    }

    /**
     * 进入休眠
     */
    override fun doSleep() {
        // Sleep slows the tool's timer to 3000; doWakeup restores it to 50.
        serialTool.timerInterval = 3000
        super.doSleep()
    }

    /**
     * 取消休眠
     */
    override fun doWakeup() {
        serialTool.timerInterval = 50
        super.doWakeup()
    }
}
