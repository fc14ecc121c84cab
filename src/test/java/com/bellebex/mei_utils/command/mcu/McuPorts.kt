package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.MyApp
import com.bellebex.mei_utils.SerialTool
import com.standin.mcu.McuStandIn
import java.io.File
import java.nio.file.Files

/**
 * The MCU stand-in on fresh ptys for the given ports (ttyHS0/ttyHS1 unless named), with the
 * device's serial setting pointed at them and the start set to the MCU mode; close() stops it and gives the settings back their
 * earlier values.
 */
internal class McuPorts(vararg ports: String = arrayOf("ttyHS0", "ttyHS1")) {
    val dir: File = Files.createTempDirectory("mcu").toFile()
    val mcu = McuStandIn(dir, *ports)
    private val settings = HashMap<String, String?>()

    init {
        set(SerialTool.SERIAL_DIR, dir.path)
        set(MyApp.SUPPORT_MCU, "true") // the device starts with its MCU
    }

    fun set(key: String, value: String) {
        if (!settings.containsKey(key)) settings[key] = System.getProperty(key)
        System.setProperty(key, value)
    }

    fun close() {
        mcu.close()
        for ((k, v) in settings) if (v == null) System.clearProperty(k) else System.setProperty(k, v)
    }
}
