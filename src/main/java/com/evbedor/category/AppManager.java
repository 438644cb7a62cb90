/*
 * Tracks every open BaseActivity in one static stack: BaseActivity pushes itself in onCreate and
 * removes itself in onDestroy, so the top of the stack is the newest live screen. Callers reach it
 * through getInstance() to look up a screen by class, read the newest one, or finish all but one
 * or all of them.
 */
package com.evbedor.category;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open activities; BaseActivity adds and removes each one.
 */
public class AppManager {
    /**
     * Static and shared by every caller; add pushes onto the top, so lastElement() is the newest
     * screen.
     */
    private static final Stack<Activity> activities = new Stack<Activity>();
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    void addActivity(Activity activity) {
        activities.add(activity);
    }

    void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static Activity getActivity(Class<?> cls) {
        // Scans from the oldest screen, so with two instances of one class the older one is
        // returned; null when none matches.
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.lastElement();
    }

    public void finishAllExcept(Activity keep) {
        // Iterates a copy, because finishing screens remove themselves from the stack while the
        // loop may still be running.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity != keep) {
                activity.finish();
            }
        }
    }

    public void exitApp() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Empties the stack at once instead of waiting for each onDestroy to remove its screen.
        activities.clear();
    }
}
