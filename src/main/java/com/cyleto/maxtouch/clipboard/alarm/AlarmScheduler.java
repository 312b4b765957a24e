/*
 * Schedules reminder alarms that open an activity carrying a clipboard item's text and time as
 * extras. A single shared instance holds the last built PendingIntent, so prepareIntent must run
 * before scheduleAlarm, which reads it, and both return this for chaining. cancelAlarm rebuilds a
 * matching PendingIntent to cancel an alarm.
 */
package com.cyleto.maxtouch.clipboard.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norlerex.bigbang.clipboard.bean.ClipBean;

import java.util.Calendar;
import java.util.Date;

public final class AlarmScheduler {
    private static AlarmScheduler instance;
    public final AlarmManager alarmManager;
    public PendingIntent pendingIntent;
    public Calendar calendar;
    private Context context;

    private AlarmScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.calendar = Calendar.getInstance();
    }

    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is kept; later contexts are ignored.
            instance = new AlarmScheduler(context);
        }

        return instance;
    }


    public final AlarmScheduler prepareIntent(Class<?> target, ClipBean bean) {
        Intent intent = new Intent(context, target);
        intent.putExtra("text", bean.getText());
        intent.putExtra("time", bean.getTime());
        // The request code is the item time cut to its low 32 bits, so cancelAlarm needs that same
        // int.
        pendingIntent = PendingIntent.getActivity(context, new Long(bean.getTime()).intValue(), intent, 0);
        return this;
    }

    /**
     * Modes 1 to 5 repeat every 1, 7, 14, 30 or 365 days; any other value schedules nothing.
     */
    public final AlarmScheduler scheduleAlarm(Date date, final int repeatMode) {
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        long time = calendar.getTimeInMillis();
        if (repeatMode == 0) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else if (repeatMode == 1) { //天
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, 1000 * 60 * 60 * 24, pendingIntent);
        } else if (repeatMode == 2) { //星期
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, 1000 * 60 * 60 * 24 * 7, pendingIntent);
        } else if (repeatMode == 3) { //两周
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, 1000 * 60 * 60 * 24 * 14, pendingIntent);
        } else if (repeatMode == 4) { //月
            // Long math is needed here because 30 days is 2,592,000,000 ms, beyond the int
            // maximum.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, 1000L * 60 * 60 * 24 * 30, pendingIntent);
        } else if (repeatMode == 5) { //年
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, 1000L * 60 * 60 * 24 * 365, pendingIntent);
        }

        return this;
    }

    public final void cancelAlarm(Class<?> target, int ID) {
        Intent intent = new Intent(context, target);
        // Extras are ignored when PendingIntents are matched, so the target and request code alone
        // find the alarm.
        pendingIntent = PendingIntent.getActivity(context, ID, intent, 0);
        alarmManager.cancel(pendingIntent);
    }
}
