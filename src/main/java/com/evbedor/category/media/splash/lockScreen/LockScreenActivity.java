/*
 * Shows the playing article's title and a play/pause button above the lock screen, and drives
 * playback through the application's shared ServiceManager. The title and button text are
 * refreshed by showState after every button click and again whenever the play-state broadcast
 * arrives. The receiver registered in onCreate is unregistered in onDestroy, so the two must stay
 * paired.
 */
package com.evbedor.category.media.splash.lockScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evbedor.category.BaseActivity;
import com.evbedor.category.R;
import com.evbedor.category.constant.SociallyConfig;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.media.voice.ServiceManager;

/**
 * 锁屏播放: the playing article's title with previous, play/pause and next, shown over the lock
 * screen. MusicControl looks for this class name when it moves to another article.
 */
public class LockScreenActivity extends BaseActivity implements View.OnClickListener {
    private ServiceManager serviceManager;
    private TextView titleView;
    private Button playButton;

    /**
     * Refreshes the views on each play-state broadcast, so changes made outside this screen also
     * show here.
     */
    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this window appear above the keyguard without the user unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock_screen);
        // Uses the application's ServiceManager rather than a new one, so the calls reach the
        // PlayerService binding the app already holds.
        serviceManager = app.serviceManager;
        titleView = (TextView) findViewById(R.id.lock_title);
        playButton = (Button) findViewById(R.id.lock_play);
        playButton.setOnClickListener(this);
        findViewById(R.id.lock_prev).setOnClickListener(this);
        findViewById(R.id.lock_next).setOnClickListener(this);
        // Registered before the first showState, so a state change after this point is not missed.
        registerReceiver(playStateReceiver, new IntentFilter(SociallyConfig.broadcastAction));
        showState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_prev:
                serviceManager.prev();
                break;
            case R.id.lock_play:
                // Play state 2 means playing. When playing, the click pauses; in any other state,
                // including -1 with no service, it calls rePlay.
                if (serviceManager.getPlayState() == 2) {
                    serviceManager.pause();
                } else {
                    serviceManager.rePlay();
                }
                break;
            case R.id.lock_next:
                serviceManager.next();
                break;
        }
        // Refreshes at once, without waiting for the service's broadcast.
        showState();
    }

    private void showState() {
        ProgramDetail music = serviceManager.getCurMusic();
        // getCurMusic is null when nothing is loaded or the service is not connected, and the
        // title is then cleared.
        titleView.setText(music == null ? "" : music.mTitle);
        playButton.setText(serviceManager.getPlayState() == 2 ? "暂停" : "播放");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered would leak with the
        // destroyed activity.
        unregisterReceiver(playStateReceiver);
        super.onDestroy();
    }
}
