/*
 * Finds stored picture evidence records through FtpEvidenceHelper's database and checks each one
 * against the filesystem. getPictures returns the files that still exist for a channel, a time
 * range and a set of alarm codes, deleting the records whose files are gone. getHasPicDate returns
 * the days of the month that have at least one picture still on disk.
 */
package com.bellebex.mei_utils

import android.content.Context

import com.bratara.eep2idhelper.FtpEvidenceBean
import com.bratara.eep2idhelper.FtpEvidenceHelper

import java.io.File
import java.util.Date
import java.util.HashSet

/**
 * 图片查询，只关注文件中的图片，不关注整个平台的数据库
 */
class PicFileSearchUtil(var context: Context) {
    private val TAG = "PicFileSearchUtil"

    fun getPictures(channel: Int, start: Date, end: Date, alarmCodes: HashSet<String>, isOneFile: Boolean = false): List<File> {
        KLogUtil.get().e(TAG, "getPictures")
        val result = ArrayList<File>()
        var list = ArrayList<FtpEvidenceBean>()
        var resultTemp = FtpEvidenceHelper.getFtpdbHelper().selectAllByDateAndAlarm(channel, start, end, alarmCodes, isOneFile)

        // Results keep the order the query returned; each missing file's record is collected for
        // deletion instead.
        resultTemp.forEach {
            val file = File(it.fileName)
            if (file.exists()) {
                result.add(file)
            } else {
                list.add(it)
            }
        }

        // 删除文件已不存在的记录
        if (list.size > 0) {
            // Stale records are removed in one batch, so a repeated query no longer sees them.
            FtpEvidenceHelper.getFtpdbHelper().delete(list)
        }

        return result
    }

    fun getHasPicDate(start: Date, end: Date, type: Int): IntArray {
        val set = HashSet<Int>()
        // type is reduced to a boolean: only the value 1 gives true.
        var resultTemp = FtpEvidenceHelper.getFtpdbHelper().selectByDate(start, end, type == 1)
        resultTemp.forEach {
            // Date.date is the day of the month, 1 to 31, so pictures on the 3rd of two different
            // months both count as 3 and appear only once.
            val date = it.createDate.date
            val path = it.fileName
            // Records with an empty path or a missing file are skipped here but not deleted,
            // unlike in getPictures.
            if (!path.isNullOrEmpty()) {
                if (File(path).exists()) {
                    set.add(date)
                }
            }
        }
        // The array follows HashSet order and is not sorted.
        return set.toIntArray()
    }
}
