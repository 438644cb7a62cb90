package com.evbedor.category.media.splash.lockScreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.evbedor.category.KekeApplication;

/**
 * Keeps the screen-off receiver (it can only be registered at run time) for the app's whole life:
 * when the screen goes off while audio plays, LockScreenActivity is shown over the lock screen.
 */
public class LockScreenService extends Service {

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 2 = playing
            if (KekeApplication.getInstance().serviceManager.getPlayState() == 2) {
                Intent lock = new Intent(context, LockScreenActivity.class);
                // The receiver's context has no activity task of its own, so the lock screen must
                // start in a new task.
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lock);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service instance and unregistered in onDestroy.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which brings the
        // screen-off receiver back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface. This service is only ever started.
        return null;
    }
}
