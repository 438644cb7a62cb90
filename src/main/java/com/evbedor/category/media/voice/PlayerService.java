/*
 * Runs the playback engine as a bound service. onCreate builds one MusicControl and registers
 * MBReceiver for media-button events, and onDestroy unregisters it and calls exit on the engine.
 * onBind hands each client a new PlayerBinder, and every method of that binder forwards to the
 * same musicControl, so all clients drive one shared player. ServiceManager casts the returned
 * IBinder straight to BinderInterface, so these methods are called directly in the app's process.
 * Lists are passed out by copying into the caller's list rather than by returning the engine's own
 * list.
 */
package com.evbedor.category.media.voice;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;

import com.evbedor.category.entity.ProgramDetail;

import java.util.List;

/**
 * The playback service: owns the MusicControl engine and hands out a binder that implements
 * BinderInterface over it. While it lives, the headset's media buttons go to MBReceiver.
 */
public class PlayerService extends Service {
    /**
     * One engine per service instance. It is created in onCreate, so it exists before any client
     * can bind and call it.
     */
    private MusicControl musicControl;
    /**
     * Kept in a field so that onDestroy unregisters the same component that onCreate registered.
     */
    private ComponentName mediaButtonReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        musicControl = new MusicControl(this);
        mediaButtonReceiver = new ComponentName(this, MBReceiver.class);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(mediaButtonReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder keeps no state of its own, so a fresh one per bind still acts on the shared
        // musicControl.
        return new PlayerBinder();
    }

    @Override
    public void onDestroy() {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        // Exits the engine when the service goes away, so playback does not continue without it.
        musicControl.exit();
        super.onDestroy();
    }

    /**
     * Implements BinderInterface by delegation only; ServiceManager depends on this type to cast
     * the IBinder it receives.
     */
    class PlayerBinder extends Binder implements BinderInterface {
        public boolean prepare(int index) {
            return musicControl.prepare(index);
        }

        public boolean prepareById(String albumId) {
            return musicControl.prepareById(albumId);
        }

        public boolean play(int index) {
            return musicControl.play(index);
        }

        public boolean playById(String albumId) {
            return musicControl.playById(albumId);
        }

        public boolean playByUri(String uri) {
            return musicControl.playByUri(uri);
        }

        public boolean playByUriIndieAndroid(String uri) {
            return musicControl.playByUriIndieAndroid(uri);
        }

        public boolean playBySection(int startTime, int endTime, int times) {
            return musicControl.playBySection(startTime, endTime, times);
        }

        public boolean pause() {
            return musicControl.pause();
        }

        public boolean stop() {
            return musicControl.stop();
        }

        public boolean stopAndRelease() {
            return musicControl.stopAndRelease();
        }

        public boolean rePlay() {
            // The binder's rePlay maps to MusicControl.replay, which is spelled differently.
            return musicControl.replay();
        }

        /**
         * Takes a percentage of the track, unlike seekToByMsec below, which takes milliseconds.
         */
        public boolean seekTo(int percent) {
            return musicControl.seekTo(percent);
        }

        public boolean seekToByMsec(int miliSec) {
            return musicControl.seekToByMsec(miliSec);
        }

        public boolean next() {
            return musicControl.next();
        }

        public boolean prev() {
            return musicControl.prev();
        }

        public int duration() {
            return musicControl.duration();
        }

        public int position() {
            return musicControl.position();
        }

        public int getPlayState() {
            return musicControl.getPlayState();
        }

        public void refreshMusicList(List<ProgramDetail> list) {
            musicControl.refreshMusicList(list);
        }

        public void getMusicList(List<ProgramDetail> list) {
            // Appends with addAll and does not clear first, so callers pass an empty list, as
            // ServiceManager.getMusicList does.
            list.addAll(musicControl.getMusicList());
        }

        public boolean setCurPlayIndexById(String pid) {
            return musicControl.setCurPlayIndexById(pid);
        }

        public String getCurMusicId() {
            return musicControl.getCurMusicId();
        }

        public void setPlayMode(int playMode) {
            musicControl.setPlayMode(playMode);
        }

        public int getPlayMode() {
            return musicControl.getPlayMode();
        }

        public ProgramDetail getCurMusic() {
            return musicControl.getCurMusic();
        }

        /**
         * Asks the engine to send its play-state broadcast, the one LockScreenActivity listens
         * for.
         */
        public void sendPlayStateBrodcast() {
            musicControl.sendBroadCast();
        }

        public void updateNotification(Bitmap bitmap, String albumTitle, String name, ProgramDetail programDetail) {
        }

        public void cancelNotification() {
        }

        public void exit() {
            musicControl.exit();
        }

        public void setPlaybackSpeed(float speed) {
            musicControl.setPlaybackSpeed(speed);
        }
    }
}
