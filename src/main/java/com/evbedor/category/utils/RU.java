package com.evbedor.category.utils;

import android.os.SystemClock;

/**
 * Click throttle shared by the article screens: a click that comes sooner than the given interval
 * after the last allowed one is refused.
 */
public class RU {
    /**
     * Static and shared, so a click allowed on one screen throttles the next one on another.
     */
    private static long lastClickTime;

    /**
     * True and remembered as the last click when at least intervalMs passed since the last allowed
     * click; the first click always passes.
     */
    public static synchronized boolean canClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // 0 means no click yet; elapsedRealtime counts from boot and does not jump when the wall
        // clock is changed.
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean isClickAllowed(int intervalMs) {
        return canClick(intervalMs);
    }
}
