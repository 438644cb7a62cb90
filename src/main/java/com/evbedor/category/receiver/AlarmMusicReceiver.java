package com.evbedor.category.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evbedor.category.alarmManager.Alarm;
import com.evbedor.category.alarmManager.AlarmAlertFullScreen;
import com.evbedor.category.alarmManager.AlarmAlertWakeLock;
import com.evbedor.category.alarmManager.Alarms;

/**
 * The wake-up alarm: when it is due, arms it for the next day and shows AlarmAlertFullScreen, whose
 * 开始学习 button opens the main screen with "intent.extra.alarm_raw" 100 (Home plays its first
 * article). Action "cancel_snooze" (the snooze notification) drops a snooze.
 */
public class AlarmMusicReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the extra is missing.
        int id = intent.getIntExtra("alarm_id", -1);
        // Handled before the alarm lookup, so a snooze can be dropped even for an alarm that is
        // disabled or gone.
        if ("cancel_snooze".equals(intent.getAction())) {
            Alarms.cancelSnooze(context, id);
            return;
        }
        Alarm alarm = Alarms.getAlarm(context.getContentResolver(), id);
        // A deleted or switched-off alarm does not ring.
        if (alarm == null || !alarm.enabled) {
            return;
        }
        AlarmAlertWakeLock.acquire(context);
        // The next time is set before the alert is shown, so it stays armed even if the alert
        // screen does not come up.
        Alarms.setAlarm(context, alarm);

        Intent alert = new Intent(context, AlarmAlertFullScreen.class);
        alert.putExtra("intent.extra.alarm", alarm);
        // A receiver has no activity task, so the alert must start in a new one.
        alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alert);
    }
}
