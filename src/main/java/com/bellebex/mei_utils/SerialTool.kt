package com.bellebex.mei_utils

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Serial port of the device (/dev/ttyHS0 orders, /dev/ttyHS1 GPS, /dev/ttyHS2 peripherals):
 * plain file streams on the device node, a reader thread that hands every chunk read to the
 * MCUListenerCall, and writedata for the frames to send.
 *
 * path  device node; the setting "mei_utils.serial.dir" (system property) points the node at a
 *       folder of this machine holding a file of the same name (e.g. a pty link made by socat)
 * baud  applied with stty where the node takes it (a pty ignores it)
 * flags open flags of the node (0 = read/write)
 * isInt receive by callback (reader thread) when true
 */
class SerialTool(path: String, val baud: Int, val flags: Int, val isInt: Boolean, val name: String) {

    fun interface MCUListenerCall {
        fun onDataReceive(buffer: ByteArray, size: Int)
    }

    val path: String = System.getProperty(SERIAL_DIR)?.let { File(it, File(path).name).path } ?: path

    /** ms the reader waits when no byte is waiting (raised while the device sleeps) */
    @Volatile
    var timerInterval = 50

    @Volatile
    var isConnected = false
        private set

    private var mcuListenerCall: MCUListenerCall? = null
    private var input: FileInputStream? = null
    private var output: FileOutputStream? = null
    private var reader: Thread? = null

    init {
        open()
    }

    fun setMcuListenerCall(listenerCall: MCUListenerCall?) {
        mcuListenerCall = listenerCall
    }

    @Synchronized
    fun open(): Boolean {
        if (isConnected) return true
        try {
            applyBaud()
            input = FileInputStream(path)
            output = FileOutputStream(path)
            isConnected = true
        } catch (e: Exception) {
            Log.e(TAG, "$name open $path failed: ${e.message}")
            closeStreams()
            return false
        }
        if (isInt) {
            reader = Thread({ readLoop(input!!) }, name).apply { isDaemon = true; start() }
        }
        return true
    }

    @Synchronized
    fun close() {
        isConnected = false
        reader?.interrupt()
        reader = null
        closeStreams()
    }

    /** Writes one frame; nothing is written while the port is closed. */
    fun writedata(data: ByteArray?) {
        if (data == null) return
        val out = output
        if (!isConnected || out == null) {
            Log.e(TAG, "$name closed, dropped ${data.size} bytes")
            return
        }
        synchronized(out) {
            out.write(data)
            out.flush()
        }
    }

    /** Flushes what was written; false when the port is not open. */
    fun saveCommand(): Boolean {
        val out = output ?: return false
        return try {
            synchronized(out) { out.flush() }
            isConnected
        } catch (e: Exception) {
            false
        }
    }

    private fun readLoop(ins: FileInputStream) {
        val buffer = ByteArray(4096)
        try {
            while (isConnected && !Thread.currentThread().isInterrupted) {
                if (ins.available() <= 0) {
                    Thread.sleep(timerInterval.toLong())
                    continue
                }
                val n = ins.read(buffer)
                if (n < 0) break
                if (n > 0) mcuListenerCall?.onDataReceive(buffer.copyOf(n), n)
            }
        } catch (e: InterruptedException) {
        } catch (e: Exception) {
            Log.e(TAG, "$name read: ${e.message}")
        }
    }

    private fun applyBaud() {
        if (!File(path).exists()) return
        try {
            ProcessBuilder("stty", "-F", path, baud.toString(), "raw", "-echo")
                .redirectErrorStream(true).start().waitFor()
        } catch (e: Exception) {
            Log.e(TAG, "$name baud $baud not applied: ${e.message}")
        }
    }

    private fun closeStreams() {
        try { input?.close() } catch (e: Exception) {}
        try { output?.close() } catch (e: Exception) {}
        input = null
        output = null
    }

    companion object {
        const val SERIAL_DIR = "mei_utils.serial.dir"
        private const val TAG = "SerialTool"
    }
}
