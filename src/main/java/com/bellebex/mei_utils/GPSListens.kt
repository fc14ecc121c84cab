/*
 * Callback contract for GPS shutdown and restart requests, and for location and event updates.
 */
package com.bellebex.mei_utils

import com.bratara.eep2idhelper.GpsBeen

interface GPSListens {
    fun doCloseGps()
    fun doRestartGps()
    fun onLocationUp(mgpsBeen: GpsBeen, em_event: String)
    fun onEvent(eventid: String, gps: GpsBeen)
}
