/*
 * Groups the callbacks the socket classes use: SocketListen receives connect, disconnect,
 * sent-data and received-data events, and WriteListener receives each write's result code. The
 * companion shares one lazily built Listen, created under synchronization.
 */
package com.bellebex.mei_utils.socket

class Listen {

    /*** Socket状态监听 */
    interface SocketListen {

        /** 连接成功 */
        fun ConnectionSuccessful(linkNo: Int)

        /** socket断开连接 */
        fun disconnect()

        fun changeParmters()

        fun Senddata(str: String)

        fun Receivedata(didtai_s: String, didtai: ShortArray, didtai2: ByteArray, linkno: Int)
    }


    companion object {
        val instance: Listen by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { Listen() }
    }


    /** 写入数据结果 */
    interface WriteListener {
        /** 写入结果
         * @param msg -2 -- socket为空
         *            -1--发送异常
         *            1 -- 发送成功
         * @param result 结果数据
         * */
        fun writeResult(msg: Int, result: String)
    }
}
