/*
 * Talks to the unit over one TCP socket at a configurable ip and port, on top of
 * BaseJsaltAgreement. doOpen starts a retry thread that calls openSocket every 5 seconds until
 * isSuccess is set. openSocket connects on its own single-thread executor, guarded by isConnect,
 * opens the streams, and starts readData, which appends every received byte to the base class's
 * bytelinked. closeSocket resets isConnect, inputWorking and isSuccess so a later attempt can
 * start again. doClose and each new doOpen bump openRun to stop older retry loops; sleep shuts
 * both executors down, and wake-up reopens if an open is still wanted.
 */
package com.bellebex.mei_utils.Agreement.jsalt

import android.content.Context
import android.util.Log

import com.bratara.adas_dms_controller.Util.ThreadUtils
import com.bratara.eep2idhelper.ByteUtilPlus

import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.net.SocketException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class JsaltNetworkPort(context: Context) : BaseJsaltAgreement(context) {

    override var TGA = "kkkkl_jsalt_network"

    /**
     * Overrides the base class value, 32768 bytes.
     */
    override var sendBytesMax: Int = 1024 * 32

    // settings "mei_utils.jsalt.ip" / "mei_utils.jsalt.port" (system properties) point the unit's address elsewhere, e.g. this machine
    var ip: String = System.getProperty("mei_utils.jsalt.ip") ?: "192.168.100.100"
    /**
     * If the property is set but is not a number, toInt throws NumberFormatException while the
     * object is being constructed.
     */
    var port: Int = System.getProperty("mei_utils.jsalt.port")?.toInt() ?: 8888

    /**
     * Runs connect attempts one at a time; doSleep shuts it down and nulls it, and openSocket then
     * creates a new one.
     */
    var startSocket: ExecutorService? = Executors.newSingleThreadExecutor()

    /**
     * Runs the single read loop started by readData; it is also nulled on sleep and recreated on
     * demand.
     */
    var socketinput: ExecutorService? = Executors.newFixedThreadPool(1)

    /**
     * Stays true from the start of a connect attempt until closeSocket, so no second attempt
     * starts while one is pending or connected.
     */
    var isConnect = AtomicBoolean(false)

    /**
     * Generation counter for retry loops: each loop keeps the value it started with and stops once
     * doOpen or doClose increments it.
     */
    @Volatile
    private var openRun = 0

    /**
     * Records that an open was requested and not cancelled by a real close; doWakeup reads it to
     * decide whether to reconnect.
     */
    @Volatile
    private var openWanted = false

    var socket: Socket? = null

    var outputStream: OutputStream? = null

    var inputStream: InputStream? = null

    var input: DataInputStream? = null


    /**
     * 网口模式，打开socket连接
     */
    fun openSocket() {
        // doSleep nulls the executor, so an open after sleep needs a new one.
        if (startSocket == null) {
            startSocket = Executors.newSingleThreadExecutor()
        }

        startSocket!!.execute(object : Runnable {
            override fun run() {

                // The compare-and-set lets only one caller through; a connected socket also leaves
                // isConnect true, so a later call only logs.
                if (isConnect.compareAndSet(false, true)) {

                    try {
                        // The constructor blocks until connected or throws; any failure goes to
                        // closeSocket, which clears isConnect so the next retry pass can try
                        // again.
                        socket = Socket(ip, port)

                        Log.e(TGA, "ip:${socket!!.inetAddress}" + "port:" + socket!!.port)

                        outputStream = socket!!.getOutputStream()
                        inputStream = socket!!.getInputStream()

                        // Must be true before readData, or the read loop would end at its first
                        // check.
                        inputWorking = true

                        readData()//读取数据

                        // Setting isSuccess ends the doOpen retry loop at its next check.
                        isSuccess = true

                        // Calls the base doOpen, not this class's override, which would start
                        // another retry thread.
                        super@JsaltNetworkPort.doOpen()

                    } catch (e: InterruptedException) {
                        closeSocket()

                        Log.e(TGA, e.toString())
                        e.printStackTrace()
                    } catch (e: Exception) {
                        closeSocket()
                        Log.e(TGA, e.toString())
                    }

                } else {
                    Log.e(TGA, "正在openSocket")
                }

            }
        })

    }

    /**
     * 关闭socket
     */
    fun closeSocket() {
        Log.e(TGA, "closeSocket")
        try {
            // Cleared first so a new openSocket can pass the compare-and-set even if a close below
            // throws.
            isConnect.set(false)

            if (outputStream != null) {
                outputStream?.close()
                outputStream = null
            }

            // The read loop checks this flag on every pass, so it stops once the blocked read
            // returns or throws.
            inputWorking = false

            if (inputStream != null) {
                inputStream?.close()
                inputStream = null
            }

            if (socket != null) {
                socket?.close()
                socket = null
            }

            // With isSuccess false, a running retry loop keeps trying, and doWakeup will reopen if
            // the open is still wanted.
            isSuccess = false

        } catch (e1: IOException) {
            e1.printStackTrace()
        }

    }

    override fun doOpen() {

        // Retries every 5 seconds on a thread of its own until a connect succeeds (without a unit it
        // never ends, so not on the shared pool of five). openSocket returns before connecting, so
        // success is usually seen on the next pass.
        openWanted = true
        // Example: if openRun becomes 3, this thread runs while it stays 3; a later doOpen or
        // doClose makes it 4 and this loop ends at its next check.
        val run = ++openRun
        Thread(object : Runnable {
            override fun run() {
                while (!isSuccess && run == openRun) {

                    // Skips openSocket while an attempt is pending or connected, so attempts do
                    // not queue up on the executor.
                    if (!isConnect.get()) {
                        openSocket()
                    }

                    if (isSuccess) {
                        break
                    }
                    Thread.sleep(5000)
                }


            }

        }, "jsalt_open").start()


    }

    override fun doClose() {

        // Sleep (base doSleep) closes too; the wake-up reopens what was wanted before it.
        if (!isSleep) openWanted = false
        // Ends any retry thread at its next check, so it does not reconnect after the close.
        openRun++
        closeSocket()

        super.doClose()
    }


    override fun write(bytes: ByteArray) {
        // Without a socket, the bytes are not written or kept; only a connect attempt is started.
        if (socket != null && outputStream != null) {
            try {
                outputStream?.write(bytes)
                outputStream?.flush()
            } catch (e: SocketException) {

                Log.e(TGA, "write.SocketException" + e.message)
                closeSocket()
                e.printStackTrace()
            }

        } else {
            Log.e(TGA, "socket is null")

            openSocket()
        }

    }

    /**
     * shutdown lets running tasks finish, so a read loop that is already running only ends through
     * inputWorking.
     */
    override fun doSleep() {
        super.doSleep()

        if (startSocket != null) {
            startSocket!!.shutdown()
            startSocket = null
        }

        if (socketinput != null) {
            socketinput!!.shutdown()
            socketinput = null
        }
    }

    override fun doWakeup() {
        super.doWakeup()

        // Reconnects only if an open was wanted before sleep and no connection is up.
        if (openWanted && !isSuccess) {
            doOpen()
        }
    }

    var inputWorking: Boolean = false
    fun readData() {
        if (socketinput == null) {
            socketinput = Executors.newSingleThreadExecutor()
        }


        socketinput!!.execute(object : Runnable {
            override fun run() {
                val readBuffSize = 1024 * 35

                val bytes = ByteArray(readBuffSize)
                while (inputWorking) {
                    try {
                        if (inputStream != null) {

                            // Wraps the current stream again on each pass; read fills the buffer
                            // with whatever has arrived and returns the count.
                            input = DataInputStream(inputStream!!)

                            val len = input!!.read(bytes)

                            // read returns -1 at end of stream: the host closed, so is the socket.
                            // Only positive counts are added, e.g. for len 10, only the first 10
                            // of the 35840 buffer bytes go into bytelinked.
                            if (len < 0) closeSocket()
                            if (len > 0) {
                                val realBytes = ByteUtilPlus.subBytes(bytes, 0, len)

                                var time = System.currentTimeMillis()
                                // isGetIng is true only while the bytes of this read are being
                                // appended.
                                isGetIng = true
                                Log.e(TGA, " isGetIng true")
                                // Bytes go onto the tail one at a time in arrival order, so
                                // bytelinked holds the stream bytes in the order they were
                                // received.
                                for (b in realBytes) {
                                    bytelinked.addLast(b)
                                }
                                isGetIng = false
                                Log.e(TGA, " isGetIng  false time:" + (System.currentTimeMillis() - time))

                                Log.e(TGA, " 1 bytelinked.size" + bytelinked.size + "  bytes.size" + realBytes.size + "  " + ByteUtilPlus.getHexString(realBytes))
                            }
                        }


                    } catch (e: IOException) {
                        // IOException and StringIndexOutOfBoundsException close the socket, which
                        // clears inputWorking and ends the loop; any other exception is only
                        // logged and reading goes on.
                        e.printStackTrace()

                        closeSocket()

                    } catch (e: StringIndexOutOfBoundsException) {
                        e.printStackTrace()

                        closeSocket()
                    } catch (e: Exception) {
                        Log.e(TGA, "onDataReceive" + e.message)
                        e.printStackTrace()
                    }

                }


            }
        })

    }


}
