package com.bellebex.mei_utils.command.mcu

import android.os.Process
import android.os.storage.StorageManager
import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.MyApp
import java.io.File
import java.nio.ByteBuffer
import org.junit.AfterClass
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

/** GPS log export 0x0C56: a log record of the MCU is written to the day's CSV on the SD card. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class McuGpsLogCsvTest {
    companion object {
        private lateinit var ports: McuPorts
        val mcu get() = ports.mcu

        @BeforeClass @JvmStatic
        fun startMcu() {
            ports = McuPorts()
        }

        @AfterClass @JvmStatic
        fun stopMcu() = ports.close()
    }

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
}
