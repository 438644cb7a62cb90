/*
 * Holds one process-wide partial wake lock for the alarm alert. acquire creates and acquires it
 * only when none is held, so repeated calls do not stack. release frees it and clears the field,
 * so the next acquire makes a new lock.
 */
package com.evbedor.category.alarmManager;

import android.content.Context;
import android.os.PowerManager;

/**
 * alert alarm 使用的 wake lock.
 */
public class AlarmAlertWakeLock {

	private static PowerManager.WakeLock wakeLock;

	/**
	 * 获取 wake lock.
	 */
	public static void acquire(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.ON_AFTER_RELEASE,
					"AlarmClock");
			wakeLock.acquire();
		}
	}

	public static void release() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
