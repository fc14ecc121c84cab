package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.MyApp
import java.util.Calendar
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The order link on ttyHS0: an MCU order is checked, dispatched by its code and answered. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class McuOrderLinkTest {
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
}
