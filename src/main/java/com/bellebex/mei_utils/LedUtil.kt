/*
 * Drives five status LEDs by writing "1" or "0" to their brightness files every 50 ms, so each LED
 * shows steady light, darkness or a blink pattern chosen by its level. start, startProduction and
 * the start-all methods store a level per LED in mapLedLevl and (re)schedule the single TimerTask
 * ttLed on a one-thread executor. On each tick ttLed calls controlLED, which walks every LED and
 * advances that LED's tick counter in ledCloseIndexMap and its on/off state in ledSwitchMap.
 * shutdown blanks one LED and tears down the whole executor, so every level change restarts the
 * one shared tick for all LEDs. shutdownAll and isSleep stop the ticking, and startAll or
 * startAll2 resume it.
 */
package com.bellebex.mei_utils

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class LedUtil {
    /**
     * Holds at most one scheduled ttLed and is null after shutdown, when start, startProduction or
     * startAll2 make a fresh one. The executor created here has nothing scheduled until a start
     * call changes some level.
     */
    private var pool: ScheduledExecutorService? = Executors.newScheduledThreadPool(1)
    private val TAG = "LedUtil"

    companion object {
        /**
         * Levels select the pattern in controlLED at one step per 50 ms tick: 1 is steady on, 10
         * is steady off, 3 to 7 are blink patterns, and 2 or any value without its own branch
         * toggles every tick.
         */
        const val LEVEL_1 = 1
        const val LEVEL_2 = 2
        const val LEVEL_3 = 3
        const val LEVEL_10 = 10
        const val LEVEL_4 = 4
        const val LEVEL_5 = 5
        const val LEVEL_6 = 6
        const val LEVEL_7 = 7
        const val LED_GSM = "GSM"
        const val LED_GPS = "GPS"
        const val LED_SD = "SD"
        const val LED_VLOSS = "VLOSS"
        const val LED_WIFI = "WIFI"
    }

    /**
     * ledSwitch的value意义：
     * 1，亮
     * 0，灭
     */
    val ledSwitchMap = hashMapOf(
            LED_GPS to 1,
            LED_GSM to 1,
            LED_SD to 1,
            LED_VLOSS to 1,
            LED_WIFI to 1
    )

    /**
     * 每个灯的节拍计数，用于控制闪烁周期
     */
    val ledCloseIndexMap = hashMapOf(
            LED_GPS to 0,
            LED_GSM to 0,
            LED_SD to 0,
            LED_VLOSS to 0,
            LED_WIFI to 0
    )

    /**
     * 各灯亮度文件的FileWriter，文件不存在时为null
     */
    val ledFileWriterMap = hashMapOf(
            LED_GPS to getFileWriter("/sys/class/leds/gps-light/brightness"),
            LED_GSM to getFileWriter("/sys/class/leds/gsm-light/brightness"),
            LED_SD to getFileWriter("/sys/class/leds/sd-light/brightness"),
            LED_VLOSS to getFileWriter("/sys/class/leds/vloss-light/brightness"),
            LED_WIFI to getFileWriter("/sys/class/leds/wifi-light/brightness")
    )

    /**
     * 定义led状态的map
     */
    var mapLedLevl = hashMapOf(
            LED_GPS to 1,
            LED_GSM to 1,
            LED_SD to 1,
            LED_VLOSS to 1,
            LED_WIFI to 1
    )
    /**
     * Fixed order in which startProduction visits the LEDs, so with its delay they change one at a
     * time: GSM, GPS, SD, VLOSS, WIFI.
     */
    var ledList = listOf(LED_GSM, LED_GPS, LED_SD, LED_VLOSS, LED_WIFI)

    /**
     * Counts ticks so the thread name is logged on every 101st tick, about every 5 s.
     */
    var times = 0
    /**
     * Exceptions are caught so that one failing write does not end the fixed-rate schedule, which
     * a ScheduledExecutorService stops after a task throws. While isSleep is true the tick skips
     * controlLED.
     */
    private val ttLed: TimerTask = object : TimerTask() {
        override fun run() {
            try {
                times++
                if (times > 100) {
                    val currentThread = Thread.currentThread()
                    Log.e("AAAAAABDDD", "threadname37=" + currentThread.name)
                    times = 0
                }
                if (!isSleep) {
                    controlLED()
                } else {
                    cancel()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Set by shutdownAll, cleared by startAll and startAll2, and read on the pool thread by ttLed.
     */
    var isSleep = false
    /**
     * Called once per LED while the class is constructed, and the returned writer is reused for
     * every tick. A missing file gives null, and that LED keeps its level and counter but is never
     * written.
     */
    fun getFileWriter(path: String): FileWriter? {
        // setting "mei_utils.leds.dir" (system property) points /sys/class/leds at another folder
        val gpsLightFile = File(path.replace("/sys/class/leds", System.getProperty("mei_utils.leds.dir") ?: "/sys/class/leds"))
        return if (gpsLightFile.exists()) FileWriter(gpsLightFile) else null
    }

    /**
     * Kotlin runs initializers in textual order, so the maps and pool above already exist when
     * startAll reads them, and isProductionTest still has its default false.
     */
    init {
        startAll()
    }

    /**
     * While true, start ignores every request, so levels can then change only through
     * startProduction.
     */
    var isProductionTest = false

    /**
     * @desc led灯控制
     */
    private fun controlLED() {
        // The keys come from mapLedLevl itself, so the lookup finds a value, and LEDs without a
        // writer are skipped.
        mapLedLevl.keys.forEach {
            val value = mapLedLevl[it]!!
            val fileWriter = ledFileWriterMap[it]
            fileWriter?.let { writer ->
                controlLED(writer, value, it)
            }
        }

    }

    /**
     * Shared by all LEDs, so it logs on every 51st call overall, roughly every tenth tick when all
     * five writers exist.
     */
    var logCallCount = 0
    private fun controlLED(fileWriter: FileWriter, level: Int, name: String) {
        if ((++logCallCount) > 50) {
            logCallCount = 0
            Log.e(TAG + name, "name=${name},value=${ledSwitchMap[name]},level=$level")
        }

        // Captures the state before this tick, which LEVEL_3 uses to tell its first on tick from
        // its second.
        val ledSwitchValue = ledSwitchMap[name]
        when (level) {
            // Writes 1 every tick and leaves the counter untouched.
            LEVEL_1 -> {
                ledSwitchMap[name] = 1
                fileWriter?.write("${ledSwitchMap[name]}")
                fileWriter?.flush()
                return
            }
            LEVEL_2 -> {
            }
            // Counters 1 to 58 write 0. At 59 the stored 0 becomes 1, and at 60 the stored 1
            // resets the counter so it reads 1 next tick. That gives 100 ms on in every 60 ticks
            // (3 s).
            LEVEL_3 -> {
                if (ledCloseIndexMap[name]!! >= 59) {
                    if (ledSwitchValue != null && ledSwitchValue == 1) {
                        ledCloseIndexMap[name] = 0
                    }
                    if (ledSwitchValue != null && ledSwitchValue == 0) {
                        ledSwitchMap[name] = 1
                    }
                } else {
                    ledSwitchMap[name] = 0
                }
                fileWriter?.write("${ledSwitchMap[name]}")
                fileWriter?.flush()
                ledCloseIndexMap[name] = ledCloseIndexMap[name]!! + 1
                return
            }
            LEVEL_4 -> {
                // Counters below 40 are off and 40 to 51 are on. At 51 the counter resets and is
                // bumped to 1, so after the first cycle each 51-tick cycle (2.55 s) has 39 ticks
                // off, then 12 ticks (600 ms) on.
                if (ledCloseIndexMap[name]!! >= 40) {
                    ledSwitchMap[name] = 1
                    if (ledCloseIndexMap[name]!! > 50) {
                        ledCloseIndexMap[name] = 0
                    }
                } else {
                    ledSwitchMap[name] = 0
                }
                fileWriter?.write("${ledSwitchMap[name]}")
                fileWriter?.flush()
                ledCloseIndexMap[name] = ledCloseIndexMap[name]!! + 1
                return
            }
            // Only counter 100 is on. At 102 the counter resets and is bumped to 1, giving one 50
            // ms flash per 102 ticks (5.1 s).
            LEVEL_5 -> {
                ledSwitchMap[name] = 0
                if (ledCloseIndexMap[name]!! == 100) {
                    ledSwitchMap[name] = 1
                }
                if (ledCloseIndexMap[name]!! > 101) {
                    ledCloseIndexMap[name] = 0
                }
                fileWriter?.write("${ledSwitchMap[name]}")
                fileWriter?.flush()
                ledCloseIndexMap[name] = ledCloseIndexMap[name]!! + 1
                return
            }
            // Ticks 100-101 and 104-105 are on, giving two 100 ms flashes 100 ms apart. Reaching
            // 106 resets the counter after the 0 is chosen, so each cycle lasts 106 ticks (5.3 s).
            LEVEL_6 -> {
                ledSwitchMap[name] = 0
                if (ledCloseIndexMap[name]!! >= 100) {
                    when (ledCloseIndexMap[name]!!) {
                        100 -> {
                            ledSwitchMap[name] = 1
                        }
                        101 -> {
                            ledSwitchMap[name] = 1
                        }
                        104 -> {
                            ledSwitchMap[name] = 1
                        }
                        105 -> {
                            ledSwitchMap[name] = 1
                        }
                        else -> {
                            ledSwitchMap[name] = 0
                        }
                    }
                }

                if (ledCloseIndexMap[name]!! >= 106) {
                    ledCloseIndexMap[name] = 0
                }

                fileWriter?.write("${ledSwitchMap[name]}")
                fileWriter?.flush()
                ledCloseIndexMap[name] = ledCloseIndexMap[name]!! + 1
                return
            }
            // Same as LEVEL_6 with a third pair at 108-109 and a reset at 110, so each 110-tick
            // cycle (5.5 s) has three 100 ms flashes.
            LEVEL_7 -> {
                ledSwitchMap[name] = 0
                if (ledCloseIndexMap[name]!! >= 100) {
                    when (ledCloseIndexMap[name]!!) {
                        100 -> {
                            ledSwitchMap[name] = 1
                        }
                        101 -> {
                            ledSwitchMap[name] = 1
                        }
                        104 -> {
                            ledSwitchMap[name] = 1
                        }
                        105 -> {
                            ledSwitchMap[name] = 1
                        }
                        108 -> {
                            ledSwitchMap[name] = 1
                        }
                        109 -> {
                            ledSwitchMap[name] = 1
                        }
                        else -> {
                            ledSwitchMap[name] = 0
                        }
                    }
                }

                if (ledCloseIndexMap[name]!! >= 110) {
                    ledCloseIndexMap[name] = 0
                }

                fileWriter?.write("${ledSwitchMap[name]}")
                fileWriter?.flush()
                ledCloseIndexMap[name] = ledCloseIndexMap[name]!! + 1
                return
            }
            // Writes 0 every tick without touching the counter.
            LEVEL_10 -> {
                ledSwitchMap[name] = 0
                fileWriter?.write("${ledSwitchMap[name]}")
                fileWriter?.flush()
                return
            }
        }
        // LEVEL_2 and unknown levels toggle the LED on every tick
        fileWriter?.write("${ledSwitchMap[name]}")
        fileWriter?.flush()
        // The value written is the one stored before this flip, so a LEVEL_2 LED spends 50 ms on
        // and 50 ms off.
        ledSwitchMap[name] = when (ledSwitchMap[name]) {
            0 -> 1
            else -> 0
        }
    }

    /**
     * @desc 控制led的状态
     */
    fun start(name: String, level: Int) {
        if (name == LED_GPS) {
            val currentThread = Thread.currentThread()
            Log.e("bbsbdbf", "LED_GPS=" + level + "th name=" + currentThread.name)
        }

        if (isProductionTest) {
            return
        }

        var realLevel: Int = level
        // When MyApp.WifiVersion is true, GPS and GSM are forced to LEVEL_10 whatever level the
        // caller passes.
        if (MyApp.WifiVersion) {
            if (name == LED_GPS || name == LED_GSM) {
                realLevel = LEVEL_10
            }
        }

        if (mapLedLevl.containsKey(name)) {
            val levelOr = mapLedLevl[name]!!
            // A repeated level is ignored only while a pool exists, so after shutdownAll has
            // nulled the pool the same level still reschedules ttLed.
            if (levelOr == realLevel && pool != null) {
                return
            } else {
                // Blanks this LED and stops the pool for all LEDs. A new pool then runs ttLed
                // after 1 ms at a 50 ms rate, and the other LEDs resume their patterns.
                shutdown(name)
                // ledCloseIndexMap is not reset, so a new pattern starts from the old count. A
                // counter left at 105 by LEVEL_6, for example, enters LEVEL_3's on phase at once.
                mapLedLevl.set(name, realLevel)
                if (pool == null) {
                    Log.e(TAG + "_Create", "create pool,start " + name);
                    pool = Executors.newScheduledThreadPool(1)
                }
                ttLed.cancel()
                pool!!.scheduleAtFixedRate(ttLed, 1, 50, TimeUnit.MILLISECONDS)
            }
        }
    }

    /**
     * @desc 关闭灯
     */
    fun shutdown(name: String) {
        // Write errors are swallowed, and the finally block stops the pool even when the write
        // throws. Later calls find pool null and only write 0.
        if (ledFileWriterMap.containsKey(name)) {
            val fileWriter = ledFileWriterMap[name]
            try {
                fileWriter?.write("0")
                fileWriter?.flush()
            } catch (e: Exception) {

            } finally {
                if (pool != null) {
                    pool!!.shutdownNow()
                    pool = null
                }
            }
        }
    }


    /**
     * @desc  生产测试时，将各灯设为指定的级别
     */
    fun startProduction(level: Int, istime: Boolean) {
        Log.e("productiontest", "startProduction: ledList.get(3) " + ledList[3] + mapLedLevl.get("SD"))
        // Each LED whose level differs is blanked and the shared pool restarted. With istime true
        // the caller's thread sleeps 500 ms after each change, blocking for up to 2.5 s. The
        // MyApp.WifiVersion override is not applied here.
        for (record in ledList) {
            if (mapLedLevl.containsKey(record)) {
                val levelOr = mapLedLevl[record]!!
                Log.e("productiontest", "startProduction:" + record + ":" + level + "" + "   levelOr:" + levelOr)
                if (levelOr == level) {
                    continue
                } else {
                    shutdown(record)
                    mapLedLevl.set(record, level)
                    if (pool == null) {
                        pool = Executors.newScheduledThreadPool(1)
                    }
                    pool!!.scheduleAtFixedRate(ttLed, 1, 50, TimeUnit.MILLISECONDS)
                    if (istime) {
                        Thread.sleep(500)
                    }
                }
            }
        }
    }

    fun shutdownAll() {
        // Set before blanking, so any tick that starts after this point skips controlLED. Levels
        // stay in mapLedLevl for startAll2 to resume.
        isSleep = true
        for (record in ledFileWriterMap.keys) {
            shutdown(record)
        }
        Log.e(TAG, "shutdownAll");
    }

    /**
     * Sets the default display: VLOSS steady on, SD and WIFI off, GSM and GPS toggling. After
     * shutdownAll the pool is null, so even unchanged levels are rescheduled.
     */
    fun startAll() {
        isSleep = false
        for (record in ledFileWriterMap.keys) {
            if (record == LED_VLOSS) {
                start(record, LEVEL_1)
            } else if (record == LED_SD) {
                start(record, LEVEL_10)
            } else if (record == LED_WIFI) {
                start(record, LEVEL_10)
            } else {
                start(record, LEVEL_2)
            }

        }
        Log.e(TAG, "startAll");
    }

    /**
     * Resumes the stored levels unchanged. It schedules only when no pool exists, so calling it
     * while the LEDs are ticking only clears isSleep.
     */
    fun startAll2() {
        isSleep = false
        if (pool == null) {
            pool = Executors.newScheduledThreadPool(1)
            pool!!.scheduleAtFixedRate(ttLed, 1, 50, TimeUnit.MILLISECONDS)
        }
        Log.e(TAG, "startAll2");
    }
}
