/*
 * A receiving thread for one socket that reads length-prefixed images, decodes and rotates them,
 * and posts them to a Handler. run reports the connection, starts a second consumer thread, and
 * then loops reading a 4-byte size and that many bytes. Each frame goes into a bounded queue that
 * the consumer drains, so slow decoding never blocks the socket read. The loop ends on any
 * IOException, and that interrupts the consumer. sendData writes plain strings back on the
 * caller's thread.
 */
package com.bellebex.wifi_hotspot_helper.Thread

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.util.concurrent.ArrayBlockingQueue

class ConnectClientThread(private val socket: Socket?, private val handler: Handler) : Thread() {

    private var inputStream: InputStream? = null
    private var outputStream: OutputStream? = null
    @Volatile
    var isRunning = true

    /**
     * Frames pass between the reading thread and the image thread; the 32-frame limit caps how
     * much undecoded data is held.
     */
    private val mQueue = ArrayBlockingQueue<ByteArray>(32)

    init {
        name = "ConnectClientThread"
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
        // take blocks until a frame arrives, so this thread stays alive until it is interrupted in
        // the finally block below.
        val imageThread = Thread(Runnable {
            try {
                while (isRunning) {
                    val bytes = mQueue.take()
                    receivedPic(bytes)
                }
            } catch (e: InterruptedException) {
            }
        }, "ThreadImage")
        imageThread.start()

        try {
            while (isRunning) {
                // 读取数据
                val inputStream = socket?.getInputStream()
                val fileinput = DataInputStream(inputStream)
                // 得到图片的总长度
                val size: Int = fileinput.readInt()
                if (size > 0) {
                    // 保存图片数组
                    // 循环读取
                    val imgData = readImage(fileinput, size)
                    // When the queue is full, this frame and every queued frame are dropped, so
                    // the consumer resumes with the frames that arrive next instead of an
                    // ever-growing backlog.
                    val offer = mQueue.offer(imgData)
                    if (!offer) {
                        mQueue.clear()
                    }
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Whether the loop ended by error or by cancel, the image thread is stopped so it does
            // not stay blocked on take.
            imageThread.interrupt()
        }
    }

    @Throws(IOException::class)
    private fun readImage(input: DataInputStream, size: Int): ByteArray {
        val buffer = ByteArray(8192)
        val out = ByteArrayOutputStream(minOf(size, buffer.size))
        var remaining = size
        while (remaining > 0) {
            val n = input.read(buffer, 0, minOf(buffer.size, remaining))
            if (n < 0) throw EOFException()
            out.write(buffer, 0, n)
            remaining -= n
        }
        return out.toByteArray()
    }

    fun receivedPic(data: ByteArray) {
        // Bytes that do not decode as an image are dropped with no message to the handler.
        var photo = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return
        photo = adjustPhotoRotation(photo, 90);
        val msg = Message.obtain()
        msg.what = WifiHotSpotUtil.GET_BITMAP
        msg.obj = photo
        val bundle = Bundle()
        bundle.putString("MSG", "")
        msg.data = bundle
        handler.sendMessage(msg)
    }

    /**
     * 旋转方向
     * @param bm
     * @param orientationDegree
     * @return
     */
    fun adjustPhotoRotation(bm: Bitmap, orientationDegree: Int): Bitmap {
        try {
            val w = bm.width
            val h = bm.height
            val matrix = Matrix()
            // The bitmap is rotated about its centre and then shifted so the result fills a bitmap
            // with width and height swapped.
            matrix.setRotate(orientationDegree.toFloat(), w.toFloat() / 2, h.toFloat() / 2)
            val x = w.toFloat();
            val y = h.toFloat()
            var targetX = 0f
            var targetY = 0f
            if (orientationDegree == 90 || orientationDegree == 270) {
                if (x > y) {
                    // For w=640, h=480 a 90-degree turn about (320,240) spans x 80..560 and y
                    // -80..560; targetX=-80, targetY=80 moves it to 0..480 by 0..640, the h-by-w
                    // bitmap.
                    targetX = y / 2 - x / 2
                    targetY = 0 - targetX
                } else {
                    targetY = x / 2 - y / 2
                    targetX = 0 - targetY
                }
            }
            matrix.postTranslate(targetX, targetY)
            val canvasBitmap =
                    Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888)
            val paint = Paint()
            val canvas = Canvas(canvasBitmap)
            canvas.drawBitmap(bm, matrix, paint)
            return canvasBitmap
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // On any error, including running out of memory, the original unrotated bitmap is
        // returned.
        return bm
    }

    fun sendData(msg: String) {
        Log.i("ConnectThread", "发送数据:" + (outputStream == null))
        if (socket == null) return
        try {
            // The string goes out as UTF-8 bytes with no length prefix, written on the calling
            // thread; success or the IOException is reported to the handler with the text in
            // "MSG".
            socket?.getOutputStream()?.write(msg.toByteArray())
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
            Log.e("WifiHotSpotUtil", "错误333333了")
            message.what = WifiHotSpotUtil.SEND_MSG_ERROR
            val bundle = Bundle()
            bundle.putString("MSG", msg)
            message.data = bundle
            handler.sendMessage(message)


        }

    }

    fun close() {
        try {
            // Closing the socket makes a read blocked in run throw an IOException, which ends the
            // read loop; cancel alone only takes effect after the next frame arrives.
            socket?.let {
                socket.close()
            }
            inputStream?.let {
                inputStream?.close()
            }
            outputStream?.let {
                outputStream?.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

}
