package com.evbedor.category.host;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's media player as the host gives it: Robolectric's, where start() on a playing player does nothing (as
 * the platform documents; Robolectric's goes back to where it last started) and the playback speed the app sets is
 * kept (Robolectric's leaves it to native code that is not there), and a seek that completes after the player was
 * reset is dropped (Robolectric's fails on the missing source). Applied to every test by robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
    /**
     * The speed is 1 until the app sets one; the getter returns the very object that was set.
     */
    private PlaybackParams params = new PlaybackParams().setSpeed(1f);

    @Implementation
    @Override
    protected void start() {
        // Starting a player that is already playing must not move it back to its last start point.
        if (getState() != State.STARTED) {
            super.start();
        }
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Override
    public void invokeSeekCompleteListener() {
        // After a reset the player has no media info, so a late seek completion is ignored.
        if (getMediaInfo() != null) {
            super.invokeSeekCompleteListener();
        }
    }

    public float speed() {
        return params.getSpeed();
    }
}
