/*
 * Finds recording files on the storage card whose names carry channel, start, end and alarm-code
 * fields. getVideos merges hits from the "video" and "EventVideo" folders, and getHasVideoDate
 * reduces hits to days of the month. Both go through getFileList. It keeps subdirectories whose
 * names contain an hour key from the range, then filters the files inside by name fields and time
 * overlap.
 */
package com.bellebex.mei_utils

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FilenameFilter
import java.text.SimpleDateFormat
import java.util.Date

/**
 * sd 卡录像文件获取
 */
class VideoFileSearchUtilPlus(context: Context) {
    var context: Context = context
    private val TAG: String = "VideoFileSearchUtil"

    private val FOLDERNAME_VIDEO = "video"
    private val FOLDERNAME_EVENT = "EventVideo"
    private val ALISA = ""

    private val simpleDateFormatFull: SimpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
    private val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMddHH")


    /**
     * 获取录像列表
     */
    fun getVideos(
        channel: Int, start: Date, end: Date,
        alarmCodes: HashSet<Int>, isOneFile: Boolean = false
    ): List<File> {
        val normalFileList = getNormalFileList(channel, start, end, isOneFile)
        val alarmFileList = getAlarmFileList(channel, start, end, alarmCodes, isOneFile)
        // Normal-folder results come first, followed by alarm-folder results.
        return normalFileList + alarmFileList
    }

    /**
     * 用于获取普通录像
     */
    private fun getNormalFileList(
        channel: Int, start: Date, end: Date,
        isOneFile: Boolean = false
    ): List<File> {
        return getFileList(channel, start, end, ALISA, FOLDERNAME_VIDEO, null, isOneFile)
    }


    /**
     * 用于获取报警视频
     */
    private fun getAlarmFileList(
        channel: Int, start: Date, end: Date,
        alarmCodes: HashSet<Int>, isOneFile: Boolean = false
    ): List<File> {
        return getFileList(channel, start, end, "", FOLDERNAME_EVENT, alarmCodes, isOneFile)
    }


    /**
     * 获取所有有录像的天
     * @return  录像文件最后修改时间在当月中的日期
     */
    fun getHasVideoDate(start: Date, end: Date, type: Int): IntArray {
        // Channel -1 and an empty code set turn off both filters; type 1 reads the alarm folder,
        // and any other value reads the normal one.
        val files: List<File> =
            if (type == 1) getAlarmFileList(-1, start, end, HashSet(), false) else getNormalFileList(
                -1,
                start,
                end,
                false
            )
        val getFileLastUpdateDayInMonth = HashSet<Int>()
        for (i in files) {
            // Date.date is the day of the month, so files from different months on the same day
            // collapse into one entry.
            getFileLastUpdateDayInMonth.add(Date(i.lastModified()).date)
        }

        val result = getFileLastUpdateDayInMonth.toIntArray()
        return result
    }


    /**
     * 在存储卡的指定目录下查找时间范围内的录像文件
     */
    private fun getFileList(
        channel: Int, start: Date, end: Date,
        alisa: String, folderName: String,
        alarmCodes: HashSet<Int>? = null, isOneFile: Boolean = false
    ): List<File> {
        var fileList: List<File> = emptyList()
        // An inverted range is only logged; the hour loop below then never runs, and the result is
        // empty.
        if (start.time > end.time) {
            Log.e(TAG, "开始时间大于结束时间")
        }
        // Keys are yyyyMMddHH numbers, and the loop below steps through every integer between
        // them, including values that are not real hours.
        val startDate_ = simpleDateFormat.format(start).toInt()
        val endDate_ = simpleDateFormat.format(end).toInt()

        var mountPath = FileUtils2.getStoragePath(context, true)

        if (mountPath == null) {
            mountPath = FileUtils2.getStoragePath(context, false)
        }
        val path = mountPath + File.separator + folderName
        val rootFile = File(path)
        // listFiles returns null when the folder is missing or unreadable, which ends the search
        // with an empty list.
        val files = rootFile.listFiles(FilenameFilter { dir, name ->
            name.indexOf(alisa) >= 0
        })

        val filePosition: HashSet<Int> = HashSet()
        var i = -1
        if (files == null) {
            return fileList
        }
        for (file in files) {
            // 记录文件在 files 中的下标
            i++
            if (file.isDirectory) {
                val name = file.name
                for (k in startDate_..endDate_) {
                    if (name.indexOf(k.toString()) >= 0) {
                        filePosition.add(i)
                        break
                    }
                }
            }
        }

        if (filePosition.size > 0) {
            for (j in filePosition) {
                val csvFiles = files[j].listFiles(FilenameFilter { dir, name ->
                    val lowerCaseName = name.lowercase()
                    if (lowerCaseName.indexOf("avmsg") < 0) {
                        return@FilenameFilter false
                    }
                    val splitFile: Array<String> = name.split("_").toTypedArray()
                    // Names need at least five underscore-separated parts: the channel tag, the
                    // start stamp, the end stamp, the alarm code and more.
                    if (splitFile.size <= 4) {
                        return@FilenameFilter false
                    }
                    val channelName = splitFile[0]
                    // A non-numeric fourth part throws NumberFormatException here, outside the try
                    // below.
                    val alarmCode = Integer.valueOf(splitFile[3])

                    // A null or empty code set accepts any alarm code.
                    if (alarmCodes != null && alarmCodes.size > 0 && !alarmCodes.contains(alarmCode)) {
                        return@FilenameFilter false
                    }
                    // A channel of 0 or below accepts every channel; otherwise the first part must
                    // equal "CH" plus the number.
                    if (channel > 0) {
                        if (channelName != "CH${channel}") {
                            return@FilenameFilter false
                        }
                    }
                    try {
                        // 时间格式化
                        val date11 = simpleDateFormatFull.parse(splitFile[1]) //开始时间 年月日时分秒格式化
                        val date22 = simpleDateFormatFull.parse(splitFile[2]) //结束时间 年月日时分秒格式化

                        val a1 = simpleDateFormatFull.format(start) //开始时间 年月日时分秒格式化
                        val a2 = simpleDateFormatFull.format(end) //结束时间 年月日时分秒格式化
                        val b1 = simpleDateFormatFull.format(date11)
                        val b2 = simpleDateFormatFull.format(date22)

                        // Single-file mode keeps a file when both stamps equal the requested ones,
                        // or when the end stamp matches and the request starts at or after the
                        // file's start.
                        if (isOneFile) {
                            return@FilenameFilter (a1 == splitFile[1]) && (a2 == splitFile[2]) || (a2 == splitFile[2] && start.time >= date11.time)
                        }
                        // Otherwise any file whose interval overlaps the request is kept, ends
                        // included: a 10:00–11:00 request keeps a file spanning 10:50–11:10 and
                        // one ending at exactly 10:00.
                        return@FilenameFilter start.time <= date22.time && date11.time <= end.time
                    } catch (ex: Exception) {
                        Log.e(TAG, "转换时间出错了")
                    }
                    return@FilenameFilter false
                })
                fileList = fileList + csvFiles
            }
        } else {
            Log.d(TAG, "时间不合法")
        }
        return fileList
    }
}
