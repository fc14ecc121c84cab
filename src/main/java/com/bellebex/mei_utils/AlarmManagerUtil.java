/*
 * Schedules and cancels broadcast alarms through the system AlarmManager. The first two methods
 * target an explicit receiver class, so a cancel only matches an alarm set with the same request
 * code and class. sendRepeatAlarmBroadcast arms one exact wakeup ten seconds out.
 */
package com.bellebex.mei_utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmManagerUtil {
    public static AlarmManager getAlarmManager(Context context){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return am;
    }

    public static void sendAlarmBroadcast(Context context, int requestCode, int type, long tiggerTime, Class cls){
        AlarmManager alarmManager = getAlarmManager(context);
        alarmManager.set(type, tiggerTime,PendingIntent.getBroadcast(context, requestCode, new Intent(context, cls), 0));
    }

    public static void cancelAlarmBroadcast(Context context, int pendingIntent, Class cls){
        AlarmManager alarmManager = getAlarmManager(context);
        alarmManager.cancel(PendingIntent.getBroadcast(context, pendingIntent, new Intent(context, cls), 0));
    }
    //10s後のtime
    public static void sendRepeatAlarmBroadcast(Context context,String action){
        AlarmManager alarm = getAlarmManager(context);

        Intent i = new Intent();
        i.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
        long timeChick = 10*1000;
        // The same action with request code 0 yields an equal PendingIntent, so another call
        // replaces the pending alarm rather than adding one.
        alarm.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + timeChick, pendingIntent);
        KLogUtil.Companion.get().e("nnsbbbf","sendRepeatAlarmBroadcast");
    }
}
