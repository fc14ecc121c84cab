package com.bellebex.mei_utils.imap

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.core.DeviceLink
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.GPSDBHelper
import com.bratara.imap.shape.Circle
import com.bratara.imap.shape.Point
import com.bratara.imap.shape.Points
import com.bratara.imap.shape.Polygon
import com.bratara.imap.shape.Rectangle
import java.time.Duration
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Geofences stored as EEP2 records 0x3180.. give in/out events (20, 21) as the GNSS fixes cross them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class GeofenceAlarmTest {
    companion object {
        @BeforeClass @JvmStatic
        fun jsaltUnitHere() { System.setProperty("mei_utils.jsalt.ip", "127.0.0.1") } // the start's JSALT unit: this machine
    }

    @After
    fun tearDown() = DeviceLink.closeDevice()

    @Test
    fun rectanglesOverlapWithoutACornerInside() {
        val area = Rectangle(2.0, 6.0, 0.0, 4.0)
        assertTrue("same rectangle", area.IsRectangleIntersect(Rectangle(2.0, 6.0, 0.0, 4.0)))
        assertTrue("enclosing rectangle", area.IsRectangleIntersect(Rectangle(0.0, 8.0, -1.0, 5.0)))
        assertTrue("cross", area.IsRectangleIntersect(Rectangle(3.0, 5.0, -1.0, 5.0)))
        assertFalse("edges touching", area.IsRectangleIntersect(Rectangle(6.0, 9.0, 0.0, 4.0)))
    }

    @Test
    fun fixesCrossingFencesRaiseInAndOutEvents() {
        val app = RuntimeEnvironment.getApplication()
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

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        GPSDBHelper.getGpsdbHelper().deleteAll()
        Parameter.TimeTracking = 0
        Parameter.DistanceTracking = 5000 // a record each 5 km driven
        Parameter.RoundTheCorner = 0
        Parameter.SpeedLimit = 0
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val track = listOf(22.4 to 113.9, 22.501 to 113.9, 22.5 to 113.901, 22.51 to 113.9,
            22.65 to 114.05, 22.8 to 114.05, 22.65 to 114.02)
        for ((lat, lng) in track) repeat(3) { // each position held over at least one tick of the 1 s check
            shadowOf(lm).simulateLocation(Location("gps").apply {
                latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(500)
        }

        val alarms = GPSDBHelper.getGpsdbHelper().allGPS.filter { it.eventCode == 20 || it.eventCode == 21 }
            .map { (if (it.eventCode == 20) "in " else "out ") + it.latitude }
        assertEquals(listOf("in 22.501", "out 22.51", "in 22.65", "in 22.65"), alarms)
        val distance = GPSDBHelper.getGpsdbHelper().allGPS.filter { it.eventCode == 33 }.map { it.latitude }
        // (the first leg counts only if the 1 s check saw the start at 22.4 before the next fix)
        assertEquals(listOf(22.65f, 22.8f, 22.65f), distance.takeLast(3))
        // the journey in the last record, events on, is the distance driven since the first fix
        val records = GPSDBHelper.getGpsdbHelper().allGPS
        val first = records.first { it.eventCode == 25 }
        val legs = track.drop(track.indexOfFirst { it.first.toFloat() == first.latitude }).zipWithNext { a, b -> metres(a, b) }
        assertEquals(legs.sum(), records.last().journey - first.journey)
    }

    /** A leg as the device counts it: great-circle on a 6378137 m sphere, in whole metres. */
    private fun metres(a: Pair<Double, Double>, b: Pair<Double, Double>): Int {
        val (lat1, lng1, lat2, lng2) = listOf(a.first, a.second, b.first, b.second).map { it.toFloat() * PI / 180.0 }
        val h = sin((lat1 - lat2) / 2).pow(2) + cos(lat1) * cos(lat2) * sin((lng1 - lng2) / 2).pow(2)
        return (Math.round(2 * asin(sqrt(h)) * 6378137.0 * 10000) / 10000.0).toInt()
    }
}
