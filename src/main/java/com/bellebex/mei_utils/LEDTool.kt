/*
 * Switches the GSM and GPS indicator LEDs by writing "1" or "0" to their brightness files under a
 * base directory. Callers share one lazily created instance. controlLED maps an index to a path
 * and passes it to openLED or shutdowmLED, which write only if the file exists. initLED turns both
 * LEDs off in a background IO coroutine, so it returns before the writes finish.
 */
package com.bellebex.mei_utils

import android.util.Log
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LEDTool {
    // setting "mei_utils.leds.dir" (system property) points /sys/class/leds at another folder
    private val leds get() = System.getProperty("mei_utils.leds.dir") ?: "/sys/class/leds"
    val GsmLED get() = "$leds/gsm-light/brightness"
    val GSM = 0

    val GPSLED get() = "$leds/gps-light/brightness"
    val GPS = 1

    companion object {
        /**
         * The instance is created on first access, and the SYNCHRONIZED mode lets concurrent first
         * callers build only one.
         */
        val instance: LEDTool by lazy(mode= LazyThreadSafetyMode.SYNCHRONIZED){ LEDTool() }
    }

    fun initLED(){
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val FlieGSM = File(GsmLED)
                if (FlieGSM!!.exists()) {
                    FileWriter(FlieGSM).use { fw ->
                        fw.write("0")
                        fw.flush()
                    }
                }
                // This suspends the coroutine for 100 ms between the two writes without blocking
                // an IO thread.
                delay(100)
                val FlieGPS = File(GPSLED)
                if (FlieGPS!!.exists()) {
                    FileWriter(FlieGPS).use { fw ->
                        fw.write("0")
                        fw.flush()
                    }
                }  //关闭GSM和GPS的灯光
            } catch (e: Exception) {
                // If the GSM write throws, the GPS write is skipped as well, and the failure is
                // only logged.
                Log.e("com.bellebex.mei_utils.LEDUtil",e.message)
            }
        }
    }

    fun openLED(path:String){
        val file = File(path)
        if(file!!.exists()){
            // Unlike initLED, this runs on the caller's thread and lets IO exceptions propagate.
            FileWriter(file).use { fw ->
                fw.write("1")
                fw.flush()
            }
        }
    }

    fun shutdowmLED(path:String){
        val file = File(path)
        if(file!!.exists()){
            FileWriter(file).use { fw ->
                fw.write("0")
                fw.flush()
            }
        }
    }

    fun controlLED(ledindex:Int,state:Boolean){
        // For example, ledindex 1 selects GPSLED, and any value other than 0 or 1 falls to the
        // else branch.
        val path = when(ledindex){
            GSM -> GsmLED
            GPS -> GPSLED
            else ->{
                ""
            }
        }

        if(state){
            openLED(path)
        }else{
            shutdowmLED(path)
        }
    }

}
