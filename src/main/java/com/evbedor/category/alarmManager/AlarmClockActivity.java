/*
 * 闹钟 screen: loads the single stored alarm (id ALARM_ID) or makes a 07:00 alarm that is off, and
 * shows its time and on/off box. Toggling the box stores the alarm, arms or disarms it through
 * Alarms.setAlarm and confirms with a toast; tapping the time opens a 24-hour picker whose choice
 * updates the alarm and leaves it on.
 */
package com.evbedor.category.alarmManager;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;

import java.util.Locale;

/**
 * 闹钟: sets the time of the wake-up alarm and turns it on or off.
 */
public class AlarmClockActivity extends BaseActivity {
    /** The id of the one wake-up alarm. */
    public static final int ALARM_ID = 1;

    private Alarm alarm;
    private TextView timeView;
    private CheckBox enabledBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock);
        ((TextView) findViewById(R.id.title_content)).setText("闹钟");
        findViewById(R.id.title_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        alarm = Alarms.getAlarm(getContentResolver(), ALARM_ID);
        if (alarm == null) {
            // Only in memory until the first toggle or time change stores it.
            alarm = new Alarm(ALARM_ID, 7, 0);
        }
        timeView = (TextView) findViewById(R.id.alarm_time);
        enabledBox = (CheckBox) findViewById(R.id.alarm_enabled);
        showTime();
        // Set before the listener is attached, so showing the stored state does not store, re-arm
        // or toast.
        enabledBox.setChecked(alarm.enabled);
        enabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarm.enabled = isChecked;
                // Stores the whole alarm, time included, so a time picked earlier is saved with
                // the flag.
                Alarms.setAlarm(AlarmClockActivity.this, alarm);
                showToast(isChecked ? "闹钟将在" + timeText() + "响起" : "闹钟已关闭");
            }
        });
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(AlarmClockActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        alarm.hour = hourOfDay;
                        alarm.minutes = minute;
                        showTime();
                        // Picking a time turns the alarm on; the listener stores and arms it.
                        if (enabledBox.isChecked()) {
                            // Already on, so the box would not change and its listener would not
                            // fire; store, re-arm and confirm here instead.
                            Alarms.setAlarm(AlarmClockActivity.this, alarm);
                            showToast("闹钟将在" + timeText() + "响起");
                        } else {
                            enabledBox.setChecked(true);
                        }
                    }
                }, alarm.hour, alarm.minutes, true).show();
            }
        });
    }

    private String timeText() {
        // Zero-padded, so 7 and 5 show as "07:05".
        return String.format(Locale.getDefault(), "%02d:%02d", alarm.hour, alarm.minutes);
    }

    private void showTime() {
        timeView.setText(timeText());
    }
}
