/*
 * Runs one connected socket on its own thread and reports events to a Handler, so the receiver
 * handles them on that Handler's looper thread. run() first posts DEVICE_CONNECTED, then reads the
 * socket in chunks of up to 4 KB and posts each chunk as a string under the bundle key "MSG". It
 * also stores the socket's streams in fields, and sendData(String) uses those fields, so it only
 * sends once run() has started. The loop ends at end of stream, on an IOException, or once
 * isRunning is false when it next checks. close() clears the flag and closes the socket, which
 * also ends a read that is blocked.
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

class ConnectThread : Thread {
    private val socket: Socket?
    private var inputStream: InputStream? = null
    private var outputStream: OutputStream? = null
    private val handler: Handler
    /**
     * Volatile so that cancel() or close(), called from another thread, is seen by the read loop
     * inside run().
     */
    @Volatile
    var isRunning = false

    internal var context: Context

    constructor(
        context: Context,
        socket: Socket?,
        handler: Handler
    ) {
        this.context = context
        name = "ConnectThread"
        // Set before start() so that the loop in run() enters on its first check; once cleared it
        // is never set again.
        isRunning = true
        this.socket = socket
        this.handler = handler
        Log.i("ConnectThread", "ConnectThread")
    }

    fun cancel() {
        isRunning = false
    }

    override fun run() {
        if (null != socket) {
            val msg = Message()
            msg.what = WifiHotSpotUtil.DEVICE_CONNECTED
            // Socket.port is the remote port of the connection, and it is sent as the message
            // object.
            msg.obj = socket?.port
            handler.sendMessage(msg)

            try {
                // Kept in fields because sendData(String) writes through outputStream; until this
                // line runs, that field is null and sendData(String) silently does nothing.
                inputStream = socket?.getInputStream()
                outputStream = socket?.getOutputStream()
                val buffer = ByteArray(1024*4)
                var bytes = 0
                while (isRunning) {
                    // read blocks until data arrives, so cancel() takes effect only after the next
                    // chunk arrives or the stream ends.
                    bytes = inputStream!!.read(buffer)
                    if (bytes < 0) {
                        break
                    }
                    if (bytes > 0) {
                        // Copies only the bytes that were filled in. Chunks follow read
                        // boundaries, not message boundaries, so one sent string may arrive split
                        // over several GET_MSG messages.
                        val data = ByteArray(bytes)
                        System.arraycopy(buffer, 0, data, 0, bytes)
                        val message = Message.obtain()
                        message.what = WifiHotSpotUtil.GET_MSG
                        val bundle = Bundle()
                        bundle.putString("MSG", String(data))
                        message.data = bundle
                        handler.sendMessage(message)
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * @param length
     * @return 文件大小
     */
    private fun getFormatFileSize(length: Long): String {
        val df = DecimalFormat("#0.0")
        val result: String
        // The GB and MB tests divide as doubles, while the KB test divides as integers; for
        // example 1536 gives 1536/1024 = 1, so the result is "1.5KB".
        if (length / 1073741824.toDouble() >= 1) {
            result = df.format(length / 1073741824.toDouble()) + "GB"
        } else if (length / 1048576.toDouble() >= 1) {
            result = df.format(length / 1048576.toDouble()) + "MB"
        } else if (length / 1024 >= 1) {
            result = df.format(length / 1024.toDouble()) + "KB"
        } else {
            result = length.toString() + "B"
        }
        return result
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    fun sendData(msg: String) {
        Log.i("ConnectThread", "发送数据:" + (outputStream == null))
        if (outputStream != null) {
            try {
                // Writes the raw UTF-8 bytes with no length prefix or delimiter, unlike the
                // ByteArray overload below.
                outputStream!!.write(msg.toByteArray())
                Log.i("ConnectThread", "发送消息：" + msg)
                val message = Message.obtain()
                message.what = WifiHotSpotUtil.SEND_MSG_SUCCSEE
                val bundle = Bundle()
                bundle.putString("MSG", msg)
                message.data = bundle
                handler.sendMessage(message)
            } catch (e: IOException) {
                e.printStackTrace()
                val message = Message.obtain()
                Log.e("WifiHotSpotUtil", "错误了000000")
                message.what = WifiHotSpotUtil.SEND_MSG_ERROR
                val bundle = Bundle()
                bundle.putString("MSG", msg)
                message.data = bundle
                handler.sendMessage(message)

            }
        }
    }

    @Throws(IOException::class)
    fun close() {
        isRunning = false
        if (null != socket)
        {
            socket!!.close()
        }
    }

    @Throws(IOException::class)
    fun sendData(byteArray: ByteArray) {
        if (null != socket)
        {
            // Each call wraps the socket stream in a new DataOutputStream; this works because it
            // adds no buffering of its own.
            val dos = DataOutputStream(socket!!.getOutputStream())
            try {
                // The frame is a 4-byte big-endian length followed by the payload; a 3-byte array
                // goes out as 00 00 00 03 and then its bytes.
                dos.writeInt(byteArray.size)
                dos.write(byteArray)
                dos.flush()
                val message = Message.obtain()
                message.what = WifiHotSpotUtil.SEND_MSG_SUCCSEE
                val bundle = Bundle()
                bundle.putString("MSG", "发送图片成功")
                message.data = bundle
                handler.sendMessage(message)
            } catch (e: IOException) {
                e.printStackTrace()
                val message = Message.obtain()
                Log.e("WifiHotSpotUtil", "错误1111了")
                message.what = WifiHotSpotUtil.SEND_MSG_ERROR
                val bundle = Bundle()
                // On failure the bundle stays empty, so handlers must not expect a "MSG" key for
                // this error.
                message.data = bundle
                handler.sendMessage(message)
            }

        }
    }

    companion object {
        /**
         * Copies in 1 KB blocks until read returns -1, then closes only out and only on success;
         * inputStream is never closed here.
         */
        fun copyFile(inputStream: InputStream, out: OutputStream): Boolean {
            try {
                val buffer = ByteArray(1024)
                var read = inputStream.read(buffer)
                while (read != -1) {
                    out.write(buffer, 0, read)
                    read = inputStream.read(buffer)
                }
                out.close()
                return true
            } catch (e: IOException) {
                return false
            }

        }
    }
}
