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
import com.bellebex.mei_utils.AvcEncoder
import com.bellebex.mei_utils.AvcEncoderRecordTest
import com.bellebex.mei_utils.core.UploadUtil
import com.bellebex.mei_utils.ftp.FtpTestServer
import com.bratara.eep2idhelper.EEP2
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.EEP2ID
import java.nio.file.Files
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.ShadowVideoEncoder
import java.io.File
import com.bellebex.mei_utils.core.DeviceLink
import com.bratara.eep2idhelper.GPSDBHelper
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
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

    /** One fix a second with VTG's track (field 1) and km/h (field 7); the encoder, if any, records meanwhile. */
    private fun drive(seconds: Int, track: Int, kmh: Int, encoder: AvcEncoder?) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        repeat(seconds) {
            shadowOf(lm).simulateNmeaMessage("\$GPVTG,$track.0,T,,M,0.0,N,$kmh.0,K,A", System.currentTimeMillis())
            shadowOf(lm).simulateLocation(Location("gps").apply {
                latitude = 22.5; longitude = 114.05; accuracy = 5f; time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            if (encoder == null) Thread.sleep(1000) else AvcEncoderRecordTest.feed(encoder, 25)
        }
    }

    /** The server's answer to a setting command. */
    private fun set(cmd: String, value: String) {
        server.send('q', cmd, value)
        assertEquals(cmd, "OK", DeviceLink.awaitServer(server, cmd, 10000)?.data)
    }

    /**
     * The speed limit, turn angle and time-report interval the server stores (B07 60 km/h, A13 30
     * degrees, A12 90 s) hold after a restart: no speeding at 40 km/h, speeding at 80, one turn; the
     * events record a clip on the recording channel (the later ones extend it).
     */
    @Test
    fun storedLimitsGiveSpeedingAndTurnEventsAfterARestart() {
        assertNotNull("no link", DeviceLink.awaitServer(server, "AAC", 10000))
        set("B07", "60")
        set("A13", "30")
        set("A12", "9,0")
        DeviceLink.restart()
        val db = GPSDBHelper.getGpsdbHelper()
        db.deleteAll()
        drive(2, 0, 0, null) // a first fix before the camera records
        val sd = AvcEncoderRecordTest.sdCard()
        val encoder = AvcEncoderRecordTest.channel1()
        drive(8, 0, 40, encoder)
        drive(8, 0, 80, encoder)
        drive(3, 90, 80, encoder)

        val events = db.allGPS
        val speeding = events.filter { it.eventCode == 19 }
        assertTrue(events.map { it.eventCode to it.speed }.toString(), speeding.isNotEmpty() && speeding.all { it.speed == 80f })
        assertFalse("time report: " + events.map { it.eventCode }, events.any { it.eventCode == 35 })
        val turns = events.filter { it.eventCode == 32 }
        assertEquals(1, turns.size)
        assertEquals(90f, turns[0].azimuth)
        val clips = File(sd, "EventVideo").walk().filter { it.isFile }.map { it.name }.toList()
        assertTrue(clips.toString(), clips.single().startsWith("CH1_") && clips[0].contains("_E19S0_"))
    }

    /**
     * The server's E01 SET of the FTP record (and of a 60 km/h limit) sets the uploads up at once and
     * again at the next start: the clip of speeding, whose event config has FTP on, goes to the FTP
     * server once whole.
     */
    @Test
    fun ftpRecordSetByTheServerSendsTheSpeedingClip() {
        assertNotNull("no link", DeviceLink.awaitServer(server, "AAC", 10000))
        // the records the device holds from the factory (E01 SET changes only those): FTP off
        val eep = EEP2DBHelper.getEep2DBHelper()
        eep.addEEP2(EEP2(EEP2ID.EEP2_SYSTEM_FTP_SET.value, 466, ByteArray(466)))
        eep.addEEP2(EEP2(0x3005, 2, byteArrayOf(0, 0)))
        eep.addEEP2(EEP2(EEP2ID.EEP2_MDVR_EVENT_OVER_SPEED.value, 4, byteArrayOf(0, 1, 1, 0)))
        val ftp = FtpTestServer(Files.createTempDirectory("ftp").toFile())
        fun item(tag: Int, value: ByteArray) = byteArrayOf((tag shr 8).toByte(), tag.toByte(), (value.size shr 8).toByte(), value.size.toByte()) + value
        val items = item(EEP2ID.EEP2_SYSTEM_FTP_SET.value, AvcEncoderRecordTest.ftpSettings(ftp.port)) + item(0x3005, byteArrayOf(0, 60))
        server.send('e', "E01", String(byteArrayOf(0, 1, 5) + items, Charsets.ISO_8859_1))
        assertNotNull("E01 SET not answered", DeviceLink.awaitServer(server, "E01", 10000))
        assertTrue("uploads not set up", UploadUtil.instance.enableUpload)
        DeviceLink.restart()
        drive(2, 0, 0, null)
        val sd = AvcEncoderRecordTest.sdCard()
        val encoder = AvcEncoderRecordTest.channel1()
        drive(6, 0, 80, encoder)
        drive(18, 0, 0, encoder) // the clip is whole after its pre-record and recording time

        val clip = AvcEncoderRecordTest.find(sd, "_E19S0_")
        assertNotNull("no speeding clip", clip)
        var remote: File? = null
        val end = System.currentTimeMillis() + 40000
        while (System.currentTimeMillis() < end && (remote == null || remote.length() < clip.length())) {
            Thread.sleep(200)
            remote = AvcEncoderRecordTest.find(ftp.home, clip.name)
        }
        assertNotNull("speeding clip not uploaded", remote)
        assertArrayEquals(clip.readBytes(), remote!!.readBytes())
        ftp.stop()
    }
}
