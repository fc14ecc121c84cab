package com.bellebex.mei_utils.hw

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import android.telephony.TelephonyManager
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.GpsUtil
import com.bellebex.mei_utils.AvcEncoderRecordTest
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.ShadowVideoEncoder
import java.io.File
import com.bellebex.mei_utils.core.DeviceLink
import com.bratara.eep2idhelper.GPSDBHelper
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.CellSignalStrengthLteBuilder
import platformserver.PlatformServer

/** The GNSS fixes of the device started without an MCU: tracker events stored in the GPS history and sent to the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35], shadows = [DeviceLink.OnWifi::class, ShadowVideoEncoder::class])
class HwGpsEventsTest {
    companion object {
        private lateinit var server: PlatformServer

        @BeforeClass @JvmStatic
        fun serverAndJsaltUnitHere() {
            System.setProperty("mei_utils.jsalt.ip", "127.0.0.1") // the start's JSALT unit: this machine
            server = DeviceLink.serverAtStoredAddress()
        }

        @AfterClass @JvmStatic
        fun serverDown() = server.stop()
    }

    @After
    fun tearDown() {
        DeviceLink.closeDevice()
        GpsUtil.instance.stopGPS(RuntimeEnvironment.getApplication()) // the next test's device starts its own
    }

    @Test
    fun fixesGiveTimeLostAndRegainedEventsWithTheCellAndReachTheServer() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val tm = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(tm).setIsNetworkRoaming(true)
        shadowOf(tm).setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setRegistered(true)
            .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("01").setTac(0x1234).setCi(0xff).build())
            .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build()).build()))
        val db = GPSDBHelper.getGpsdbHelper()
        db.deleteAll()
        Parameter.IMEI = "861234567890123"
        Parameter.TimeTracking = 3
        Parameter.DistanceTracking = 50
        Parameter.RoundTheCorner = 0
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        fun fixes(n: Int, ageMs: Long) = repeat(n) {
            shadowOf(lm).simulateNmeaMessage("\$GPRMC,120000.00,A,2230.00,N,11403.00,E,0.0,0.0,171226,,,A", System.currentTimeMillis())
            shadowOf(lm).simulateLocation(Location("gps").apply {
                latitude = 22.5; longitude = 114.05; accuracy = 5f; time = System.currentTimeMillis() - ageMs
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            // the fake clock moves with the fixes (the location manager keeps 500 ms between updates)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(500)
        }

        // parked with a fix, then a fix 30 s old (lost), then fresh fixes again (regained)
        fixes(9, 0)
        fixes(4, 30000)
        fixes(4, 0)

        val codes = db.allGPS.map { it.eventCode }
        assertEquals(codes.toString(), 2, codes.count { it == 25 })
        assertTrue(codes.toString(), 24 in codes && 35 in codes)
        assertFalse("distance event while parked: $codes", 33 in codes)
        val fix = db.allGPS.first { it.eventCode == 25 }
        assertEquals("861234567890123", fix.snImeiId)
        assertEquals(20, fix.gsmSignal)
        assertEquals(2, fix.roamFlag)
        assertTrue(fix.gsmStationID, fix.gsmStationID.contains("1234|ff"))
        assertNotNull(DeviceLink.awaitServer(server, "CCE", 15000))
    }

    @Test
    fun speedAndHeadingFromTheNmeaGiveSpeedingAndTurnEvents() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val db = GPSDBHelper.getGpsdbHelper()
        db.deleteAll()
        Parameter.TimeTracking = 0
        Parameter.DistanceTracking = 0
        Parameter.SpeedLimit = 60
        Parameter.RoundTheCorner = 30
        val sd = AvcEncoderRecordTest.sdCard()
        val encoder = AvcEncoderRecordTest.channel1()
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 80 km/h heading north for 8 s, then east: VTG gives track (field 1) and km/h (field 7)
        for (track in List(8) { 0 } + List(3) { 90 }) {
            shadowOf(lm).simulateNmeaMessage("\$GPVTG,$track.0,T,,M,43.2,N,80.0,K,A", System.currentTimeMillis())
            shadowOf(lm).simulateLocation(Location("gps").apply {
                latitude = 22.5; longitude = 114.05; accuracy = 5f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            AvcEncoderRecordTest.feed(encoder, 25) // channel 1 records meanwhile
        }

        val events = db.allGPS
        assertTrue(events.map { it.eventCode }.toString(), events.any { it.eventCode == 19 && it.speed == 80f })
        val turns = events.filter { it.eventCode == 32 }
        assertEquals(1, turns.size)
        assertEquals(90f, turns[0].azimuth)
        // the device's events record a clip on the recording channel (the later ones extend it)
        val clips = File(sd, "EventVideo").walk().filter { it.isFile }.map { it.name }.toList()
        assertTrue(clips.toString(), clips.single().startsWith("CH1_") && clips[0].contains("_E${events[0].eventCode}S0_"))
    }
}
