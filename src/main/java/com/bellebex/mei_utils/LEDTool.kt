package com.bellebex.mei_utils

import android.util.Log
import java.io.File
import java.io.FileWriter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class LEDTool {
    // setting "mei_utils.leds.dir" (system property) points /sys/class/leds at another folder
    private val leds get() = System.getProperty("mei_utils.leds.dir") ?: "/sys/class/leds"
    val GsmLED get() = "$leds/gsm-light/brightness"
    val GSM = 0

    val GPSLED get() = "$leds/gps-light/brightness"
    val GPS = 1

    companion object {
        val instance: LEDTool by lazy(mode= LazyThreadSafetyMode.SYNCHRONIZED){ LEDTool() }
    }

    fun initLED(){
        // Runs off the caller's thread, so initLED returns before the LEDs are off; any exception
        // stops the remaining write and is only logged.
        GlobalScope.launch(newSingleThreadContext("11111")) {
            try {
                val FlieGSM = File(GsmLED)
                if (FlieGSM!!.exists()) {
                    val fw = FileWriter(FlieGSM)
                    fw.write("0")
                    fw.flush()
                    fw.close()
                }
                // The GPS write starts 100 ms after the GSM write.
                delay(100)
                val FlieGPS = File(GPSLED)
                if (FlieGPS!!.exists()) {
                    val fw = FileWriter(FlieGPS)
                    fw.write("0")
                    fw.flush()
                    fw.close()
                }  //关闭GSM和GPS的灯光
            } catch (e: Exception) {
                Log.e("com.bellebex.mei_utils.LEDUtil",e.message)
            }
        }
    }

    fun openLED(path:String){
        val file = File(path)
        // A missing file is skipped silently; write errors reach the caller, unlike in initLED.
        if(file!!.exists()){
            val fw = FileWriter(file)
            fw!!.write("1")
            fw!!.flush()
            fw!!.close()
        }
    }

    fun shutdowmLED(path:String){
        val file = File(path)
        if(file!!.exists()){
            val fw = FileWriter(file)
            fw!!.write("0")
            fw!!.flush()
            fw!!.close()
        }
    }

    /**
     * ledindex should be GSM (0) or GPS (1); true writes "1", false writes "0".
     */
    fun controlLED(ledindex:Int,state:Boolean){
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
