package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.MyApp
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Sleep/wake 0x0C96: the MCU puts the device to sleep (answered), orders outside the sleep list
 * then go unanswered, and after the wake order they are answered again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class McuSleepWakeTest {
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
    fun timeQueryIsHeldBackWhileAsleep() {
        mcu.sendOrder("ttyHS0", 0x0C96, byteArrayOf(0, 1))
        val slept = mcu.awaitOrder(0x0C96, 15000)
        assertNotNull("sleep not answered", slept)
        assertEquals(listOf(0, 1, 1), slept!!.data.map { it.toInt() })

        mcu.sendOrder("ttyHS0", 0x0C48, byteArrayOf(1))
        assertNull("answered while asleep", mcu.awaitOrder(0x0C48, 3000))

        mcu.sendOrder("ttyHS0", 0x0C96, byteArrayOf(1, 0))
        val woke = mcu.awaitOrder(0x0C96, 15000)
        assertNotNull("wake not answered", woke)
        assertEquals(listOf(1, 0, 1), woke!!.data.map { it.toInt() })
        mcu.sendOrder("ttyHS0", 0x0C48, byteArrayOf(1))
        assertNotNull("not answered after wake", mcu.awaitOrder(0x0C48, 15000))
    }
}
