/*
 * Looks up evidence-file records through FtpEvidenceHelper's database helper and checks each
 * record's fileName against the file system. getVideos returns the files that exist and deletes
 * the records whose files are gone, in one batch after the scan. getHasVideoDate only skips such
 * records and reports the days of the month that still have a file.
 */
package com.bellebex.mei_utils

import android.content.Context
import com.bratara.eep2idhelper.FtpEvidenceBean
import com.bratara.eep2idhelper.FtpEvidenceHelper
import java.io.File
import java.util.Date
import java.util.HashSet

class VideoFileSearchUtil(var context: Context) {

    private val TAG = "VideoFileSearchUtil"

    /***
     * 根据通道号、时间段和报警码查询录像文件，文件已不存在的记录从数据库删除
     * @param channel 通道号
     * @param start 开始时间
     * @param end 结束时间
     * @param alarmCodes 报警码
     * @param isOneFile
     * @return 存在的录像文件
     */
    fun getVideos(
        channel: Int,
        start: Date,
        end: Date,
        alarmCodes: HashSet<String>,
        isOneFile: Boolean = false
    ): MutableList<File> {
        KLogUtil.get().e(TAG, "getVideos")
        var del = ArrayList<FtpEvidenceBean>()
        // alarmCodes and isOneFile pass straight to the query; the existence check happens
        // afterwards.
        var videoList = FtpEvidenceHelper.getFtpdbHelper().selectAllByDateAndAlarm(channel, start, end,alarmCodes,isOneFile)
        var files = ArrayList<File>()
        for (bean in videoList) {
            val filePath = bean.fileName
            var file = File(filePath)
            if(file.exists()){
                files.add(file)
            }else{
                del.add(bean)
            }
        }
        // Stale records are removed in a single call after the scan, and only when there is at
        // least one.
        if(del.size > 0) FtpEvidenceHelper.getFtpdbHelper().delete(del)
        return files
    }

    /***
     * 获取时间段内有录像的日期
     * @param start 开始时间
     * @param end 结束时间
     * @param type 类型
     * @return 有录像的日期(月中的日)
     */
    fun getHasVideoDate(start: Date, end: Date, type: Int): IntArray {
        var set = HashSet<Int>()
        var vidoeList = FtpEvidenceHelper.getFtpdbHelper().selectByDate(start, end, type == 1)
        for (bean in vidoeList) {
            var date = bean.createDate
            // Date.getDate gives the day of month 1–31 in the default time zone, so the 3rd of two
            // different months both give 3 and the set keeps one; the array order follows the
            // HashSet, not the calendar.
            var day = date.date
            // 文件名不能为空且文件需存在
            if (bean.fileName.isNullOrEmpty() || !File(bean.fileName).exists())
                continue
            set.add(day)
        }
        return set.toIntArray()
    }
}
