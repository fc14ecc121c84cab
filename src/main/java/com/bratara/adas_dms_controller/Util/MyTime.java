/*
 * Reads the current local time into a shared seven-slot array and formats parts of it as text.
 * Each getter refills the array first, so all fields in one result come from the same Calendar
 * read.
 */
package com.bratara.adas_dms_controller.Util;

import java.util.Calendar;

public class MyTime {

    private static int[] time = new int[7];

    //年月日时 分秒 毫秒
    public static int[] times(){
        Calendar calendar = Calendar.getInstance();
        time[3] = calendar.get(Calendar.HOUR_OF_DAY);
        time[4] = calendar.get(Calendar.MINUTE);
        time[5] = calendar.get(Calendar.SECOND);
        time[6] = calendar.get(Calendar.MILLISECOND);
        time[0] = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added to give 1 to 12.
        time[1] = calendar.get(Calendar.MONTH) + 1;
        time[2] = calendar.get(Calendar.DAY_OF_MONTH);
        return time;
    }
    public static String gettime(){
        times();
        return String.format("%02d:%02d", time[3], time[4]);
    }
    public static String gettimes(){
        times();
        return String.format("%02d:%02d:%02d.%03d", time[3], time[4], time[5], time[6]);
    }
    public static String getdate(){
        times();
        return String.format("%04d-%02d-%02d", time[0], time[1], time[2]);
    }



}
