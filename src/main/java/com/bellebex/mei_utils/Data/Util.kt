/*
 * Turns an elapsed time in milliseconds, or a size in bytes, into short readable text.
 */
package com.bellebex.mei_utils.Data

import java.text.DecimalFormat

/**
 * Text forms of an FTP transfer's elapsed time and size (FtpResult).
 */
object Util {

    //耗时 毫秒 -> "1时2分3秒45毫秒"，前面为0的单位省略
    fun getFormatTime(time: Long): String {
        val hour = time / 3600000
        val minute = time % 3600000 / 60000
        val second = time % 60000 / 1000
        val millis = time % 1000
        val sb = StringBuilder()
        if (hour > 0) sb.append(hour).append("时")
        // Once a larger unit is written, each smaller unit follows even when it is zero. For
        // example, 3600045 ms gives 1时0分0秒45毫秒, while 45 ms gives only 45毫秒.
        if (sb.isNotEmpty() || minute > 0) sb.append(minute).append("分")
        if (sb.isNotEmpty() || second > 0) sb.append(second).append("秒")
        sb.append(millis).append("毫秒")
        return sb.toString()
    }

    //文件大小 字节 -> B/KB/MB/GB
    fun getFormatSize(size: Double): String {
        val df = DecimalFormat("0.00")
        return when {
            // Each step divides by a further 1024, so 1536 bytes gives 1.50KB.
            size < 1024 -> df.format(size) + "B"
            size < 1048576 -> df.format(size / 1024) + "KB"
            size < 1073741824 -> df.format(size / 1048576) + "MB"
            else -> df.format(size / 1073741824) + "GB"
        }
    }
}
