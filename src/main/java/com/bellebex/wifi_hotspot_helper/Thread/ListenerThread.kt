package com.bellebex.wifi_hotspot_helper.Thread

import android.os.Handler
import android.util.Log
import com.bellebex.wifi_hotspot_helper.WifiHotSpotUtil
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket

/**
 * Hotspot side: listens on port and, for every phone that connects, keeps the accepted socket in
 * socket and sends DEVICE_CONNECTING to handler, which then serves that socket.
 */
class ListenerThread(private val port: Int, private val handler: Handler) : Thread() {
    /**
     * The socket accepted last.
     */
    var socket: Socket? = null
    @Volatile
    private var serverSocket: ServerSocket? = null
    @Volatile
    private var closed = false

    init {
        name = "ListenerThread"
    }

    override fun run() {
        try {
            val server = ServerSocket(port)
            serverSocket = server
            server.use {
                while (!closed) {
                    Log.i("ListenerThread", "阻塞,等待设备连接 port:$port")
                    socket = server.accept()
                    handler.sendEmptyMessage(WifiHotSpotUtil.DEVICE_CONNECTING)
                }
            }
        } catch (e: IOException) {
            Log.e("ListenerThread", "port:$port error:" + e.message)
        }
    }

    /**
     * Stops listening: the port is free again and run() ends.
     */
    fun close() {
        closed = true
        serverSocket?.close()
    }
}
