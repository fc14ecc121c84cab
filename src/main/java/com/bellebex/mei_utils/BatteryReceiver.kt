/*
 * Handles battery broadcasts: each one stores the level in Parameter.Battery, and below 20 a drop
 * of at least one point from Parameter.lastBattery updates it and calls myListener.Lowbattery, so
 * each further percent lost fires once.
 */
package com.bellebex.mei_utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.bellebex.mei_utils.Data.Parameter

class BatteryReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val level = intent.getIntExtra("level", 0)//获取当前电量 
        val voltage = intent.getIntExtra("voltage", 1)//获取电压 

        Parameter.Battery = level
        //ACTION_BATTERY_CHANGED:充电状态 
        val status = intent.getIntExtra("status", 1)

        if (level < 20) {
            if (Parameter.lastBattery - level >= 1) {
                Parameter.lastBattery = level
                myListener.Lowbattery(level)
                LogUtil.d("电池电量低" + level)
            }
        }
    }

    /**
     * Must be set before a low-battery broadcast arrives, or reading it throws.
     */
    lateinit var myListener: MyListener

    interface MyListener {
        fun Lowbattery(batterynum: Int)
    }
}
