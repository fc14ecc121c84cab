package com.bellebex.mei_utils.socket

import android.content.Context

interface ISocket {
    /***
     * socket初始化
     * @param linkno :socket连接计数
     */
    fun initSocket(context: Context, linkno: Int?)

    /**
     * 发送数据
     * @param str1
     * @param listener
     */
    fun writeData(str1: String, listener: Listen.WriteListener?)

    /**
     * Same contract as the String overload; TCPSocket's String version converts to bytes and
     * delegates here.
     */
    fun writeData(str1: ByteArray, listener: Listen.WriteListener?)

    /**
     * 读数据
     */
    fun readData()

    /**
     * 断开连接
     */
    fun close()

    /**
     * 断开连接
     */
    fun isDisconnect()

}
