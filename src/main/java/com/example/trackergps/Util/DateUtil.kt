/*
 * Converts between Date values and strings in several fixed layouts, and can set the device clock
 * and time zone. Most of the "local" formatters shift the instant forward by the default zone's
 * raw offset with ToLocalTime and then format at zero offset, so the printed digits are the local
 * wall-clock time without daylight saving. The parsers use the device's default zone instead.
 * setTimeZone rounds a minute offset to a whole-hour Etc/GMT zone and hands it to AlarmManager; if
 * that throws, it retries with the first zone ID that has exactly that raw offset. A shared
 * instance is available through the companion object.
 */
package com.example.trackergps.Util

import android.app.AlarmManager
import android.content.Context
import android.os.SystemClock
import android.util.Log
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.LazyThreadSafetyMode

class DateUtil {
    //返回一个date
    fun String2Date(str: String): Date {
        // Parses in the device's default time zone, unlike DateToString, which formats at zero
        // offset. A string that does not match throws ParseException.
        var sdf = SimpleDateFormat("yyMMddHHmmss")
        var date: Date
        date = sdf.parse(str)

        return date
    }

    fun DateToString(date: Date): String {
        var dateString: String

        var df = SimpleDateFormat("yyMMddHHmmss")
        // An ID that TimeZone cannot resolve yields GMT, so either way this formatter prints
        // fields at zero offset.
        df.timeZone = TimeZone.getTimeZone("GMT00:00")
        dateString = df.format(date)
        return dateString
    }

    //输出本地时间字符串
    fun DateToString22(date: Date): String {
        var dateString: String


        var df = SimpleDateFormat("yyMMddHHmmss")
        df.timeZone = TimeZone.getTimeZone("GMT00:00")
        // Example: 12:00:00 UTC with a +8 h default zone becomes 20:00:00 UTC, which prints as the
        // time part "200000", the local wall-clock time.
        var loacltime = ToLocalTime(date)
        dateString = df.format(loacltime)
        return dateString
    }

    @Throws(ParseException::class)
    fun StringToDate22(dateString: String): Date {
        var time: Date
        var df = SimpleDateFormat("yyMMddHHmmss")
        time = df.parse(dateString)
        return time
    }

    //输出本地时间字符串
    fun DateToString33(date: Date): String {
        var dateString: String


        var df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        df.timeZone = TimeZone.getTimeZone("GMT00:00")
        // The same shift-then-format-at-GMT approach as DateToString22, only with a dashed,
        // human-readable layout.
        var loacltime = ToLocalTime(date)
        dateString = df.format(loacltime)
        return dateString
    }

    //输出本地时间字符串
    fun DateToString11(date: Date): String {
        var dateString: String


        var df = SimpleDateFormat("yyyyMMddHHmmss")
        df.timeZone = TimeZone.getTimeZone("GMT00:00")
        var loacltime = ToLocalTime(date)
        dateString = df.format(loacltime)
        return dateString
    }

    //输出本地时间字符串
    fun DateToString44(date: Date): String {
        var dateString: String


        // Keeps only the local date part, as six digits with a two-digit year.
        var df = SimpleDateFormat("yyMMdd")
        df.timeZone = TimeZone.getTimeZone("GMT00:00")
        var loacltime = ToLocalTime(date)
        dateString = df.format(loacltime)
        return dateString
    }

    //输出本地时间字符串
    fun DateToStringYMD(date: Date): String {
        var dateString: String


        var df = SimpleDateFormat("yyyyMMdd")
        df.timeZone = TimeZone.getTimeZone("GMT00:00")
        var loacltime = ToLocalTime(date)
        dateString = df.format(loacltime)
        return dateString
    }

    //输出本地时间字符串
    fun DateToStringYMDH(date: Date): String {
        var dateString: String


        var df = SimpleDateFormat("yyyyMMddHH")
        df.timeZone = TimeZone.getTimeZone("GMT00:00")
        var loacltime = ToLocalTime(date)
        dateString = df.format(loacltime)
        return dateString
    }

    //gmt时间转换为当地时间
    fun ToLocalTime(gmtTime: Date): Date {
        //这里缺少判断夏令时的逻辑
        return Date(gmtTime.getTime() + TimeZone.getDefault().rawOffset)
    }

    //当地时间转换为gmt时间
    fun ToLocalTimeO(gmtTime: Date): Date {
        //这里缺少判断夏令时的逻辑
        return Date(gmtTime.getTime() - TimeZone.getDefault().rawOffset)
    }

    //根据时间戳 获得星期几
    fun getWeekOfDate(dt: Date?): Int {
        var w = 0
        var cal = Calendar.getInstance()
        cal.setTime(dt)
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the result runs from 0 for Sunday
        // to 6 for Saturday.
        w = cal.get(Calendar.DAY_OF_WEEK) - 1
        if (w < 0)
            w = 0

        return w
    }


    //输出格林尼治时间
    fun DateToStringSimple(date: Date): String {
        var dateString: String
        var df = SimpleDateFormat("yyyy-MM-dd")
        // No ToLocalTime shift here, so near midnight the UTC date can differ from the local date.
        df.timeZone = TimeZone.getTimeZone("GMT00:00")
        dateString = df.format(date)
        return dateString
    }


    fun DateToStringSMS(date: Date): String {
        var dateString: String
        // No zone is set, so this prints in the device's default zone.
        var df = SimpleDateFormat("yyMMdd HH:mm")
        dateString = df.format(date)
        return dateString
    }


    // String类型 转换为Date类型
    @Throws(ParseException::class)
    fun StringToDate(strDate: String): Date {
        var sdf = SimpleDateFormat("yyyy-MM-dd")
        val ret = sdf.parse(strDate)
        return ret

    }


    val now: Date
        get() = Date(System.currentTimeMillis())

    val yesterday: Date
        get() {
            var date = now
            // `now` builds a new Date on each read, so this changes no shared value. Date
            // normalizes day 0, so the first of a month rolls back to the last day of the month
            // before.
            date.setDate(date.getDate() - 1)
            return date
        }

    fun getNowFrom(): Date {
        var date = Date(System.currentTimeMillis())
        // Uses the default zone. Milliseconds are left as they were, so the start of the day is
        // exact only to the second.
        date.setHours(0)
        date.setMinutes(0)
        date.setSeconds(0)
        return date
    }

    fun getNowTo(): Date {
        var date = Date(System.currentTimeMillis())
        // Like getNowFrom, the current milliseconds carry over, so the result is 23:59:59 plus
        // that fraction of a second.
        date.setHours(23)
        date.setSeconds(59)
        date.setMinutes(59)
        return date
    }

    fun setSystemDate(datetime: String): Boolean {
        try {
            if (false) {
                throw IOException()
            } else {
                // Expects eight date digits, a dot, then six time digits, read in the default
                // zone.
                var sdf = SimpleDateFormat("yyyyMMdd.HHmmss")
                val tm = sdf.parse(datetime)
                SystemClock.setCurrentTimeMillis(tm.getTime())
                return true
            }
        } catch (e: IOException) {
            Log.e("DateUtil", e.message ?: "")
        }

        return false
    }

    fun setTimeZone(context: Context, min: Int): Boolean {
        // Accepts offsets from UTC−12:00 (−720) to UTC+14:00 (+840); anything outside returns
        // false without touching the zone.
        if (min <= 840 && min >= -720) {
            var id = ""
            var hor = 8
            if (min <= -30) {//差时为负
                // Each step is one hour with its boundary on the half hour; for example −300 fails
                // every test down to −270, giving hor 5.
                if (min < -690) {
                    hor = 12
                } else if (min < -630) {
                    hor = 11
                } else if (min < -630) {
                    hor = 11
                } else if (min < -570) {
                    hor = 10
                } else if (min < -510) {
                    hor = 9
                } else if (min < -450) {
                    hor = 8
                } else if (min < -390) {
                    hor = 7
                } else if (min < -330) {
                    hor = 6
                } else if (min < -270) {
                    hor = 5
                } else if (min < -210) {
                    hor = 4
                } else if (min < -150) {
                    hor = 3
                } else if (min < -90) {
                    hor = 2
                } else {
                    hor = 1
                }
                // Etc/GMT IDs invert the sign, so "Etc/GMT+5" means UTC−5; that is why negative
                // offsets use "+" here and positive ones use "-".
                id = "Etc/GMT+" + hor

            } else if (min < 30) {
                // Offsets strictly between −30 and +30 minutes map to zero offset.
                id = "Etc/GMT"

            } else {//差时为正
                // Half hours round up in magnitude; for example +330 (UTC+5:30) fails the test for
                // 330, passes the test for 390, and becomes hor 6, that is "Etc/GMT-6".
                if (min < 90) {
                    hor = 1
                } else if (min < 150) {
                    hor = 2
                } else if (min < 210) {
                    hor = 3
                } else if (min < 270) {
                    hor = 4
                } else if (min < 330) {
                    hor = 5
                } else if (min < 390) {
                    hor = 6
                } else if (min < 450) {
                    hor = 7
                } else if (min < 510) {
                    hor = 8
                } else if (min < 570) {
                    hor = 9
                } else if (min < 630) {
                    hor = 10
                } else if (min < 690) {
                    hor = 11
                } else if (min < 750) {
                    hor = 12
                } else if (min < 810) {
                    hor = 13
                } else {
                    hor = 14
                }
                id = "Etc/GMT-" + hor
            }


            var mAlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            try {
                Log.e("kkkkl_mcu_GPS_send", "TimeZone ：id:" + id)
                mAlarmManager.setTimeZone(id)
                return true
            } catch (e: RuntimeException) {
                Log.e("kkkkl_mcu_GPS_send", "TimeZone:" + e.message)
                // The fallback uses the exact offset in milliseconds, for example 480 →
                // 28,800,000, so zones with half-hour offsets can match here.
                val mRawOffset = min * 60 * 1000
                val ids = TimeZone.getAvailableIDs(mRawOffset)
                Log.e("kkkkl_mcu_GPS_send", " TimeZone mRawOffset: " + mRawOffset)
                for (i in ids.indices) {
                    Log.e("kkkkl_mcu_GPS_send", " TimeZone:" + ids[i])
                }
                if (ids.size > 0) {
                    // Takes the first ID that has this raw offset; the choice depends on the order
                    // of TimeZone's list.
                    id = ids[0]
                } else {
                    id = ""
                }
                if (id != "") {

                    try {
                        Log.e("kkkkl_mcu_GPS_send", "TimeZone2 ：id:" + id)
                        mAlarmManager.setTimeZone(id)
                        Log.e("kkkkl_mcu_GPS_send", "TimeZone2 设置后时区：" + TimeZone.getDefault())
                        return true
                    } catch (e: RuntimeException) {
                        Log.e("kkkkl_mcu_GPS_send", "TimeZone2:" + e.message)
                    }

                }
            }

            return false
        }


        return false
    }

    companion object {

        /**
         * Built once, on first access, under a lock, so every caller gets the same object.
         */
        val instance: DateUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DateUtil()
        }
    }
}
