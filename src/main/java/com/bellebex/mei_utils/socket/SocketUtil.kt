/*
 * Holds the connection state, address and worker threads shared by socket implementations, and
 * leaves connecting, writing, reading and closing to subclasses. Three single-thread executors
 * keep connecting, sending and reading on separate threads, so each kind of work runs in order.
 * The flags isConnect, isCOnnectIng and inputWorking are plain fields written from those threads
 * and read by callers. checkSocketState decides whether the network is usable and calls
 * isDisconnect when it is not.
 */
package com.bellebex.mei_utils.socket

import android.content.Context

import com.bellebex.mei_utils.DeviceUtil
import com.bellebex.mei_utils.GSMUtil
import com.bellebex.mei_utils.KLogUtil

import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class SocketUtil : ISocket {

    var isConnect = false
    var isCOnnectIng = false //正在初始化连接中

    var inputWorking = false
    var first = false
    /**
     * socket连接状态监听
     */
    var listen: Listen.SocketListen? = null

    /*** Socket连接成功标志 */
    var isSuccessful = false

    /** 计数 */
    var linkNO: Int = 0

    val startSocket: ExecutorService

    init {
        this.startSocket = Executors.newSingleThreadExecutor()
    } //创建socket所在线程池

    val socketout: ExecutorService

    init {
        this.socketout = Executors.newFixedThreadPool(1)
    } //发送消息线程池

    val socketinput: ExecutorService

    init {
        this.socketinput = Executors.newFixedThreadPool(1)
    }
    /**
     * 连接模式
     */
    var ConnectMode = 1
    /**
     * host地址
     */
    var ip: String = ""
    /**
     * port 端口号
     */
    var port = -1

    var initSocketTime: Long = -1 //socket初始化时间

    val MAXTIME: Int = 60000

    var context: Context? = null

    fun closeSocket() {
        close()
        isCOnnectIng = false
    }

    /**
     * Values set here take priority, because TCPSocket.initSocket falls back to Parameter.ip and
     * Parameter.port only while ip is empty or port is -1.
     */
    fun initAddress(ip: String, port: Int) {
        this.ip = ip
        this.port = port
        KLogUtil.get().e("AAAAAABDDD", "threadname23= initAddress:" + this + "    " + ip + "  " + port + "  " + ConnectMode)
    }

    /**
     * 清空Listen
     */
    fun setnull() {
        // shutdownNow drops queued tasks, and later connect, send or read calls are rejected by
        // the stopped executors.
        listen = null
        startSocket.shutdownNow()
        socketout.shutdownNow()
        socketinput.shutdownNow()
    }

    /**
     * 检查SOCKET状态 是否正常
     */
    fun checkSocketState(): Boolean {
        try {
            if (DeviceUtil.instance.getNetStatus() == 0) {
                KLogUtil.get().e("SocketUtil ", "网络正常 wifi")
                return true
            }
            // On the cellular path, a connection counts as usable only if it reports normal and
            // its signal is above getCQS_Normal(). Here context must already be set.
            var single = GSMUtil.getgsmSignal(context!!)
            val dataActivity = GSMUtil.getGSMDataActivity(context!!)
            KLogUtil.get().e("SocketUtil ", "checkSocketState single:$single DataActivity:$dataActivity")
            if (GSMUtil.getGSMISNormal(context!!) && single > GSMUtil.getCQS_Normal()) {
                return true
            } else {
                KLogUtil.get().e("SocketUtil ", "网络异常 无网络 或 CSQ <=5 或者 基站为空，断开socket")
                isDisconnect()
            }
        } catch (e: IOException) {
            KLogUtil.get().e("SocketUtil checkSocketState", e.toString())
            isDisconnect()
            e.printStackTrace()
        }
        return false
    }


}
