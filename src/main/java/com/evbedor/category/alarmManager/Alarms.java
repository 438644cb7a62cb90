package com.evbedor.category.alarmManager;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.evbedor.category.receiver.AlarmMusicReceiver;
import com.evbedor.category.utils.JsonFactory;
import com.evbedor.category.utils.SPUtil;

import java.util.Calendar;

/**
 * The wake-up alarms: each one is kept in the preferences under "alarm_" + id and armed with
 * AlarmManager, which sends ALARM_ALERT_ACTION (extra "alarm_id") to AlarmMusicReceiver at its next
 * time or at its snooze time.
 */
public class Alarms {
    /**
     * The action of an alarm sound service, which AlarmAlertFullScreen stops on snooze and dismiss.
     * None is declared here: a due alarm shows AlarmAlertFullScreen, whose 开始学习 button has Home
     * play its first article.
     */
    public static final String ALARM_SERVICE_ACTION = "com.evbedor.category.ALARM_ALERT_SERVICE";
    /** An alarm is due. */
    public static final String ALARM_ALERT_ACTION = "com.evbedor.category.ALARM_ALERT";

    /** The stored alarm, or null when there is none with this id. */
    public static Alarm getAlarm(ContentResolver contentResolver, int id) {
        // An empty string means no alarm was stored under this id.
        String json = SPUtil.getString("alarm_" + id, "");
        if (json.length() == 0) {
            return null;
        }
        return JsonFactory.fromJson(json, Alarm.class);
    }

    /** Stores the alarm and arms it for its next time, or disarms it when it is off. */
    public static void setAlarm(Context context, Alarm alarm) {
        // Stored first, so a later getAlarm, as in cancelSnooze, sees the enabled state even when
        // arming is skipped.
        SPUtil.put("alarm_" + alarm.id, JsonFactory.gson.toJson(alarm));
        if (alarm.enabled) {
            arm(context, alarm.id, nextTime(alarm.hour, alarm.minutes));
        } else {
            // The PendingIntent built here matches the armed one by action, receiver and request
            // code. Extras don't count in that match.
            getAlarmManager(context).cancel(alertIntent(context, alarm.id));
        }
    }

    /** The alarm sounds again at time instead of at its next regular time. */
    public static void setSnooze(Context context, int id, long time) {
        // Uses the same PendingIntent as the regular time, so the snooze replaces that time until
        // setAlarm arms it again.
        arm(context, id, time);
    }

    /** Drops the snooze and its notification; the alarm keeps its regular time. */
    public static void cancelSnooze(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        // Re-arming from the stored state also disarms an alarm that was turned off in the
        // meantime.
        Alarm alarm = getAlarm(context.getContentResolver(), id);
        if (alarm != null) {
            setAlarm(context, alarm);
        }
    }

    /** Today at hour:minutes, or tomorrow when that time has passed. */
    public static long nextTime(int hour, int minutes) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed: at exactly 07:00:00, an alarm for 7:00 moves to
        // tomorrow 07:00.
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return c.getTimeInMillis();
    }

    private static void arm(Context context, int id, long time) {
        // RTC_WAKEUP wakes the device at the wall-clock time.
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, time, alertIntent(context, id));
    }

    /** One PendingIntent per alarm (request code = id), so arming again replaces the earlier time. */
    private static PendingIntent alertIntent(Context context, int id) {
        Intent intent = new Intent(context, AlarmMusicReceiver.class);
        intent.setAction(ALARM_ALERT_ACTION);
        intent.putExtra("alarm_id", id);
        return PendingIntent.getBroadcast(context, id, intent, 0);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
