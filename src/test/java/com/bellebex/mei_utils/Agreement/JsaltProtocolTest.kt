/*
 * Plays the host side of the JSALT link over loopback. The host socket is opened once for the
 * class, and its port is published before the application opens the unit. Each test waits for the
 * connection, and ask pairs a request with its reply. The tests cover setting, reading and
 * resetting parameters, the state report, real-time data pushed to a listener, alarm upload with a
 * picture fetch, and a firmware transfer run twice. After each test both ends are closed.
 */
package com.bellebex.mei_utils.Agreement

import android.os.Process
import android.os.storage.StorageManager
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.Agreement.jsalt.BaseJsaltAgreement
import com.bellebex.mei_utils.Agreement.jsalt.JsaltNetworkPort
import com.bratara.eep2idhelper.model.jsalt.JsaltADASInfo
import com.bratara.eep2idhelper.model.jsalt.JsaltAlarmInfo
import com.bratara.eep2idhelper.model.jsalt.JsaltDMSInfo
import com.bratara.eep2idhelper.model.jsalt.JsaltReportDataHelper
import com.bratara.eep2idhelper.model.jsalt.MultimediaInformationInfo
import com.bratara.eep2idhelper.model.jsalt.RealTimeDataInfo
import com.standin.jsalt.JsaltHostStandIn
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.StorageVolumeBuilder

/**
 * The JSALT ADAS/DMS unit the device start opens over TCP: a host stand-in on loopback (settings
 * mei_utils.jsalt.ip/port) asks, the unit answers from its parameters, state and database, reports
 * alarms with their pictures, and takes firmware.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class JsaltProtocolTest {
    companion object {
        private lateinit var host: JsaltHostStandIn

        @BeforeClass @JvmStatic
        fun startHost() {
            host = JsaltHostStandIn()
            System.setProperty("mei_utils.jsalt.ip", "127.0.0.1")
            // Set before the first test's application starts, so the unit it opens dials this
            // host.
            System.setProperty("mei_utils.jsalt.port", host.port.toString())
        }

        @AfterClass @JvmStatic
        fun stopHost() {
            host.close()
            System.clearProperty("mei_utils.jsalt.port")
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var unit: JsaltNetworkPort

    @Before
    fun start() {
        // The unit connects on its own during start. The 10 s bound makes a unit that never
        // connects fail here rather than in a later await.
        assertTrue("unit never connected", host.awaitConnected(10000))
        unit = MyApp.baseJsaltAgreement as JsaltNetworkPort
    }

    @After
    fun stop() {
        unit.doClose()
        host.dropLink()
    }

    private fun ask(peripheral: Int, function: Int, data: ByteArray): JsaltHostStandIn.Frame {
        val serial = host.send(peripheral, function, data)
        // await is given only the function code, so the serial and peripheral are checked here
        // against what send used.
        val reply = host.await(function, 10000)
        assertNotNull("no reply to 0x" + function.toString(16), reply)
        assertEquals(serial, reply!!.serial)
        assertEquals(peripheral, reply.peripheral)
        return reply
    }

    @Test
    fun parametersStateAndRealTimeData() {
        val adas = JsaltADASInfo().toBytes()
        // Bytes 0 and 1 differ from the defaults, so the read-back proves the write took effect
        // rather than echoing the defaults.
        adas[0] = 50
        adas[1] = 5
        assertArrayEquals(byteArrayOf(0), ask(100, 0x35, adas).data)
        assertArrayEquals(adas, ask(100, 0x34, ByteArray(0)).data)
        assertArrayEquals("a 49-byte block is refused", byteArrayOf(1), ask(101, 0x35, ByteArray(49)).data)
        ask(100, 0x30, ByteArray(0)) // back to the defaults
        assertArrayEquals(JsaltADASInfo().toBytes(), ask(100, 0x34, ByteArray(0)).data)

        // a storage card is there, camera 1 is out: camera fault, bit 0 of byte 4
        val card = File(app.cacheDir, "sdcard").apply { mkdirs() }
        val storage = app.getSystemService(StorageManager::class.java)
        shadowOf(storage).addStorageVolume(StorageVolumeBuilder("sd", card, "TF", Process.myUserHandle(), "mounted")
            .setIsRemovable(true).build())
        MyApp.cameraStatemap[1] = false
        // finally empties the camera map even if the ask fails, so no later test sees camera 1 as
        // out.
        val state = try { ask(100, 0x37, ByteArray(0)).data } finally { MyApp.cameraStatemap.clear() }
        assertArrayEquals(byteArrayOf(1, 0, 0, 0, 1), state)

        val real = LinkedBlockingQueue<RealTimeDataInfo>()
        // A blocking queue carries the record from whichever thread calls the listener to the
        // test, which polls it with a 10 s limit.
        unit.setrealDataListen(object : BaseJsaltAgreement.RealDataListen {
            override fun getRealData(realTimeDataInfo: RealTimeDataInfo) { real.add(realTimeDataInfo) }
        })
        // An empty RealTimeDataInfo is built only to read SIZE, the length of a full record.
        val data = ByteArray(RealTimeDataInfo(ByteArray(0)).SIZE)
        data[0] = 72
        data[8] = 0x7E // altitude 0x7E00: escaped on the way
        host.send(100, 0x31, data)
        val info = real.poll(10, TimeUnit.SECONDS)
        assertNotNull(info)
        assertEquals(72, info!!.speed)
        assertEquals(0x7E00, info.alt)
    }

    /** The DMS parameters (a JsaltDMSInfo.SIZE block) the host sets are stored and read back. */
    @Test
    fun dmsParametersAreStored() {
        val dms = JsaltDMSInfo().toBytes()
        dms[0] = 60
        assertArrayEquals(byteArrayOf(0), ask(101, 0x35, dms).data)
        assertArrayEquals(dms, ask(101, 0x34, ByteArray(0)).data)
    }

    @Test
    fun alarmWithPictureAndWorkingStateAreReported() {
        val pic = File(app.cacheDir, "alarm.jpg")
        val content = ByteArray(40000) { (it * 31).toByte() }
        pic.writeBytes(content)
        val alarm = JsaltAlarmInfo(100)
        alarm.eventType = 1
        // The id is null here; after reportAralm the entry holds the multimedia id, which is read
        // back below for matching.
        alarm.multimediaInformationInfos = mutableListOf(MultimediaInformationInfo(null, 0, true, pic.path))
        unit.reportAralm(alarm)
        val mediaId = alarm.multimediaInformationInfos[0].id

        val report = host.await(0x36, 15000)
        assertNotNull("alarm not reported", report)
        val d = report!!.data
        // alarm id(4) flag event ADAS(5) real-time(19) count, then type(1) id(4)
        assertEquals(1, d[5].toInt())
        // Offsets: alarm id 0-3, flag 4, event 5, ADAS 6-10, real-time 11-29, count 30, type 31,
        // media id 32-35. So d[5] is eventType 1 and d[30] counts one picture.
        assertEquals(1, d[30].toInt())
        // Bytes 32-35 form the id big-endian, each masked with 0xFF so sign extension cannot spill
        // into the higher bits.
        assertEquals(mediaId, ((d[32].toLong() and 0xFF) shl 24) or ((d[33].toLong() and 0xFF) shl 16)
                or ((d[34].toLong() and 0xFF) shl 8) or (d[35].toLong() and 0xFF))
        assertTrue(JsaltReportDataHelper.getHelper().searchUnSendInfo().isEmpty())

        // the host fetches the picture: 32 KB packets, each acknowledged
        val req = byteArrayOf(0, (mediaId shr 24).toByte(), (mediaId shr 16).toByte(), (mediaId shr 8).toByte(), mediaId.toByte())
        // The fetch request is type 0 followed by the 4-byte id, the same order as an entry in the
        // report.
        ask(100, 0x50, req)
        val end = System.currentTimeMillis() + 15000
        // mediaComplete is polled every 50 ms for up to 15 s, and then the reassembled bytes must
        // equal the file.
        while (host.mediaComplete[mediaId] == null && System.currentTimeMillis() < end) Thread.sleep(50)
        assertArrayEquals(content, host.media[mediaId]!!.toByteArray())

        unit.ReportEquipmentState(101)
        val state = host.await(0x38, 15000)
        assertNotNull("working state not reported under 0x38", state)
        assertEquals(5, state!!.data.size)
    }

    @Test
    fun firmwareIsTransferredAgainAfterARestart() {
        for (round in 1..2) {
            // Each round begins with command 2, which is answered with 2 then 0.
            assertArrayEquals(byteArrayOf(2, 0), ask(100, 0x33, byteArrayOf(2)).data)
            // Round 2 doubles the step between bytes, so after byte 0 the content differs from
            // round 1 and the final file check proves a rewrite.
            val firmware = ByteArray(3000) { (it * round + 0x7D).toByte() }
            // The 3000 bytes split into blocks of 1024, 1024 and 952, so the count sent is 3.
            val blocks = firmware.toList().chunked(1024).map { it.toByteArray() }
            // The checksum is the byte sum modulo 256, kept in range at each step by and 0xFF.
            val sum = firmware.fold(0) { s, b -> (s + (b.toInt() and 0xFF)) and 0xFF }
            host.send(100, 0x33, byteArrayOf(3, 0, blocks.size.toByte(), 0, 0, 0, 0, 0, sum.toByte()))
            Thread.sleep(300) // block 0 has no reply; the unit handles frames on a pool
            var last: ByteArray? = null
            blocks.forEachIndexed { i, b ->
                last = ask(100, 0x33, byteArrayOf(3, 0, blocks.size.toByte(), 0, (i + 1).toByte()) + b).data
                // Block frames carry 3, 0, count, 0, a 1-based index and then the data; reply byte
                // 5 is 0 for each accepted block.
                assertEquals("block ${i + 1} round $round", 0, last!![5].toInt())
            }
            assertEquals("checksum round $round", 0, last!![6].toInt())
            // The assembled file is written to external cache as updataFile.zip and must match
            // byte for byte.
            assertArrayEquals(firmware, File(app.externalCacheDir, "updataFile.zip").readBytes())
        }
    }
}
