package com.evbedor.category.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evbedor.category.AppManager;
import com.evbedor.category.KekeApplication;

/**
 * 定时关闭: at the time set in More or in the player's timing dialog, stops the audio (extra
 * "music" true: paused first, as the exit dialog does, so the screens see it stop, then released)
 * and closes every screen.
 */
public class CloseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("music", false)) {
            // Both calls do nothing while the player service is not connected.
            KekeApplication.getInstance().serviceManager.pause();
            KekeApplication.getInstance().serviceManager.stopAndRelease();
        }
        // Every screen is closed whether or not the audio was stopped.
        AppManager.getInstance().exitApp();
    }
}
