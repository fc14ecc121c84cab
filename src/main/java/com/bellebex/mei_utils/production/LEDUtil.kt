/*
 * Turns the device's status LEDs on and off by writing "1" or "0" to their sysfs brightness files.
 * One lazily built instance holds the path list. The single-LED methods write on the caller's
 * thread and let IOException escape. The all-LED methods launch a coroutine on the IO dispatcher
 * and return at once; it walks the list in order, skips missing paths and logs the first
 * exception, which ends the walk.
 */
package com.bellebex.mei_utils.production

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.IOException
import kotlin.LazyThreadSafetyMode
import kotlin.collections.mutableListOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LEDUtil {

    companion object {
        /**
         * Synchronized lazy init means concurrent first reads still create only one LEDUtil.
         */
        val instance: LEDUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { LEDUtil() }
    }

    // sysfs brightness nodes of the status LEDs
    var filepaths: List<String> = mutableListOf(
        "/sys/class/leds/gsm-light/brightness",
        "/sys/class/leds/gps-light/brightness",
        "/sys/class/leds/sd-light/brightness",
        "/sys/class/leds/vloss-light/brightness",
        "/sys/class/leds/wifi-light/brightness"
    )

    /**
     * Returns before the LEDs are dark, since shutdowmAllLED only launches the work.
     */
    fun initLED() {
        shutdowmAllLED()
    }

    @Throws(IOException::class)
    fun openLED(path: String) {
        var fw: FileWriter
        val file = File(path)
        // A missing node is skipped silently, while a failed write throws to the caller.
        if (file.exists()) {
            fw = FileWriter(file)
            fw.write("1")
            fw.flush()
            fw.close()
        }
    }

    @Throws(IOException::class)
    fun shutdowmLED(path: String) {
        var fw: FileWriter
        val file = File(path)
        if (file.exists()) {
            fw = FileWriter(file)
            fw.write("0")
            fw.flush()
            fw.close()
        }
    }

    fun openAllLED() {
        // GlobalScope ties the job to no lifecycle, and nothing orders it against other launches,
        // so an overlapping shutdown can interleave its writes with these.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val it = filepaths.iterator()

                while (it.hasNext()) {
                    val s = it.next()
                    var fw: FileWriter
                    val file = File(s)
                    if (file.exists()) {
                        fw = FileWriter(file)
                        fw.write("1")
                        fw.flush()
                        fw.close()
                    }
                    // Staggers the LEDs: the five paths light over about one second, with 200 ms
                    // after each one, the last included.
                    delay(200)
                }
            } catch (e: java.lang.Exception) {
                Log.e("productiontest", e.message)
            }
            Log.e("productiontest", "shutdowmAllLEDNow")
        }

    }

    fun shutdowmAllLED() {
        GlobalScope.launch(Dispatchers.IO) {
        try {

            val it = filepaths.iterator()
            while (it.hasNext()) {
                val s = it.next()
                    var fw: FileWriter
                    val file = File(s)
                    if (file.exists()) {
                        fw = FileWriter(file)
                        fw.write("0")
                        fw.flush()
                        fw.close()
                    }
                    delay(200)
                }
        } catch (e: java.lang.Exception) {
            Log.e("productiontest", e.message)
        }
            Log.e("productiontest", "shutdowmAllLEDNow")}
    }

    /**
     * Same walk as shutdowmAllLED without the delay, so all nodes are written back to back.
     */
    fun shutdowmAllLEDNow() {
        GlobalScope.launch(Dispatchers.IO) {
        try {

            val it = filepaths.iterator()
            while (it.hasNext()) {
                val s = it.next()
                var fw: FileWriter
                val file = File(s)
                if (file.exists()) {
                    fw = FileWriter(file)
                    fw.write("0")
                    fw.flush()
                    fw.close()
                }
            }
        } catch (e: java.lang.Exception) {
            Log.e("productiontest", e.message)
        }
            Log.e("productiontest", "shutdowmAllLEDNow")}
    }
}
