/*
 * Tracks successive GPS samples to report debounced fix and motion changes and to flag implausible
 * speeds. The stored previous sample, lastgps, gates everything: while it is null, the angle,
 * distance and both state checks yield zero or none, so setlast must be called after each
 * processed sample. Time accumulates through ComputationTime, CheckSpeed divides the distance
 * field by it over a 10 to 20 second window, and clearlast wipes the previous sample together with
 * those accumulators.
 */
package com.bellebex.mei_utils.Data

import com.bellebex.mei_utils.LogUtil
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.GpsBeen
import java.util.Date
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class EventMonitoring {

    /**
     * Turn angle in degrees between the previous and new bearing, folded to 0..180 for bearings
     * within 0..360.
     */
    var angle = 0f
    var distance: Double = 0.0

    /**
     * 时间单位为毫秒
     */
    var time: Long = 0L
    var speed = 0f

    /**
     * Consecutive same-kind samples needed before checkChangeValidState or checkChangeMobileState
     * reports a transition.
     */
    val Continuous = 10//每次事件检验时的连续帧
    val ErrorToIgnore = 5

    var LocateEvent = GpsState.NotLocate
    var moveEvent =
            MovementState.static_//判断是否是移动状态/静止状态 //初始化为静止状态

    var NotLocateTime = 0//未定位时间 单位:定位次数
    var positioningTime = 0//定位中时间 单位:定位次数
    var staticTime = 0//静止时间 单位:定位次数
    var moveTime = 0//移动时间 单位:定位次数

    var eep2DBHelper = com.bratara.eep2idhelper.EEP2DBHelper.getEep2DBHelper()
    var lastgps: com.bratara.eep2idhelper.GpsBeen? = null


    /**
     * 计算与上一次方位角的夹角
     */
    fun CheckAngle(newBearing: Float): Float {
        if (lastgps == null) {
            return 0.0f
        }

        // Takes the shorter way round the circle: last 350 and new 10 give 340, which is at least
        // 180, so it becomes 10 + (360 - 350) = 20.
        if (lastgps!!.azimuth >= newBearing) {
            angle = lastgps!!.azimuth - newBearing
            if (angle >= 180) {
                angle = newBearing + (360f - lastgps!!.azimuth)
            }
        } else {
            angle = newBearing - lastgps!!.azimuth
            if (angle >= 180) {
                angle = lastgps!!.azimuth + (360 - newBearing)
            }
        }
        return angle
    }

    /**
     * 判断速度是否过快    防出现过大
     */
    fun CheckSpeed(): Boolean {
        // Windows of 20 s or more are discarded along with the previous sample; below 10 s speed
        // is not judged and false is returned.
        if (time >= 20 * 1000) {
            clearlast()
            return false
        } else if (time >= 10 * 1000) {
            // time / 1000 is integer division, so 15500 ms counts as 15 s, and a distance of 300 m
            // then gives a speed of 20.
            speed = distance.toFloat() / (time / 1000)
            if (speed > Parameter.SpeedLimit) {
                LogUtil.i("速度${speed}时间${time}距离$distance")
                clearlast()
                return true
            }
        }
        return false
    }

    /**
     * 清除临时数据
     */
    fun clearlast() {
        lastgps = null
        time = 0L
        distance = 0.0
        angle = 0.0f
        speed = 0.0f
    }

    /**
     * 存储上一次的数据
     */
    fun setlast(last: com.bratara.eep2idhelper.GpsBeen) {
        lastgps = last.copyToNew(last)
    }


    /**
     *  检测是 定位卫星 发生变化
     */
    fun checkChangeValidState(GpsValid: Boolean): GpsState {
        if (lastgps != null) {
            // A counter that reached the threshold on the previous call is restarted here, so
            // counting begins again from zero.
            if (NotLocateTime >= Continuous || positioningTime >= Continuous) {//计数达到阈值后重新计数
                positioningTime = 0
                NotLocateTime = 0
            }
            // Valid and invalid samples reset each other's counter, so one break restarts the run;
            // with Continuous at 10, the tenth consecutive valid sample while NotLocate returns
            // positioning.
            if (GpsValid) {
                positioningTime++
                NotLocateTime = 0
                if (LocateEvent == GpsState.NotLocate) {
                    if (positioningTime >= Continuous) {
                        LocateEvent = GpsState.positioning
                        return GpsState.positioning
                    }
                }
            } else {
                NotLocateTime++
                positioningTime = 0
                if (LocateEvent == GpsState.positioning) {
                    if (NotLocateTime >= Continuous) {
                        LocateEvent = GpsState.NotLocate
                        return GpsState.NotLocate
                    }
                }
            }
        }
        return GpsState.none
    }


    /**
     *  检测是否 发生移动或静止变化
     */
    fun checkChangeMobileState(speed: Float): MovementState {
        if (lastgps != null) {
            if (moveTime >= Continuous || staticTime >= Continuous) {//计数达到阈值后重新计数
                staticTime = 0
                moveTime = 0
            }
            // Any nonzero speed counts as moving and exactly zero as static; a NaN speed matches
            // neither branch and leaves both counters unchanged.
            if (speed != 0.0f) {
                moveTime++
                staticTime = 0
                if (moveEvent == MovementState.static_) {
                    if (moveTime >= Continuous) {
                        moveEvent = MovementState.move
                        return MovementState.move
                    }
                }
            } else if (speed == 0.0f) {
                staticTime++
                moveTime = 0
                if (moveEvent == MovementState.move) {
                    if (staticTime >= Continuous) {
                        moveEvent = MovementState.static_
                        return MovementState.static_
                    }
                }
            }
        }

        return MovementState.none
    }


    /**
     * 根据日期  计算时间
     * 单位毫秒
     */
    fun ComputationTime(startDate: Date, endDate: Date) {
        // A start equal to Date(2000) resets the accumulated time; any other start adds endDate
        // minus startDate, so time grows across calls until reset or clearlast.
        if (startDate == Date(2000)) {
            this.time = 0L
        } else {
            this.time += endDate.time - startDate.time
        }
    }

    /**
     * 根据经纬   计算距离
     * 单位米
     */
    fun algorithm(longitude2: Float, latitude2: Float): Int {
        // With no previous sample there is nothing to measure from, so the distance field is
        // zeroed too.
        if (lastgps == null) {
            distance = 0.0
            return 0
        }
        val radLat1 = rad(lastgps!!.latitude.toFloat())
        val radLat2 = rad(latitude2)
        val radLon1 = rad(lastgps!!.longitude.toFloat())
        val radLon2 = rad(longitude2)
        // Haversine great-circle distance with a 6378137 m radius; rounding to four decimals is
        // followed by toInt, which truncates to whole meters, so 12.7 m becomes 12.
        return (Math.round(
            2 * asin(
                sqrt(
                    sin(
                        (radLat1 - radLat2) / 2
                    ).pow(2)
                            + cos(radLat1) * cos(radLat2) * sin((radLon1 - radLon2) / 2).pow(2)
                )
            ) * 6378137.0 * 10000
        ) / 10000.0).toInt()
    }

    fun rad(d: Float): Double {
        return d * PI / 180.0
    }

    override fun toString(): String {
        return "EventMonitoring(distance=$distance, angle=$angle)"
    }
}
