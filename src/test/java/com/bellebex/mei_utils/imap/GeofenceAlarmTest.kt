package com.bellebex.mei_utils.imap

import android.app.Application
import com.bellebex.mei_utils.ImapUtil
import com.bratara.eep2idhelper.BaseDbHelper
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.GpsBeen
import com.bratara.imap.shape.Circle
import com.bratara.imap.shape.Point
import com.bratara.imap.shape.Points
import com.bratara.imap.shape.Polygon
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Geofences stored as EEP2 records 0x3180.. raise in/out alarms as fixes cross them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class GeofenceAlarmTest {

    @Test
    fun fixesCrossingFencesRaiseInAndOutAlarms() {
        if (BaseDbHelper.getDaoSession() == null) BaseDbHelper.initDb1(RuntimeEnvironment.getApplication())
        val db = EEP2DBHelper.getEep2DBHelper()
        // circle of 300 m at 22.5 N 113.9 E, alarms on entering and leaving
        val circle = Circle(22.5, 113.9, 300)
        circle.inZone2Platform = true
        circle.outZone2Platform = true
        db.updateEEP2(0x3180, db.geoFenceShape2Bytes(circle))
        // square 22.6..22.7 N, 114.0..114.1 E, alarm on entering only
        val square = Polygon()
        square.parts.Add(Points().apply {
            Add(Point(22.6, 114.0)); Add(Point(22.7, 114.0)); Add(Point(22.7, 114.1)); Add(Point(22.6, 114.1))
        })
        square.inZone2Platform = true
        db.updateEEP2(0x3181, db.geoFenceShape2Bytes(square))

        val alarms = mutableListOf<String>()
        val imap = ImapUtil(object : ImapUtil.ImapListen {
            override fun imapin(gpsBeen: GpsBeen) { alarms.add("in ${gpsBeen.latitude}") }
            override fun imapout(gpsBeen: GpsBeen) { alarms.add("out ${gpsBeen.latitude}") }
        })
        val track = listOf(22.4f to 113.9f, 22.501f to 113.9f, 22.5f to 113.901f, 22.51f to 113.9f,
            22.65f to 114.05f, 22.8f to 114.05f, 22.65f to 114.02f)
        for ((lat, lng) in track) imap.checkEnumGeoAlarmType(GpsBeen(lat, lng, Date(), 40f))

        assertEquals(listOf("in 22.501", "out 22.51", "in 22.65", "in 22.65"), alarms)
    }
}
