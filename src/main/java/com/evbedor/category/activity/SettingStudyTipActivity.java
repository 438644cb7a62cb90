/*
 * Settings screen for a daily study reminder. A toggle turns it on or off and a time picker sets
 * its time. The toggle state is stored under STUDY_TIP_KEY, and the hour and minute are stored as
 * strings under two literal keys that extend the STUDY_TIME_KEY text with "min" and "hour".
 * selectedHour and selectedMinute hold the current choice, which the toggle listener, the picker
 * callback and the dialog builder all share. Enabling the reminder, or picking a time while it is
 * enabled, schedules a repeating daily broadcast to AlarmReceiver; disabling it cancels a
 * PendingIntent built the same way.
 */
package com.evbedor.category.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.receiver.AlarmReceiver;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.widget.ToggleButton;
import com.evbedor.category.widget.ToggleButton.OnToggleChanged;

import java.util.Calendar;

/**
 *	学习提醒设置Activity
 */
public class SettingStudyTipActivity extends BaseActivity {
	public static final String STUDY_TIP_KEY = "study_tip_setting";
	public static final String STUDY_TIME_KEY = "study_TIME_setting";
	TextView studyTimeText;
	/**
	 * Reused by scheduleAlarm, which resets it to the current time on every call.
	 */
	private Calendar calendar;
	private ToggleButton studyStateToggle;
	int selectedMinute;
	int selectedHour;
	/**
	 * The id passed to showDialog in thing and matched in onCreateDialog.
	 */
	static final int DIALOG_TIME_PICKER = 0;
	TextView accountNameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_studytip);

		TextView actionName = (TextView) findViewById(R.id.title_content);
		actionName.setText("学习提醒");

		findViewById(R.id.title_goback).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		accountNameView = (TextView) findViewById(R.id.account_name);
		studyStateToggle = (ToggleButton) findViewById(R.id.study_state);
		studyTimeText = (TextView) findViewById(R.id.study_time);
		calendar = Calendar.getInstance();
		if (SPUtil.get(STUDY_TIP_KEY, false)) {
			studyStateToggle.toggleOn();
		} else {
			studyStateToggle.toggleOff();
		}
		
		// An empty string means no time was ever saved. The current hour and minute are then used
		// as the default, but showTime is not called, so the time text is left as it is. A saved
		// "7" parses to 7.
		if("".equals(SPUtil.get("study_TIME_settingmin",""))){
			selectedMinute = Calendar.getInstance().get(Calendar.MINUTE);
			selectedHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		}else {
			selectedMinute = Integer.parseInt(SPUtil.get("study_TIME_settingmin",""));
			selectedHour = Integer.parseInt(SPUtil.get("study_TIME_settinghour",""));
			showTime(selectedHour, selectedMinute);
		}
		
		studyStateToggle.setOnToggleChanged(new OnToggleChanged() {

			@Override
			public void onToggleChanged(boolean on) {
				SPUtil.put(STUDY_TIP_KEY, on);
				if (on) {
					scheduleAlarm(selectedHour, selectedMinute);
					showTime(selectedHour, selectedMinute);
				} else {
					// 取消与scheduleAlarm中相同的闹钟
					Intent alarmIntent = new Intent(SettingStudyTipActivity.this,
							AlarmReceiver.class);
					alarmIntent.putExtra("music", true);
					// Request code 0 and the AlarmReceiver target are the same as in
					// scheduleAlarm, so this PendingIntent matches the scheduled one. Extras are
					// not part of PendingIntent matching.
					PendingIntent displayIntent = PendingIntent.getBroadcast(SettingStudyTipActivity.this, 0,
							alarmIntent, 0);
					AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(displayIntent);
					
				}
			}
		});
		
	}

	/* Handle time set events */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			selectedHour = hourOfDay;
			selectedMinute = minute;
			SPUtil.put("study_TIME_settingmin",""+selectedMinute);
			SPUtil.put("study_TIME_settinghour",""+selectedHour);
			showToast("您设置的提醒时间 : " + selectedHour + "时:" + selectedMinute + "分");
			showTime(selectedHour, selectedMinute);//更新时间显示 
			// While the reminder is off the time is only kept; turning it on schedules it.
			if (SPUtil.get(STUDY_TIP_KEY, false)) {
				scheduleAlarm(hourOfDay, minute);
			}
		}
	};
	
	/**
	 * 更新时间view
	 * @param hour
	 * @param minute
	 */
	public void showTime(int hour, int minute) {
		// Pads single digits to two places, so hour 7 and minute 5 display as "07:05".
		String HOUR = String.valueOf(hour);
		String MINUTE = String.valueOf(minute);
		if (HOUR.length() == 1) {
			HOUR = "0" + HOUR;
		}
		if (MINUTE.length() == 1) {
			MINUTE = "0" + MINUTE;
		}
		studyTimeText.setText(HOUR + ":" + MINUTE);//设置时间
	}

	public void thing(View v) {
		// Only the study_time_setting id opens the picker; any other view id is ignored.
		switch (v.getId()) {
		case R.id.study_time_setting:

			showDialog(DIALOG_TIME_PICKER);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_TIME_PICKER:
			// The final true selects 24-hour mode. showDialog reuses a dialog after it is first
			// created, so the picker starts from the values held at first opening.
			dialog = new TimePickerDialog(this, timeSetListener, selectedHour,
					selectedMinute, true);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * 设置一个每天重复的闹钟
	 * @param hour 提醒时间(时)
	 * @param minute 提醒时间(分)
	 */
	public void scheduleAlarm(int hour,int minute) {

		// 初始化一个时间对象
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Today's date is kept with the seconds and milliseconds cleared. If that moment has
		// already passed, one day is added to the first trigger. For example, at 21:30 a time of
		// 08:15 first fires at 08:15 tomorrow, then every INTERVAL_DAY after that.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// 设置一个闹钟此时与AlarmReceiver建立连接
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("music", true);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);

		// 得到系统的闹钟服务
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// 时间已过则从明天开始
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()
				+ (calendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() ? AlarmManager.INTERVAL_DAY : 0), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handler = false;
		// Back finishes the screen and reports the key as handled; every other key goes to the
		// superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			handler = true;
		} else {
			handler = super.onKeyDown(keyCode, event);
		}
		return handler;
	}
}
