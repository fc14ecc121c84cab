package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.MyApp
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** LED control 0x0C49: the MCU's on-time and brightness light the GSM LED for that share. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class McuLedControlTest {
    companion object {
        private lateinit var ports: McuPorts
        val mcu get() = ports.mcu
        lateinit var led: File

        @BeforeClass @JvmStatic
        fun startMcu() {
            ports = McuPorts()
            led = File(ports.dir, "leds/gsm-light/brightness")
            led.parentFile.mkdirs()
            led.writeText("0")
            ports.set("mei_utils.leds.dir", File(ports.dir, "leds").path)
        }

        @AfterClass @JvmStatic
        fun stopMcu() = ports.close()
    }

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
}
