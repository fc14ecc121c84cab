package com.bellebex.mei_utils.command.mcu

import com.bellebex.mei_utils.SerialTool
import com.standin.mcu.McuStandIn
import java.io.File
import java.nio.file.Files

/**
 * For one test class: the MCU stand-in on fresh ptys for ttyHS0/ttyHS1, with the device's serial
 * setting pointed at them; close() stops it and gives the setting back its earlier value.
 */
internal class McuPorts {
    val dir: File = Files.createTempDirectory("mcu").toFile()
    val mcu = McuStandIn(dir, "ttyHS0", "ttyHS1")
    private val settings = HashMap<String, String?>()

    init {
        set(SerialTool.SERIAL_DIR, dir.path)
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
