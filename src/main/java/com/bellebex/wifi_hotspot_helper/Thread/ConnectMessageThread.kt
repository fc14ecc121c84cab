/*
 * A per-socket thread that relays incoming text to a Handler and sends text or length-prefixed
 * binary data back over the same socket. run announces the connection, saves the socket streams in
 * fields and reads raw chunks until end of stream, cancel or an IOException. The string sendData
 * depends on the output stream saved by run, while the byte-array sendData writes straight to the
 * socket. A static helper copies one stream into another.
 */
package com.bellebex.wifi_hotspot_helper.Thread

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.text.DecimalFormat

class ConnectMessageThread(internal var context: Context, private val socket: Socket?, private val handler: Handler) : Thread() {
    private var inputStream: InputStream? = null
    private var outputStream: OutputStream? = null
    @Volatile
    var isRunning = true

    init {
        name = "ConnectMessageThread"
        Log.i("ConnectThread", "ConnectThread")
    }

    fun cancel() {
        isRunning = false
    }

    override fun run() {

        if (socket == null) {
            return
        }
        val what = Message()
        what.what = WifiHotSpotUtil.DEVICE_CONNECTED
        what.obj = socket?.port
        handler.sendMessage(what)

        try {
            // sendData(String) does nothing until these fields are set, so it only works after run
            // has started.
            inputStream = socket.getInputStream()
            outputStream = socket.getOutputStream()

            var bytes = 0
            val buffer = ByteArray(1024 * 4)
            while (isRunning) {
                // Each read returns whatever bytes have arrived, so one text sent by the peer may
                // be split over several messages or joined with the next.
                bytes = inputStream!!.read(buffer)
                if (bytes == -1) break
                if (bytes > 0) {
                    val temp = ByteArray(bytes)
                    System.arraycopy(buffer, 0, temp, 0, bytes)
                    val msg = Message.obtain()
                    msg.what = WifiHotSpotUtil.GET_MSG
                    val bundle = Bundle()
                    // The chunk is decoded as UTF-8 and posted as GET_MSG under the "MSG" key.
                    bundle.putString("MSG", String(temp))
                    msg.data = bundle
                    handler.sendMessage(msg)
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }




    private fun getFormatFileSize(size: Long): String {
        val decimalFormat = DecimalFormat("#0.0")
        val GB = (1024 * 1024 * 1024).toDouble()//定义GB的计算常量
        val MB = (1024 * 1024).toDouble()//定义MB的计算常量
        val KB = 1024.toDouble()//定义KB的计算常量
        // Picks the largest unit the value reaches and keeps one decimal: 1536 gives 1536/1024 =
        // 1.5, so "1.5KB", while 500 stays "500B".
        return if (size / GB >= 1) {
            decimalFormat.format(size / GB) + "GB"
        } else if (size / MB >= 1) {
            decimalFormat.format(size / MB) + "MB"
        } else if (size / KB >= 1) {
            decimalFormat.format(size / KB) + "KB"
        } else {
            size.toString() + "B"
        }
    }


    fun sendData(msg: String) {
        Log.i("ConnectThread", "发送数据:" + (outputStream == null))
        // Returns silently while run has not yet stored the output stream.
        if (outputStream == null) return
        try {
            outputStream!!.write(msg.toByteArray())
            Log.i("ConnectThread", "发送消息：$msg")

            val message = Message.obtain()
            message.what = WifiHotSpotUtil.SEND_MSG_SUCCSEE
            val bundle = Bundle()
            bundle.putString("MSG", msg)
            message.data = bundle
            handler.sendMessage(message)


        } catch (e: IOException) {
            e.printStackTrace()
            val message = Message.obtain()
            message.what = WifiHotSpotUtil.SEND_MSG_ERROR
            val bundle = Bundle()
            bundle.putString("MSG", msg)
            message.data = bundle
            handler.sendMessage(message)
        }

    }

    @Throws(IOException::class)
    fun sendData(byteArray: ByteArray) {
        if (socket == null) return
        // The framing is a big-endian 4-byte length followed by the bytes, the same format the
        // image reader of ConnectClientThread expects; flush pushes it out at once.
        val dis = DataOutputStream(socket.getOutputStream())
        try {
            // 首先传送长度
            val size: Int = byteArray.size
            dis.writeInt(size)
            // 再传送图片
            dis.write(byteArray, 0, size)
            dis.flush()
            val msg = Message.obtain()
            msg.what = WifiHotSpotUtil.SEND_MSG_SUCCSEE
            val bundle = Bundle()
            bundle.putString("MSG", "发送图片成功")
            msg.data = bundle
            handler.sendMessage(msg)

        } catch (e: IOException) {
            e.printStackTrace()

            val msg = Message.obtain()
            Log.e("WifiHotSpotUtil", "错误22222了")
            msg.what = WifiHotSpotUtil.SEND_MSG_ERROR
            // Unlike the string version, the error message carries an empty bundle with no "MSG"
            // text.
            msg.data = Bundle()
            handler.sendMessage(msg)
        }

    }

    companion object {

        /**
         * Copies in 1024-byte chunks until read returns -1, then closes only the output; the input
         * stays open for the caller, and on an IOException false is returned without closing
         * either stream.
         */
        fun copyFile(inputStream: InputStream, out: OutputStream): Boolean {
            val buffer = ByteArray(1024)
            try {
                var temp = inputStream.read(buffer)
                while (temp != -1) {
                    out.write(buffer, 0, temp)
                    temp = inputStream.read(buffer)
                }
                out.close()
                return true
            } catch (e: IOException) {
                return false
            }

        }
    }


}
