package com.bellebex.mei_utils.command.mcu

import android.os.Process
import android.os.storage.StorageManager
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.core.BaseCommunication
import com.bellebex.mei_utils.core.CommunicationWithMcu
import com.bellebex.mei_utils.core.DeviceLink
import com.bellebex.mei_utils.core.UploadUtil
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.EEP2ID
import com.bratara.eep2idhelper.GpsBeanFromMCU
import com.standin.mcu.McuStandIn
import java.io.File
import java.nio.ByteBuffer
import java.util.Calendar
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.StorageVolumeBuilder

/**
 * The device's MCU jobs against the MCU stand-in (McuPorts). Robolectric starts each test's device
 * before @Before, so the stand-in a test talks to is made when the previous test ends: after each
 * test the device's ports are closed and a stand-in on fresh ptys replaces the used one, so no
 * order queued or byte left in a pty by one test's device reaches the next.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class McuJobsTest {
    companion object {
        private lateinit var ports: McuPorts
        val mcu get() = ports.mcu
        val led get() = File(ports.dir, "leds/gsm-light/brightness")

        private fun newPorts() = McuPorts().also {
            File(it.dir, "leds/gsm-light").mkdirs()
            File(it.dir, "leds/gsm-light/brightness").writeText("0")
            it.set("mei_utils.leds.dir", File(it.dir, "leds").path)
        }

        @BeforeClass @JvmStatic
        fun startMcu() {
            ports = newPorts()
        }

        @AfterClass @JvmStatic
        fun stopMcu() = ports.close()
    }

    @After
    fun renewMcu() {
        DeviceLink.closeDevice()
        ports.close()
        ports = newPorts()
    }

    /** The order link on ttyHS0: an MCU order is checked, dispatched by its code and answered. */
    @Test
    fun timeQueryIsAnsweredWithTheDeviceClock() {
        mcu.sendOrder("ttyHS0", 0x0C48, byteArrayOf(1))

        val reply = mcu.awaitOrder(0x0C48, 15000)
        assertNotNull("no 0x0C48 reply", reply)
        val now = Calendar.getInstance()
        val d = reply!!.data
        assertEquals("ttyHS0", reply.port)
        assertEquals(listOf(1, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)),
            listOf(d[0].toInt(), d[1].toInt(), d[2].toInt(), d[3].toInt()))
        assertEquals(7, d.size)
    }

    /** Reads joined and split on CommunicationWithMcu.getDatafromMCU: each order in them is answered. */
    @Test
    fun ordersJoinedAndSplitAcrossReadsAreEachAnswered() {
        val second = McuStandIn.orderFrame(0x0C48, byteArrayOf(2))
        val read1 = McuStandIn.orderFrame(0x0C48, byteArrayOf(1)) + second.copyOf(4)
        val read2 = second.copyOfRange(4, second.size)
        val communication = MyApp.communication as CommunicationWithMcu
        communication.getDatafromMCU(read1, read1.size)
        communication.getDatafromMCU(read2, read2.size)

        assertNotNull("first order not answered", mcu.awaitOrder(0x0C48, 15000))
        assertNotNull("second order not answered", mcu.awaitOrder(0x0C48, 15000))
    }

    /**
     * Alarm report 0x0C95: the device's turn-on alarm (0xCC) goes through the alarm queue to the MCU
     * and leaves the pending list once the MCU acknowledges it.
     */
    @Test
    fun turnOnAlarmIsReportedAndAcknowledged() {
        val alarm = mcu.awaitOrder(0x0C95, 15000)
        assertNotNull("no 0x0C95 alarm", alarm)
        val d = alarm!!.data
        assertEquals(listOf(0x00, 0xCC, 0x00, 0x00, 0xFF, 0xFF, 0x00), d.take(7).map { it.toInt() and 0xFF })
        assertEquals(7 + 12, d.size)

        val order = MyApp.communication!!.myCommand.mcuOrderCommunication!!.mcuAgreementOrder
        val end = System.currentTimeMillis() + 5000
        while (!order.AlarmDataList.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue("alarm still pending after the ack", order.AlarmDataList.isEmpty())
    }

    /**
     * Firmware send to the MCU: once the MCU allows the upgrade, the file goes over in chunks, its
     * checksum is confirmed, the upgrade is started and the MCU's result is acknowledged.
     */
    @Test
    fun firmwareReachesTheMcuWholeAndTheResultIsAcknowledged() {
        val image = ByteArray(2500) { (it * 7 + 3).toByte() }
        val file = File(ports.dir, "mcu_v2.bin")
        file.writeBytes(image)
        val command = MyApp.communication!!.myCommand
        val sp = command.updataSP
        sp.putString(sp.FILE_PATH, ports.dir.path)
        sp.putString(sp.FILE_MCU_NAME, file.name)
        sp.putBoolean(sp.IS_UP_ANDROID, false)

        command.mcuOrderCommunication!!.mcuAgreementOrder.checkallowUpdataMcu("MCU_V2", image.size.toLong())

        val ack = mcu.awaitOrder(0x0C39, 30000)
        assertNotNull("upgrade result not acknowledged", ack)
        assertEquals(1, ack!!.data[0].toInt())
        assertArrayEquals(image, mcu.firmware)
    }

    /** GPS log export 0x0C56: a log record of the MCU is written to the day's CSV on the SD card. */
    @Test
    fun logRecordIsExportedToCsv() {
        val sd = File(ports.dir, "sdcard").apply { mkdirs() }
        val storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager::class.java)
        shadowOf(storage).addStorageVolume(
            StorageVolumeBuilder("sd", sd, "SD", Process.myUserHandle(), "mounted").setIsRemovable(true).build())
        val imei = Parameter.IMEI
        Parameter.IMEI = "864281041086100"
        try {
            // seconds since 2000, latitude/longitude in millionths, speed, heading, altitude,
            // distance, event, out/in state, battery, drive time, driver id length; 64 bytes
            val record = ByteBuffer.allocate(64)
                .putInt((System.currentTimeMillis() / 1000 - 946656000L).toInt())
                .putInt(22543210).putInt(114057880).putShort(60).putShort(90).putShort(12)
                .putInt(1000).putShort(0x23).put(0).put(0).put(80).putShort(30).put(0).array()

            Thread.sleep(1000) // the device writes at most one CSV flush a second
            mcu.sendOrder("ttyHS0", 0x0C56, record)

            val reply = mcu.awaitOrder(0x0C56, 15000)
            assertNotNull("no 0x0C56 reply", reply)
            assertEquals(1, reply!!.data[0].toInt())
            val csv = File(sd, "GPSLog").listFiles()!!.single()
            assertTrue(csv.name.startsWith("864281041086100_"))
            assertTrue(csv.readText(), csv.readText().contains("22.543210,114.057880"))
        } finally {
            Parameter.IMEI = imei
        }
    }

    /** The GPS port ttyHS1: a position report of the MCU reaches the communication's listener. */
    @Test
    fun positionReportReachesTheListener() {
        val saved = LinkedBlockingQueue<ByteArray>()
        MyApp.communication!!.eventListener = object : BaseCommunication.EventListener {
            override fun onEvent(eventId: Int, eventIdExt: Int, message: String, data: ByteArray?) {}
            override fun onSaveGps(data: ByteArray) { saved.add(data) }
            override fun onSaveEvent(bean: GpsBeanFromMCU) {}
        }
        val cce = McuStandIn.cce(0x23, 0, 22.5, 114.05, 60)

        mcu.sendOrder("ttyHS1", 0x0C20, cce)

        assertArrayEquals(cce, saved.poll(15, TimeUnit.SECONDS))
        val end = System.currentTimeMillis() + 5000
        while (MyApp.LatLngString != "22.5,114.05" && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals("22.5,114.05", MyApp.LatLngString)
        assertEquals(60f, MyApp.gpsSpeed)
    }

    /** LED control 0x0C49: the MCU's on-time and brightness light the GSM LED for that share. */
    @Test
    fun halfBrightnessLightsTheLedForHalfTheOnTime() {
        MyApp.ledUtil.shutdownAll() // the status-LED blinker drives the same GSM LED
        // GSM LED, brightness 50 %, on-time 40 x 10 ms, one cycle
        mcu.sendOrder("ttyHS0", 0x0C49, byteArrayOf(0, 50, 0, 0, 0, 40, 0, 0, 0, 0))

        val reply = mcu.awaitOrder(0x0C49, 15000)
        assertNotNull("no 0x0C49 reply", reply)
        assertEquals(1, reply!!.data[0].toInt())
        var litAt = 0L
        var offAt = 0L
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end && offAt == 0L) {
            val on = led.readText() == "1"
            if (on && litAt == 0L) litAt = System.currentTimeMillis()
            if (!on && litAt != 0L) offAt = System.currentTimeMillis()
            Thread.sleep(5)
        }
        assertTrue("LED never lit", litAt != 0L)
        assertTrue("lit ${offAt - litAt} ms", offAt - litAt in 120..400)
    }

    /** LED control 0x0C49: a record of a type no LED has (9) is refused. */
    @Test
    fun ledRecordOfAnUnknownTypeIsRefused() {
        mcu.sendOrder("ttyHS0", 0x0C49, byteArrayOf(9, 100, 0, 0, 0, 40, 0, 0, 0, 0))

        val reply = mcu.awaitOrder(0x0C49, 15000)
        assertNotNull("no 0x0C49 reply", reply)
        assertEquals(0, reply!!.data[0].toInt())
    }

    /**
     * The MM parameter sync: a new app version reported by the MCU (0x2007) makes the device read
     * the MCU's whole parameter table into the database, then clear the MCU's change list. The
     * sync's end lets the next 2007 poll read a later change, the FTP settings read enable the
     * uploads, and the firmware versions read (EEP 0x6111) answer the version query 0x0C53.
     */
    @Test
    fun versionChangeSyncsAllParametersIntoTheDatabase() {
        val name = "TRUCK-07".toByteArray()
        val version = "2.0.1".toByteArray()
        mcu.params[EEP2ID.EEP2_SYS_DEVICE_NAME.value] = name
        mcu.change(EEP2ID.EEP2_SYS_APP_VER.value, version)

        val firmware = ByteArray(320).also { "uboot-1".toByteArray().copyInto(it); "app-3.2".toByteArray().copyInto(it, 192) }
        mcu.params[EEP2ID.EEP2_SYSTEM_HISI_FW_VERSION.value] = firmware
        mcu.params[EEP2ID.EEP2_SYSTEM_FTP_SET.value] = ByteArray(466).also { it[0] = 1; "127.0.0.1".toByteArray().copyInto(it, 1) }
        val mm = MyApp.communication!!.myCommand.mcuOrderCommunication!!.mcuAgreementMM

        val db = EEP2DBHelper.getEep2DBHelper()
        // polls 2007 as the device does on each position report, until the change is stored
        val synced = { id: Int, value: ByteArray ->
            val end = System.currentTimeMillis() + 30000
            while (System.currentTimeMillis() < end && !(db.getBytesFrom(id) contentEquals value && mcu.changed.isEmpty())) {
                mm.send2007()
                Thread.sleep(500)
            }
            assertArrayEquals(value, db.getBytesFrom(id))
        }
        synced(EEP2ID.EEP2_SYS_DEVICE_NAME.value, name)
        assertArrayEquals(version, db.getBytesFrom(EEP2ID.EEP2_SYS_APP_VER.value))
        assertEquals("SN0001", Parameter.SNNumber)
        assertTrue("MCU change list not cleared", mcu.changed.isEmpty())
        val end = System.currentTimeMillis() + 5000
        while (!UploadUtil.instance.enableUpload && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue("uploads not enabled by the FTP settings", UploadUtil.instance.enableUpload)

        val renamed = "TRUCK-08".toByteArray()
        mcu.change(EEP2ID.EEP2_SYS_DEVICE_NAME.value, renamed)
        synced(EEP2ID.EEP2_SYS_DEVICE_NAME.value, renamed)

        mcu.sendOrder("ttyHS0", 0x0C53, byteArrayOf(0))
        assertArrayEquals(firmware, mcu.awaitOrder(0x0C53, 15000)!!.data)
    }

}
