package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.Data.Parameter
import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.core.DeviceLink
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The MCU order-link jobs key input (0x0C52), version (0x0C53) and MyApp's self-check error state
 * (0x0CB0), against the MCU stand-in. After each test the device's ports are closed and a stand-in
 * on fresh ptys replaces the used one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class McuKeyVersionSelfCheckTest {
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

    @After
    fun renewMcu() {
        DeviceLink.closeDevice()
        ports.close()
        ports = McuPorts()
    }

    @Test
    fun keyInputIsAcknowledged() {
        mcu.sendOrder("ttyHS0", 0x0C52, byteArrayOf(3, 1, 0, 0, 0, 0))

        val reply = mcu.awaitOrder(0x0C52, 15000)
        assertNotNull("no 0x0C52 reply", reply)
        assertArrayEquals(byteArrayOf(1), reply!!.data)
    }

    @Test
    fun versionBlockIsAnswered() {
        mcu.sendOrder("ttyHS0", 0x0C53, byteArrayOf(0))

        val reply = mcu.awaitOrder(0x0C53, 15000)
        assertNotNull("no 0x0C53 reply", reply)
        val d = reply!!.data
        // Layout checked here: bytes 0-63 and 128-191 stay zero, and the app version at offset 192
        // starts with DeviceModel followed by "-".
        assertEquals(320, d.size)
        assertArrayEquals(ByteArray(64), d.copyOfRange(0, 64))
        assertArrayEquals(ByteArray(64), d.copyOfRange(128, 192))
        val app = (Parameter.DeviceModel + "-").toByteArray()
        assertArrayEquals(app, d.copyOfRange(192, 192 + app.size))
    }

    @Test
    fun selfCheckReportsItsErrorState() {
        // bit 2 and the 0x000f0000 group missing: errors 0x10 | 0x08
        MyApp.taskValue = 0x00000f03

        // The test sends no order, so the device must send this report unprompted.
        val report = mcu.awaitOrder(0x0CB0, 90000)
        assertNotNull("no 0x0CB0 error state", report)
        assertArrayEquals(byteArrayOf(0x18), report!!.data)

        val order = MyApp.communication!!.myCommand.mcuOrderCommunication!!.mcuAgreementOrder
        val end = System.currentTimeMillis() + 5000
        // Polls because the acknowledgement is handled on the device's own thread.
        while (order.isNeedRepeatErrorState && System.currentTimeMillis() < end) Thread.sleep(50)
        assertFalse("error state still pending after the ack", order.isNeedRepeatErrorState)
    }
}
