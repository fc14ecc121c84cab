package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.MyApp
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Alarm report 0x0C95: the device's turn-on alarm (0xCC) goes through the alarm queue to the MCU
 * and leaves the pending list once the MCU acknowledges it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class McuAlarmReportTest {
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
}
