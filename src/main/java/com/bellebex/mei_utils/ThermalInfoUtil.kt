/*
 * Reads the temperature of each thermal zone under /sys/class/thermal, as one text line per zone
 * or as the highest value in degrees Celsius. Zones come sorted by name as plain text.
 */
package com.bellebex.mei_utils

import java.io.File

/**
 * 读取 /sys/class/thermal 下各温区的温度(毫摄氏度)
 */
object ThermalInfoUtil {
    private const val THERMAL_DIR = "/sys/class/thermal"

    private fun zones(): List<File> =
        File(THERMAL_DIR).listFiles { f -> f.name.startsWith("thermal_zone") }?.sortedBy { it.name } ?: emptyList()

    private fun read(f: File): String? = try {
        f.readText().trim()
    } catch (e: Exception) {
        null
    }

    /**
     * 每个温区一行: "thermal_zone0 cpu 45.0"
     */
    fun getThermalInfo(): List<String> {
        val lines = ArrayList<String>()
        for (zone in zones()) {
            // A zone whose temp file is unreadable or not a number is skipped. A reading of 45000
            // is printed as 45.0.
            val temp = read(File(zone, "temp"))?.toFloatOrNull() ?: continue
            lines.add(zone.name + " " + (read(File(zone, "type")) ?: "") + " " + temp / 1000f)
        }
        return lines
    }

    /**
     * 最高温区的温度(摄氏度), 没有温区时为 0
     */
    fun getTopCpuTemperature(): Float {
        // Because the search starts at 0, readings at or below zero also return 0.
        var top = 0f
        for (zone in zones()) {
            val temp = (read(File(zone, "temp"))?.toFloatOrNull() ?: continue) / 1000f
            if (temp > top) top = temp
        }
        return top
    }
}
