package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.MyApp
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Firmware send to the MCU: once the MCU allows the upgrade, the file goes over in chunks, its
 * checksum is confirmed, the upgrade is started and the MCU's result is acknowledged.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class McuFirmwareSendTest {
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
}
