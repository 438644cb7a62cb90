/*
 * Posts the study reminder notification when its alarm fires. Tapping the notification opens
 * MainActivity, and the extra is added only when the alarm intent carries "music" true.
 */
package com.evbedor.category.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evbedor.category.MainActivity;
import com.evbedor.category.R;

/**
 * 学习提醒: the daily reminder set in SettingStudyTipActivity posts a notification that opens
 * the main screen; with extra "music" true, Home then plays its first article.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Serves as both the PendingIntent request code and the notification id, so a new reminder
     * replaces an earlier one still showing.
     */
    public static final int NOTIFICATION_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent main = new Intent(context, MainActivity.class);
        if (intent.getBooleanExtra("music", false)) {
            // Without "music" true, the extra is left out altogether.
            main.putExtra("intent.extra.alarm_raw", 100);
        }
        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent but replaces its extras. Without
        // it, an older PendingIntent would keep its old "intent.extra.alarm_raw" value.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, main,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the notification once tapped; only the default sound is used.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("学习提醒")
                .setContentText("该学英语啦，来听一篇吧")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(contentIntent)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
