/*
 * Implements the socket contract over a plain TCP connection. initSocket opens the socket on the
 * startSocket thread, keeps its streams, starts readData and reports ConnectionSuccessful. Any
 * failure resets the state and reports disconnect. writeData checks the link, then sends on the
 * socketout thread and reports a WriteListener code. readData loops on the socketinput thread
 * while inputWorking is true. close releases the streams and socket, while isDisconnect only
 * clears state and notifies listen.
 */
package com.bellebex.mei_utils.socket

import android.content.Context

import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.StringUtil
import com.bratara.eep2idhelper.ByteUtilPlus

import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.net.SocketException

class TCPSocket : SocketUtil() {

    var socket: Socket? = null
    var outputStream: OutputStream? = null
    var inputStream: InputStream? = null

    var input: DataInputStream? =null

    /**
     * @params:linkno--连接数
     */
    override fun initSocket(context: Context, linkno: Int?) {
        // This must be stored first, since checkSocketState dereferences context with !!.
        this.context=context
        if (linkno != null) this.linkNO = linkno
        isCOnnectIng = true
        KLogUtil.get().e("kkkkl_mcu_order ", "SocketUtil socket start")
        initSocketTime = System.currentTimeMillis()
        // Attempts run one at a time on the single startSocket thread. An attempt does nothing
        // while inputWorking is still true from an earlier connection.
        startSocket.execute {
            KLogUtil.get().e("kkkkl_mcu_order ", "SocketUtil startSocket.execute " + inputWorking)
            if (!inputWorking) {
                KLogUtil.get().e("kkkkl_mcu_order ", "SocketUtil kotlin.run")
                try {
                    if (ip.equals("")) {
                        ip = Parameter.ip
                    }
                    if (port == -1) {
                        port = Parameter.port
                    }
                    KLogUtil.get().e("kkkkl_mcu_order SocketUtil", "$linkNO" + "尝试建立 SOCKET ip:" + ip + "port:" + port)
                    first = true
                    // Blocks until connected or throws, for example on an unknown host or a
                    // refused connection, and the catch then reports disconnect.
                    socket = Socket(ip, port)
                    outputStream = socket?.getOutputStream()
                    inputStream = socket?.getInputStream()
                    // Set before readData, because the read loop exits as soon as it sees
                    // inputWorking false.
                    inputWorking = true
                    readData()//开始读取数据
                    isConnect = true
                    // 该通道的发送结果置0
                    MyApp.sendAACResults[linkNO] = 0

                    // listen must be set before initSocket; if it is null, the throw lands in the
                    // catch and this connection is reported as a disconnect.
                    listen!!.ConnectionSuccessful(linkNO)
                    KLogUtil.get().e("kkkkl_mcu_order SocketUtil", "ip:" + socket!!.getInetAddress().toString() +
                            "port:" + socket!!.getPort().toString() +
                            "建立成功")
                } catch (e: Exception) {
                    listen?.disconnect()
                    socket = null
                    inputWorking = false
                    isConnect = false//断开连接
                    KLogUtil.get().e("kkkkl_mcu_order SocketUtil_Error", e.toString())
                } finally {
                    // Runs after success and failure alike, so isCOnnectIng and initSocketTime
                    // return to idle once an attempt ends.
                    isCOnnectIng = false
                    initSocketTime = -1
                    KLogUtil.get().e("kkkkl_mcu_order ", "SocketUtil socket over isCOnnectIng:" + isCOnnectIng + " initSocketTime:" + initSocketTime)
                }
            }
        }
    }

    override fun writeData(str1: String, listener: Listen.WriteListener?) {
        writeData(StringUtil.String2ByteArray(str1), listener)
    }

    /**
     * @param str1 数据
     * @param listener 结果
     */
    override fun writeData(str1: ByteArray, listener: Listen.WriteListener?) {
        // Both checks run on the caller's thread; checkSocketState may call isDisconnect itself.
        if (isConnect&&checkSocketState()) {//连接正常发送数据
            if (socket != null) {
                // The write and its writeResult callback happen later on socketout, and writes go
                // out in the order they were submitted.
                socketout.execute {
                    try {
                        //发送数据
                        outputStream?.write(str1)
                        outputStream?.flush()
                        val str=StringUtil.ByteArray2HexString(str1)
                        KLogUtil.get().e("SocketUtil", ip+":"+port+"    outputStream push 成功  size:" + str1.size  +"  "+str)
                        listen?.Senddata(str)

                      
                        listener?.writeResult(1, str)
                    } catch (e: SocketException) {
                        KLogUtil.get().e("SocketUtil SocketException:", e.toString())
                        listen?.disconnect()
                        isConnect = false//连接断开
                        inputWorking = false
                        socket = null
                        e.printStackTrace()
                        listener?.writeResult(-1, "")
                    }
                }
            } else {
                listener?.writeResult(-2, "")
            }
        } else {
            // -1 here means not connected or the network check failed, and nothing is queued.
            listener?.writeResult(-1, "")
            KLogUtil.get().e("SocketUtil kaigewanxiao","socket no connected")
        }
    }

    override fun close() {
        KLogUtil.get().e("SocketUtil ", "close")
        try {
            isConnect = false
            if (outputStream != null) {
                outputStream!!.close()
                outputStream = null
            }
            // Clearing inputWorking ends the read loop, and closing inputStream also breaks a
            // blocked read, which then throws into isDisconnect.
            inputWorking = false
            if (inputStream != null) {
                inputStream!!.close()
                inputStream = null
            }
            if (socket != null) {
                socket!!.close()
                socket = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Streams are not closed here; only inputWorking and the socket reference are cleared before
     * listen is told.
     */
    override fun isDisconnect() {
        inputWorking = false
        socket = null
        listen?.disconnect()
    }

    override fun readData() {
        socketinput.execute {
            // One buffer of 10240 bytes is reused for every read, and only its first length bytes
            // are copied out for callbacks.
            val bs = ByteArray(1024 * 10)
            KLogUtil.get().e("AAAAAABDDD", "threadname23=" + Thread.currentThread().name + "  " + inputWorking + "  " + inputStream)
            while (inputWorking) {
                if (inputStream != null) {
                    try {
                        input = DataInputStream(inputStream)
                        // Blocks until data arrives and returns up to 10240 bytes, or -1 once the
                        // peer closes the stream.
                        val length: Int = input?.read(bs)!!
                        if (length > 0) {
                            KLogUtil.get().e("kkbkb", "接收数据新(十六进制字符)：" + length.toString())
                            val str2 = ByteUtilPlus.subByte(bs, 0, length)

                            val didtai = StringUtil.ByteArray2ShortArray(str2, str2.size)
                            val bufferedReader = StringUtil.ByteArray2HexString(str2)
                            KLogUtil.get().e("kkbkb", "接收数据(十六进制字符)：" + bufferedReader)
                            val bufferedReader1 = StringUtil.ByteArray2String(str2)

                            listen?.Receivedata(bufferedReader1, didtai, str2, linkNO)
                        } else if (length <= 0) {
                            KLogUtil.get().e("SocketUtilthreadname231", "length ==0无数据 kkbkb")
                            isDisconnect()
                        }
                    } catch (e: IOException) {
                        isDisconnect()
                        KLogUtil.get().e("SocketUtilthreadname232", "e=" + e.message)
                        e.printStackTrace()
                    } catch (e: java.lang.StringIndexOutOfBoundsException) {
                        KLogUtil.get().e("SocketUtilthreadname233", "e=" + e.message)
                        isDisconnect()
                        e.printStackTrace()
                    }
                }
            }
        }
    }

}
