package com.evbedor.category;

import android.app.Application;
import android.content.Context;

/**
 * The application: one instance, reached from everywhere by getInstance().
 */
public class KekeApplication extends Application {
    private static KekeApplication instance;

    public String currentActivityName = "";

    public static KekeApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
