/*
 * Shows a full-screen alarm alert over the lock screen. onCreate reloads the alarm by id from the
 * content resolver, reads the volume-button preference, sets window flags, builds the views and
 * registers a receiver for kill, snooze and dismiss broadcasts, which onDestroy unregisters. The
 * Dismiss button, the volume, camera and focus keys, and those broadcasts end the alert through
 * finishAlarm or snooze. snooze schedules a later alarm, posts an ongoing notification whose tap
 * sends a cancel_snooze broadcast, and stops the alarm service. Back does nothing, so the screen
 * closes only through the buttons, keys or broadcasts.
 */
package com.evbedor.category.alarmManager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.receiver.AlarmMusicReceiver;

import java.util.Calendar;

public class AlarmAlertFullScreen extends Activity {

	/**
	 * Intent extra; when it is true, the screen-on flags are not added.
	 */
	protected static final String SCREEN_OFF = "screen_off";
	private static final String DEFAULT_SNOOZE_MINUTES = "10";
	/**
	 * The default "2" means dismiss in dispatchKeyEvent.
	 */
	private static final String DEFAULT_VOLUME_BUTTON = "2";

	protected Alarm alarm;
	/**
	 * 1 snoozes and 2 dismisses. Any other value leaves the handled keys doing nothing, though
	 * they are still consumed.
	 */
	private int volumeButtonAction;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		alarm = getIntent().getParcelableExtra("intent.extra.alarm");
		// The parcelled alarm is used only for its id and is then replaced by the stored copy, so
		// the launching intent must carry an alarm.
		alarm = Alarms.getAlarm(getContentResolver(), alarm.id);

		final String volumeButtonSetting = PreferenceManager
				.getDefaultSharedPreferences(this).getString(
						"volume_button_setting",
						DEFAULT_VOLUME_BUTTON);
		// Integer.parseInt throws if the stored preference is not numeric.
		volumeButtonAction = Integer.parseInt(volumeButtonSetting);

		// requestWindowFeature must run before setContentView, which initViews calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		if (!getIntent().getBooleanExtra(SCREEN_OFF, false)) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		}

		initViews();
		// The receiver is registered after the views exist, because its snooze path reads the
		// snooze button.
		IntentFilter filter = new IntentFilter("alarm_killed");
		filter.addAction("com.example.deskclock.ALARM_SNOOZE");
		filter.addAction("com.example.deskclock.ALARM_DISMISS");
		registerReceiver(alarmReceiver, filter);
	}

	private void showTitle() {
		String label = alarm.getLabel(AlarmAlertFullScreen.this);
		((TextView) findViewById(R.id.alertTitle)).setText(label);
	}

	private void initViews() {
		setContentView(LayoutInflater.from(this).inflate(
				R.layout.alarm_alert, null));

		final Button snooze =  (Button) findViewById(R.id.snooze);
		snooze.requestFocus();
		// This button opens the main screen, whose Home plays its first article, and stops the
		// alarm service. It does not call snooze().
		snooze.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(AlarmAlertFullScreen.this, MainActivity.class);
				intent.putExtra("intent.extra.alarm_raw", 100);
				startActivity(intent);
				stopService(new Intent(Alarms.ALARM_SERVICE_ACTION).setPackage(getPackageName()));
				AlarmAlertFullScreen.this.finish();
			}
		});
		// Setup the Dismiss button
		findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishAlarm(false);
			}
		});

		showTitle();
	}

	// Attempt to snooze this alert.
	final void snooze() {
		// onResume disables this button once the alarm has been deleted, so snoozing a deleted
		// alarm acts as a dismiss.
		if (!findViewById(R.id.snooze).isEnabled()) {
			// Do not snooze if the snooze button is disabled.
			finishAlarm(false);
			return;
		}
		final String snooze =  PreferenceManager
				.getDefaultSharedPreferences(this).getString(
						"snooze_duration",
						DEFAULT_SNOOZE_MINUTES);
		int snoozeMinutes = Integer.parseInt(snooze);

		// Example: a 10-minute setting gives the current time plus 1000 * 60 * 10 = 600000 ms.
		final long snoozeTime = System.currentTimeMillis()
				+ (1000 * 60 * snoozeMinutes);
		Alarms.setSnooze(this, alarm.id, snoozeTime);

		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(snoozeTime);

		String label = getString(R.string.alarm_notify_snooze_label, alarm.getLabel(this));

		// setup cancelling snooze
		Intent cancelSnooze = new Intent(this, AlarmMusicReceiver.class);
		cancelSnooze.setAction("cancel_snooze");
		cancelSnooze.putExtra("alarm_id", alarm.id);
		// The alarm id serves as the request code, so each alarm gets its own cancel
		// PendingIntent.
		PendingIntent broadcast = PendingIntent.getBroadcast(this,
				alarm.id, cancelSnooze, 0);

		NotificationManager nm = getNotificationManager();

		final Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.stat_notify_alarm)
				.setContentTitle(label).setWhen(0).setAutoCancel(true)
				.setOngoing(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentIntent(broadcast)
				.setContentText(getString(R.string.alarm_notify_snooze_text));

		Notification notification = null;
		// Builder.build() exists only from Jelly Bean on; older versions use getNotification().
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.getNotification();
		} else {
			notification = builder.build();
		}

		// Posting under the alarm id lets that same id replace or cancel this notification later.
		nm.notify(alarm.id, notification);

		String displayTime = getString(R.string.alarm_alert_snooze_set,
				snoozeMinutes);
		Log.v("alarm_debug"," AlarmAlertFullScreen" + displayTime);
		Toast.makeText(this, displayTime,
				Toast.LENGTH_LONG).show();

		// Stop the service.
		stopService(new Intent(Alarms.ALARM_SERVICE_ACTION).setPackage(getPackageName()));
		finish();
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * alarmKilled is true when an alarm_killed broadcast reported the alarm already ended, so only
	 * the activity is finished.
	 */
	private void finishAlarm(boolean alarmKilled) {
		// Kill the service.
		if (!alarmKilled) {
			stopService(new Intent(Alarms.ALARM_SERVICE_ACTION).setPackage(getPackageName()));
		}

		finish();
	}

	private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.example.deskclock.ALARM_SNOOZE")) {
				snooze();
			} else if (action.equals("com.example.deskclock.ALARM_DISMISS")) {
				finishAlarm(false);
			} else {
				// An alarm_killed broadcast closes this screen only when it names the alarm shown
				// here.
				Alarm alarm = intent
						.getParcelableExtra("intent.extra.alarm");
				if (alarm != null
						&& AlarmAlertFullScreen.this.alarm.id == alarm.id) {
					finishAlarm(true);
				}
			}
		}
	};


	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		Log.v("alarm_debug", "AlarmAlert.OnNewIntent()");
		// A newer alert swaps in its alarm and title; the window flags and receiver stay as
		// onCreate set them.
		alarm = newIntent.getParcelableExtra("intent.extra.alarm");
		showTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the alarm was deleted at some point, disable button.
		if (Alarms.getAlarm(getContentResolver(), alarm.id) == null) {
			Button snooze = (Button) findViewById(R.id.snooze);
			snooze.setEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		// 取消返回键的功能，用户只能点击button
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("alarm_debug", "AlarmAlert.onDestroy()");
		// No longer care about the alarm being killed.
		unregisterReceiver(alarmReceiver);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		final int action = event.getAction();

		// Only key-up acts, so one press triggers once. The key-down of these keys is still
		// consumed by returning true.
		boolean up = action == KeyEvent.ACTION_UP;

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
			if (up) {
				switch (volumeButtonAction) {
				case 1:
					snooze();
					break;
				case 2:
					finishAlarm(false);
					break;
				}
			}
			break;

		default:
			// Other keys go through normal dispatch.
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

}
