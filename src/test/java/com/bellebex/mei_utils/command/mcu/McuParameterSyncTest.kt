package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.Data.Parameter
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.EEP2ID
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The MM parameter sync: a new app version reported by the MCU (0x2007) makes the device read
 * the MCU's whole parameter table into the database, then clear the MCU's change list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApp::class, sdk = [35])
class McuParameterSyncTest {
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
    fun versionChangeSyncsAllParametersIntoTheDatabase() {
        val name = "TRUCK-07".toByteArray()
        val version = "2.0.1".toByteArray()
        mcu.params[EEP2ID.EEP2_SYS_DEVICE_NAME.value] = name
        mcu.change(EEP2ID.EEP2_SYS_APP_VER.value, version)

        MyApp.communication!!.myCommand.mcuOrderCommunication!!.mcuAgreementMM.send2007()

        val db = EEP2DBHelper.getEep2DBHelper()
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end &&
            !(db.getBytesFrom(EEP2ID.EEP2_SYS_DEVICE_NAME.value) contentEquals name && mcu.changed.isEmpty())) {
            Thread.sleep(100)
        }
        assertArrayEquals(name, db.getBytesFrom(EEP2ID.EEP2_SYS_DEVICE_NAME.value))
        assertArrayEquals(version, db.getBytesFrom(EEP2ID.EEP2_SYS_APP_VER.value))
        assertEquals("SN0001", Parameter.SNNumber)
        assertTrue("MCU change list not cleared", mcu.changed.isEmpty())
    }
}
