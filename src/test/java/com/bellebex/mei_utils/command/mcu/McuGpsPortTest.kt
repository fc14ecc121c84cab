package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.core.BaseCommunication
import com.bratara.eep2idhelper.GpsBeanFromMCU
import com.standin.mcu.McuStandIn
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The GPS port ttyHS1: a position report of the MCU reaches the communication's listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class McuGpsPortTest {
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
}
