/*
 * Opens a serial link on /dev/ttyHS2 at 115200 for the Jsalt agreement and feeds every received
 * chunk into the base class's bytelinked buffer. doOpen builds the SerialTool, registers the
 * receive callback, and only then calls the base doOpen. write hands each packet straight to the
 * tool, and doClose closes the tool before the base close runs.
 */
package com.bellebex.mei_utils.Agreement.jsalt

import android.content.Context
import android.util.Log

import com.bellebex.mei_utils.SerialTool
import com.bratara.eep2idhelper.ByteUtilPlus

class JsaltSerialPort(context: Context) : BaseJsaltAgreement(context) {
    lateinit var serialToolForJsalt: SerialTool
    override var TGA="kkkkl_jsalt_serial"
    override var sendBytesMax=1024
    override fun doOpen() {
        serialToolForJsalt = SerialTool("/dev/ttyHS2", 115200, 0,true,"Serial_Jsalt")
        // isSuccess is set as soon as the tool is built, before the listener is registered or the
        // base open runs.
        isSuccess = true
            serialToolForJsalt.setMcuListenerCall(object : SerialTool.MCUListenerCall {
            override fun onDataReceive(bytes: ByteArray, size: Int) {
                try {
                    val strTime = System.currentTimeMillis()
                    // isGetIng is true only while this chunk's bytes are appended one by one, in
                    // arrival order, to the tail of bytelinked.
                    isGetIng = true

                    Log.e(TGA, " isGetIng true")
                    for (by in bytes) {
                        bytelinked.addLast(by)
                    }
                    isGetIng = false
                    val endtime = System.currentTimeMillis()
                    Log.e(TGA, " isGetIng false time:" + (endtime - strTime))
                    Log.e(
                        TGA,
                        " bytelinked.size" + bytelinked.size + "  bytes.size" + bytes.size + "  " + ByteUtilPlus.getHexString(
                            bytes
                        )

                    )

                } catch (e: Exception) {
                    // Any exception is logged and swallowed, so one bad chunk does not stop later
                    // callbacks.
                    Log.e(TGA, "serialTool.onDataReceive" + e.message)
                }
            }
        })
        super.doOpen()
    }

    override fun doClose() {
        serialToolForJsalt.close()
        super.doClose()
    }

    /**
     * 写入单个的数据包
     */
    override fun write(bytes: ByteArray) {
        serialToolForJsalt.writedata(bytes)
    }

    /**
     * 进入休眠
     */
    override fun doSleep() {
        // Unlike the peripheral SerialPort, sleep and wakeup here leave the tool's timer alone and
        // only delegate to the base.
        super.doSleep()
    }

    /**
     * 取消休眠
     */
    override fun doWakeup() {
        super.doWakeup()
    }
}
