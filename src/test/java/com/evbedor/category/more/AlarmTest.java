/*
 * Exercises the wake-up alarm end to end under Robolectric. Each test schedules the alarm through
 * the clock screen or Alarms.setAlarm, finds the AlarmManager entry aimed at AlarmMusicReceiver
 * with Device.alarmFor, and fires it with Device.goOff. It then checks the full-screen alert, the
 * trigger time that stays scheduled and what the recording Player saw. Alarms.nextTime(hour,
 * minute) gives the expected trigger, so the assertions hold whatever the clock reads.
 */
package com.evbedor.category.more;

import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.evbedor.category.R;
import com.evbedor.category.alarmManager.Alarm;
import com.evbedor.category.alarmManager.AlarmAlertFullScreen;
import com.evbedor.category.alarmManager.AlarmClockActivity;
import com.evbedor.category.alarmManager.Alarms;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.host.Driver;
import com.evbedor.category.receiver.AlarmMusicReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 闹钟: the wake-up alarm set in AlarmClockActivity, its full-screen alert, snooze and dismiss. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void theAlarmOpensTheAlertAndStartingHasHomePlayTheFirstArticle() throws Exception {
        Driver d = Device.signedIn();
        // Installed before the alert starts, so the first call the start button makes to the
        // playback facade is recorded.
        Device.Player player = Device.player();
        d.click("我的");
        d.click("闹钟");
        // No time is picked here, so enabling must schedule the default 7:00.
        d.click("@alarm_enabled");
        ShadowAlarmManager.ScheduledAlarm alarm = Device.alarmFor(d, AlarmMusicReceiver.class);
        assertEquals(Alarms.nextTime(7, 0), alarm.triggerAtTime);
        d.key("back");

        Device.goOff(d, alarm);
        assertEquals(AlarmAlertFullScreen.class, d.top().getClass());
        assertTrue(d.texts().contains("闹钟"));
        // Even after it has fired, an alarm for the next 7:00 is still scheduled.
        assertEquals(Alarms.nextTime(7, 0), Device.alarmFor(d, AlarmMusicReceiver.class).triggerAtTime);
        d.click("开始学习");
        assertTrue(d.top().getClass().getSimpleName().startsWith("ArticleDetails"));
        assertEquals("12401", ((ProgramDetail) d.top().getIntent().getParcelableExtra("channel")).mId);
        // The whole call list is the failure message.
        assertTrue(player.calls.toString(), player.calls.get(0).startsWith("refreshMusicList"));
    }

    @Test
    public void pickingATimeTurnsTheAlarmOnForThatTimeAndUncheckingTurnsItOff() {
        Driver d = new Driver();
        AlarmClockActivity clock = d.launch(AlarmClockActivity.class, null).top();
        d.click("@alarm_time");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 6:30 on the dialog and presses its OK button; settle then lets the screen update
        // the checkbox and the label.
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle();
        assertTrue(((CheckBox) clock.findViewById(R.id.alarm_enabled)).isChecked());
        assertTrue(d.texts().contains("06:30"));
        assertEquals(Alarms.nextTime(6, 30), Device.alarmFor(d, AlarmMusicReceiver.class).triggerAtTime);

        d.click("@alarm_enabled");
        // Unchecking cancels the AlarmManager entry and also stores enabled as false for ALARM_ID.
        assertNull(Device.alarmFor(d, AlarmMusicReceiver.class));
        assertFalse(Alarms.getAlarm(d.app().getContentResolver(), AlarmClockActivity.ALARM_ID).enabled);
    }

    @Test
    public void snoozeRingsAgainLaterUntilItsNotificationCancelsItAndDismissCloses() throws Exception {
        Driver d = new Driver();
        // commit writes synchronously, so the setting is in place before the alert gets the key;
        // with it, a volume-up release snoozes.
        PreferenceManager.getDefaultSharedPreferences(d.app()).edit().putString("volume_button_setting", "1").commit();
        Alarm wakeUp = new Alarm(AlarmClockActivity.ALARM_ID, 7, 0);
        wakeUp.enabled = true;
        Alarms.setAlarm(d.app(), wakeUp);
        Device.goOff(d, Device.alarmFor(d, AlarmMusicReceiver.class));
        AlarmAlertFullScreen alert = d.top();

        // Read just before the key so the 2000 ms tolerance covers the gap: 10 * 60000 is 600000
        // ms, ten minutes out.
        long now = System.currentTimeMillis();
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        d.settle();
        assertTrue(alert.isFinishing());
        assertEquals(now + 10 * 60000, Device.alarmFor(d, AlarmMusicReceiver.class).triggerAtTime, 2000);
        Notification snoozed = Device.notification(d, "闹钟（已推迟）");
        // Tapping sends the notification's contentIntent, which must remove the notification and
        // put the alarm back at the next 7:00.
        Device.tap(d, snoozed);
        assertNull(Device.notification(d, "闹钟（已推迟）"));
        assertEquals(Alarms.nextTime(7, 0), Device.alarmFor(d, AlarmMusicReceiver.class).triggerAtTime);

        Device.goOff(d, Device.alarmFor(d, AlarmMusicReceiver.class));
        alert = d.top();
        d.click("关闭");
        // Either state passes, since settle may already have carried the activity past finishing.
        assertTrue(alert.isFinishing() || alert.isDestroyed());
    }
}
