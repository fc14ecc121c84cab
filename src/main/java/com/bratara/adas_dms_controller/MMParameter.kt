/*
 * Holds app-wide constants and shared mutable state in a companion object: a version string,
 * integer request codes and a calibration instance. It also holds an enum that maps style names to
 * byte codes.
 */
package com.bratara.adas_dms_controller

import com.bellebex.wifi_hotspot_helper.data.Calibration

class MMParameter {
    companion object{
        var APP_Version = "2.0.0"
        val REQUEST_MAIN = 10000
        val REQUEST_CONNECTED = 11000
        val REQUEST_SETTING = 12000
        val REQUEST_SETTING_TRACKER = 12001
        val REQUEST_SETTING_COMMON = 12002
        val REQUEST_SETTING_EVENT = 12003
        val REQUEST_SETTING_SPEED = 12004
        val REQUEST_SETTING_ALARM_PARAMETER = 12005
        val REQUEST_SETTING_EVENT_WARN = 12006
        val REQUEST_SETTING_CALIBRATION_DMS = 12007
        val REQUEST_SETTING_CALIBRATION_ADAS = 12008
        val REQUEST_SETTING_FALSE_SPEED = 12009
        val REQUEST_SETTING_MDVR = 12010
        val REQUEST_SETTING_MDVR_VIDEO = 12011
        val REQUEST_SETTING_MDVR_VIDEO_PLANNING = 12012
        val REQUEST_SETTING_MDVR_VIDEO_BASIC_PAR = 12013
        val REQUEST_SETTING_MDVR_VIDEO_OSD = 12014
        val REQUEST_SETTING_MDVR_VIDEO_DISK = 12015
        val REQUEST_SETTING_FTP = 12016
        val REQUEST_SETTING_ALERT_CONDITIONS = 12017
        val REQUEST_RESET_SETTING = 12018
        /**
         * Shared, mutable and nullable: it starts as a new Calibration, and any caller may replace
         * it or set it to null, so readers must null-check it.
         */
        var ADAS_Calibration: Calibration? = Calibration()
    }

    /**
     * Codes run from 0 to 4 in declaration order.
     */
    enum class RIGHTSTYLE(val style: Byte)
    {
        NONE(0),
        SetAndRefresh(1),
        Add(2),
        Refresh(3),
        Set(4)
    }
}
