/*
 * A UDP transport for SocketUtil. initSocket works on the startSocket executor: it resolves the
 * address, connects a DatagramSocket, sends one zero byte, waits half a second, then starts
 * readData and reports success to listen. readData loops on socketinput while inputWorking holds,
 * trimming each datagram and passing it to listen as text, shorts and bytes. writeData sends on
 * socketout only when isConnect and checkSocketState allow it, and reports 1, -1 or -2 to the
 * caller's listener. Clearing inputWorking and closing the shared socket is what ends the read
 * loop.
 */
package com.bellebex.mei_utils.socket

import android.content.Context

import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.KLogUtil
import com.bellebex.mei_utils.LogUtil
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.StringUtil

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.net.SocketTimeoutException

class UDPSocket : SocketUtil() {
    var socket: DatagramSocket? = null
    var packetRcv: DatagramPacket? = null
    var packetSend: DatagramPacket? = null

    /**
     * Set in initSocket and used as the destination of every packet that writeData builds.
     */
    var ipAddress: InetAddress? = null
    override fun initSocket(context: Context, linkno: Int?) {
        super.context = context
        linkno?.let { linkNO = it }
        isCOnnectIng = true
        KLogUtil.get().e("kkkkl_mcu_order ", "SocketUtil socket start")
        initSocketTime = System.currentTimeMillis()
        startSocket.execute {
            KLogUtil.get().e("kkkkl_mcu_order ", "SocketUtil startSocket.execute " + inputWorking)
            // A read loop that is already marked running makes the connect steps be skipped.
            if (!inputWorking) {
                KLogUtil.get().e("kkkkl_mcu_order ", "SocketUtil kotlin.run")
                try {
                    // An empty ip or a port of -1 falls back to Parameter, so values assigned
                    // earlier take precedence.
                    if (ip == "") ip = Parameter.ip
                    if (port == -1) port = Parameter.port
                    first = true
                    ipAddress = InetAddress.getByName(ip)
                    socket = DatagramSocket()
                    socket!!.connect(ipAddress, port)
                    LogUtil.d("ip:" + socket!!.inetAddress.toString() + "port:" + socket!!.port.toString())
                    // Both flags must be set before the first write, because writeData refuses to
                    // send unless isConnect is set and readData loops only while inputWorking
                    // holds.
                    inputWorking = true
                    isConnect = true
                    // UDP has no handshake, so reaching ConnectionSuccessful only shows that the
                    // address resolved and the socket opened.
                    writeData(byteArrayOf(0x00), null)
                    Thread.sleep(500)
                    readData()
                    MyApp.sendAACResults[linkNO] = 0
                    listen?.ConnectionSuccessful(linkNO)
                } catch (e: Exception) {
                    listen?.disconnect()
                    socket = null
                    inputWorking = false
                    isConnect = false
                    KLogUtil.get().e("SocketUtil_Error", e.toString())
                } finally {
                    // Runs on both success and failure, ending the in-progress marker.
                    isCOnnectIng = false
                    initSocketTime = -1
                    KLogUtil.get().e("kkkkl_mcu_order ", "SocketUtil socket over isCOnnectIng:${isCOnnectIng} initSocketTime:${initSocketTime}")
                }
            }
        }
    }

    override fun readData() {
        socketinput.execute {
            // Receive truncates any datagram longer than these 10240 bytes.
            val buffer = ByteArray(1024 * 10)
            packetRcv = DatagramPacket(buffer, buffer.size)
            while (inputWorking) {
                try {
                    socket!!.receive(packetRcv) // 此方法在接收到数据报之前会一直阻塞
                    packetRcv!!.data?.let {
                        // Only this datagram's bytes, followed by five zeros as a fresh buffer
                        // holds them: Break00ByteArray ends the data at the first run of them.
                        val datas = StringUtil.Break00ByteArray(it.copyOf(packetRcv!!.length) + ByteArray(5))
                        val shorts = StringUtil.ByteArray2ShortArray(datas, datas.size)
                        val hexString = StringUtil.ByteArray2HexString(datas)
                        KLogUtil.get().e("kkbkb", "接收数据(十六进制字符)：$hexString")
                        val result = StringUtil.ByteArray2String(datas)
                        listen?.Receivedata(result, shorts, datas, linkNO)
                    }
                } catch (e: SocketTimeoutException) {
                    KLogUtil.get().e("SocketUtil", "SocketTimeoutException " + e.message)
                } catch (e: IOException) {
                    // isDisconnect and a failed write clear inputWorking and have already told
                    // listen before they close the socket under this read.
                    if (inputWorking) listen?.disconnect()
                    inputWorking = false
                    socket = null
                    KLogUtil.get().e("SocketUtil", "readStream " + e.message)
                } catch (e: StringIndexOutOfBoundsException) {
                    listen?.disconnect()
                    inputWorking = false
                    socket = null
                    KLogUtil.get().e("SocketUtil", "readStream " + e.message)
                }
            }
        }
    }

    override fun writeData(str1: String, listener: Listen.WriteListener?) {
        writeData(StringUtil.String2ByteArray(str1), listener)
    }

    override fun writeData(str1: ByteArray, listener: Listen.WriteListener?) {
        // Before initSocket, isConnect is false, so the caller gets -1 and nothing is sent. A
        // result of -2 means the flags are set but the socket is null.
        if (isConnect && checkSocketState()) {
            if (socket != null) {
                socketout.execute {
                    try {
                        packetSend = DatagramPacket(str1, str1.size, ipAddress, port)
                        socket!!.send(packetSend)
                        val dataStr = StringUtil.ByteArray2HexString(str1)
                        listen?.Senddata(dataStr)
                        listener?.writeResult(1, dataStr)
                    } catch (e: SocketException) {
                        KLogUtil.get().e("SocketUtil", e.toString())
                        listen?.disconnect()
                        isConnect = false
                        inputWorking = false
                        socket?.close()
                        socket = null
                        listener?.writeResult(-1, "")
                    }
                }
            } else listener?.writeResult(-2, "")
        } else {
            listener?.writeResult(-1, "")
            KLogUtil.get().e("SocketUtil", "socket no connected")
        }
    }

    /**
     * Leaves inputWorking set, so the reader's resulting IOException is the step that reports
     * disconnect to listen.
     */
    override fun close() {
        socket?.close()
        socket = null
        packetRcv?.let { packetRcv = null }
        packetSend?.let { }
    }

    override fun isDisconnect() {
        // Cleared before the close, so the read loop stops without sending listen a second
        // disconnect.
        inputWorking = false
        socket?.close()
        socket = null
        listen?.disconnect()
    }
}
