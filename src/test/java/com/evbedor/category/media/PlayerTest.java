/*
 * Tests the app's audio player under Robolectric, with the media player and broadcast receiver
 * shadowed, covering playback state, broadcasts, play modes, section looping, headset keys, the
 * lock screen, timed close and lyric indexing. Most tests begin with startWithHomeList. It
 * launches as a guest, lets the Home list reach the player, pauses playback, and registers a
 * receiver that fills the shared lists with every state and progress broadcast. Tests then drive
 * the ServiceManager held by the application and advance simulated time with d.waitMs. They assert
 * on the player's getters, on the shadow player in STARTED state and on the recorded broadcasts.
 * After each test, release stops and releases the player.
 */
package com.evbedor.category.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.MainActivity;
import com.evbedor.category.activity.ArticleDetailsT1T2Activity;
import com.evbedor.category.constant.SociallyConfig;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.host.DeviceBroadcastReceiver;
import com.evbedor.category.host.DeviceMediaPlayer;
import com.evbedor.category.host.Driver;
import com.evbedor.category.manager.PlayWordManager;
import com.evbedor.category.media.splash.lockScreen.LockScreenActivity;
import com.evbedor.category.media.splash.lockScreen.LockScreenService;
import com.evbedor.category.media.splash.lrc.LyricView;
import com.evbedor.category.media.voice.ServiceManager;
import com.evbedor.category.utils.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player: ServiceManager through PlayerService to MusicControl, its broadcasts, headset keys and timed close. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMediaPlayer.class, DeviceBroadcastReceiver.class})
public class PlayerTest {
    // Prefix of every expected data source: a track plays from this prefix plus its id and ".mp3",
    // so 12403 is expected at MP3 + "12403.mp3".
    private static final String MP3 = "http://audio.cdn.example/mp3/";
    /** 12403 on Home, an audio article (type 2). */
    private static final String HOME_AUDIO = "Weather Report: A Sunny Weekend";
    // Set by startWithHomeList, or directly by a test; the helpers read its players list and
    // advance its clock.
    private Driver d;
    private ServiceManager player;
    /** Every play-state broadcast: PLAY_STATE_NAME, and the rest of its extras. */
    private final List<Integer> states = new ArrayList<>();
    // Filled in step with states, one entry per state broadcast, so the same index in both lists
    // refers to the same broadcast.
    private final List<Intent> stateIntents = new ArrayList<>();
    // With the filter used, whatever is not a state broadcast is a progress broadcast.
    private final List<Intent> progress = new ArrayList<>();

    /**
     * Signed in as a guest; a Home article opened and closed, so HomeFragment has handed its list to the player, and
     * what the article may have started is paused.
     */
    private void startWithHomeList() throws Exception {
        d = new Driver().launchAsGuest();
        player = KekeApplication.getInstance().serviceManager;
        // Polls at most 50 times at 100 ms, up to 5 s of driver time, for the article to appear;
        // if it never does, the loop just ends and the click still runs.
        for (int i = 0; i < 50 && d.find(HOME_AUDIO) == null; i++) {
            d.waitMs(100);
        }
        d.click(HOME_AUDIO);
        d.key("back");
        // The receiver is registered only after this pause, so broadcasts from opening the article
        // and from this pause are not recorded.
        player.pause();
        d.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SociallyConfig.broadcastAction.equals(intent.getAction())) {
                    // -100 stands in for a state broadcast that lacks the extra, so it cannot be
                    // confused with a real state.
                    states.add(intent.getIntExtra("PLAY_STATE_NAME", -100));
                    stateIntents.add(intent);
                } else {
                    progress.add(intent);
                }
            }
        }, filter(SociallyConfig.broadcastAction, SociallyConfig.progressBroadcastAction));
    }

    // Builds one filter that matches any of the given actions, so a single receiver hears both
    // broadcasts.
    private static IntentFilter filter(String... actions) {
        IntentFilter f = new IntentFilter();
        for (String a : actions) {
            f.addAction(a);
        }
        return f;
    }

    @After
    public void release() {
        // Guards a test that failed before player was assigned, so the teardown does not add its
        // own exception.
        if (player != null) {
            player.stopAndRelease();
        }
    }

    // Returns the first shadow player in STARTED state, or null when none is started; the tests
    // treat null as playback having stopped.
    private ShadowMediaPlayer playing() {
        for (ShadowMediaPlayer p : d.players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED) {
                return p;
            }
        }
        return null;
    }

    // Reads whether the animation of the play icon's drawable is running, which the tests use as
    // the visible playing indicator.
    private boolean iconAnimates() {
        return ((AnimationDrawable) ((ImageView) d.find("@iv_play")).getDrawable()).isRunning();
    }

    @Test
    public void homeListPlaysPausesMovesAndOpensThePlayingArticle() throws Exception {
        startWithHomeList();
        // The Home list hands the player 20 entries.
        assertEquals(20, player.getMusicList().size());
        player.playById("12403");
        d.waitMs(2000);
        assertEquals(2, player.getPlayState());
        assertEquals(MP3 + "12403.mp3", Driver.source(playing()));
        // 2000 ms of driver time has passed since playback began, so the position must be at least
        // that.
        assertTrue(player.position() >= 2000);
        assertEquals(Driver.MEDIA_MS, player.duration());
        assertTrue(iconAnimates());

        player.pause();
        int at = player.position();
        d.waitMs(1000);
        assertEquals(3, player.getPlayState());
        // While paused, the position must not move at all, not merely slow down.
        assertEquals(at, player.position());
        assertFalse(iconAnimates());
        player.rePlay();
        d.waitMs(1000);
        assertEquals(2, player.getPlayState());
        assertTrue(player.position() > at);

        player.next();
        d.waitMs(500);
        assertEquals("12404", player.getCurMusicId());
        assertEquals(MP3 + "12404.mp3", Driver.source(playing()));
        // Two prevs from 12404 step back through 12403 to 12402.
        player.prev();
        player.prev();
        d.waitMs(500);
        assertEquals("12402", player.getCurMusic().mId);
        player.setPlaybackSpeed(1.5f);
        assertEquals(1.5f, ((DeviceMediaPlayer) playing()).speed(), 0);

        // Tapping the play icon opens the article of the current track, here 12402, passed in the
        // "channel" extra.
        d.click("@iv_play");
        assertTrue(d.top() instanceof ArticleDetailsT1T2Activity);
        assertEquals("12402", ((ProgramDetail) d.top().getIntent().getParcelableExtra("channel")).mId);
    }

    @Test
    public void stateBroadcastsCarryTheTrackAndErrorsAndOfflineAreTold() throws Exception {
        startWithHomeList();
        // Mode 0 is the one where, later in this test, a finished track is followed by nothing.
        player.setPlayMode(0);
        player.playById("12401");
        d.waitMs(300);
        // Starting 12401 ends with state broadcasts 1 then 2.
        assertEquals(List.of(1, 2), states.subList(states.size() - 2, states.size()));
        Intent last = stateIntents.get(stateIntents.size() - 1);
        assertEquals("12401", last.getStringExtra("id"));
        // 12401 is at index 0 of the 20-entry list, and both numbers travel in the broadcast.
        assertEquals(0, last.getIntExtra("PLAY_MUSIC_INDEX", -1));
        assertEquals(20, last.getIntExtra("music_num", -1));
        Bundle channel = last.getBundleExtra("channel");
        // The Bundle needs the class loader of ProgramDetail before it can unparcel the nested
        // entry.
        channel.setClassLoader(ProgramDetail.class.getClassLoader());
        assertEquals("12401", ((ProgramDetail) channel.getParcelable("channel")).mId);
        // seekTo takes a percent of the track
        states.clear();
        player.seekTo(50);
        d.waitMs(100);
        // seekTo(50) on a track of MEDIA_MS length lands at MEDIA_MS / 2 (within 200 ms) and
        // broadcasts 3, 21 and then 2.
        assertEquals(List.of(3, 21, 2), states.subList(0, 3));
        assertTrue(Math.abs(player.position() - Driver.MEDIA_MS / 2) <= 200);
        Intent tick = progress.get(progress.size() - 1);
        assertEquals("12401", tick.getStringExtra("id"));
        assertEquals(Driver.MEDIA_MS, tick.getIntExtra("duration", 0));
        // play mode 0: the track ends and nothing follows
        d.waitMs(Driver.MEDIA_MS / 2 + 500);
        assertEquals(6, player.getPlayState());
        assertEquals((Integer) 6, states.get(states.size() - 1));

        // Registering an IOException for the 12402 source makes its preparation fail, and the test
        // expects state 0 to be broadcast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MP3 + "12402.mp3"), new IOException("unreadable"));
        player.playById("12402");
        d.waitMs(100);
        assertEquals((Integer) 0, states.get(states.size() - 1));

        // With no active network, playById returns false and, once the looper settles, state -2 is
        // broadcast.
        shadowOf((ConnectivityManager) d.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(player.playById("12403"));
        d.settle();
        assertEquals((Integer) (-2), states.get(states.size() - 1));
    }

    @Test
    public void playModesDecideWhatFollowsAFinishedTrack() throws Exception {
        startWithHomeList();
        player.setPlayMode(7);
        // An out-of-range mode of 7 is read back as 1.
        assertEquals(1, player.getPlayMode());
        // Each case pairs a play mode with the track expected once 12404 finishes. Mode 1 moves on
        // to 12405, while modes 3 and 0 stay on 12404, mode 0 in state 6. For mode 2 (null), only
        // continued playback is checked.
        String[][] cases = {{"1", "12405"}, {"3", "12404"}, {"2", null}, {"0", "12404"}};
        for (String[] c : cases) {
            player.setPlayMode(Integer.parseInt(c[0]));
            player.playById("12403");
            player.playById("12404");
            // MEDIA_MS + 500 ms carries 12404 past its end, so the mode decides what happens next.
            d.waitMs(Driver.MEDIA_MS + 500);
            if (c[1] == null) {
                assertEquals(2, player.getPlayState());
            } else {
                assertEquals(c[0], c[1], player.getCurMusicId());
                assertEquals(c[0], "0".equals(c[0]) ? 6 : 2, player.getPlayState());
            }
        }
        // The last mode set, 0, is stored under "m_PlayMode".
        assertEquals(0, (int) SPUtil.get("m_PlayMode", 1));
    }

    @Test
    public void sectionPlaysItsTimesThenStopsAndCycleOffKeepsTheStoredStart() throws Exception {
        startWithHomeList();
        player.playById("12403");
        d.waitMs(500);
        // Bounds of -1 are refused with false.
        assertFalse(player.playBySection(-1, -1, -1));

        // Section 10000–12000 ms with count 2: after 2.6 s it is still playing inside the bounds,
        // and after another 2.5 s it is paused (3) with state 11 broadcast.
        player.playBySection(10000, 12000, 2);
        d.waitMs(100);
        assertTrue(player.position() >= 10000 && player.position() < 12000);
        d.waitMs(2500);
        assertEquals(2, player.getPlayState());
        assertTrue(player.position() < 12000);
        d.waitMs(2500);
        assertEquals(3, player.getPlayState());
        assertTrue(states.contains(11));

        // endless loop of one sentence, then cycle off (-2: the stored bounds, played once)
        player.rePlay();
        // Count 0 keeps looping: after 6 s the position is still inside 20000–22000, in the
        // 21000–22000 ms window the assertion allows.
        player.playBySection(20000, 22000, 0);
        d.waitMs(2500);
        d.waitMs(2500);
        d.waitMs(1000);
        assertTrue(player.position() >= 21000 && player.position() < 22000);
        // -2 bounds restart from the stored start of 20000 and play once, so two seconds later
        // playback is paused and the last state is 11.
        player.playBySection(-2, -2, 1);
        d.waitMs(100);
        assertTrue(player.position() >= 20000 && player.position() < 20500);
        states.clear();
        d.waitMs(2000);
        assertEquals(3, player.getPlayState());
        assertEquals((Integer) 11, states.get(states.size() - 1));
    }

    @Test
    public void headsetKeysPauseResumeAndSkip() throws Exception {
        startWithHomeList();
        player.playById("12403");
        d.waitMs(500);
        // A short hook press pauses, and a short play/pause press resumes.
        key(KeyEvent.KEYCODE_HEADSETHOOK, 100);
        assertEquals(3, player.getPlayState());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 100);
        assertEquals(2, player.getPlayState());
        // A 3000 ms press of next leaves the track unchanged, while a 100 ms press moves to 12404.
        key(KeyEvent.KEYCODE_MEDIA_NEXT, 3000);
        assertEquals("12403", player.getCurMusicId());
        key(KeyEvent.KEYCODE_MEDIA_NEXT, 100);
        assertEquals("12404", player.getCurMusicId());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 100);
        assertEquals("12403", player.getCurMusicId());
    }

    // Only an ACTION_UP event is sent, with its down time pressMs before now, so the receiver sees
    // a press of that length. It is sent as an ordered broadcast, and 200 ms is then allowed for
    // it to be handled.
    private void key(int code, long pressMs) {
        long up = SystemClock.uptimeMillis();
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(up - pressMs, up, KeyEvent.ACTION_UP, code, 0));
        d.app().sendOrderedBroadcast(intent, null);
        d.waitMs(200);
    }

    @Test
    public void lockScreenShowsWhenTheScreenGoesOffWhilePlaying() throws Exception {
        startWithHomeList();
        assertTrue(d.isRunning(LockScreenService.class));
        d.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        d.settle();
        // Screen off while paused leaves MainActivity on top; only while playing does the lock
        // screen appear.
        assertTrue(d.top() instanceof MainActivity);

        player.playById("12403");
        d.waitMs(500);
        d.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        d.settle();
        assertTrue(d.top() instanceof LockScreenActivity);
        assertEquals(HOME_AUDIO, ((TextView) d.find("@lock_title")).getText().toString());
        d.click("@lock_next");
        d.waitMs(500);
        assertEquals("12404", player.getCurMusicId());
        // Skipping from the lock screen broadcast state 5 at some point.
        assertTrue(states.contains(5));
        d.click("@lock_play");
        assertEquals(3, player.getPlayState());
    }

    @Test
    public void timedCloseAndTheExitDialogStopPlaybackAndCloseTheApp() throws Exception {
        startWithHomeList();
        player.playById("12403");
        d.waitMs(500);
        d.click("我的");
        d.click("@timing_close_toggle");
        // After 29 minutes of the timed close the player is still playing; after one more minute
        // it is stopped, in state 3, with no activity left.
        d.waitMs(29 * 60 * 1000);
        assertEquals(2, player.getPlayState());
        d.waitMs(60 * 1000);
        assertNull(playing());
        assertEquals(3, player.getPlayState());
        assertNull(d.top());

        d.launch(MainActivity.class, null);
        player.playById("12403");
        d.waitMs(500);
        // Back brings up the exit dialog, and its exit button stops the player into state -1 and
        // closes every activity.
        d.key("back");
        d.click("@tv_exit");
        assertNull(playing());
        assertEquals(-1, player.getPlayState());
        assertNull(d.top());
    }

    @Test
    public void emptyListKeepsNoCurrentTrackAndAWordsSpeakerPlaysItsUrl() throws Exception {
        d = new Driver().launchAsGuest();
        player = KekeApplication.getInstance().serviceManager;
        player.refreshMusicList(new ArrayList<ProgramDetail>());
        // With an empty list, setting the index by id still returns true, yet there is no current
        // track.
        assertTrue(player.setCurPlayIndexById("12402"));
        assertNull(player.getCurMusic());

        PlayWordManager.playWord("hello");
        d.settle();
        assertNotNull(playing());
        // Speaking a word plays a URL built from that word.
        assertEquals("http://mob.example/dict/1/mp3.php?w=hello", Driver.source(playing()));
    }

    /** Lyric times as LyricManager keeps them: where each line ends, the last one the player's duration. */
    @Test
    public void lyricsSeekedIntoTheLastLineHighlightIt() {
        LyricView lyrics = new LyricView(RuntimeEnvironment.getApplication());
        lyrics.time = new ArrayList<>(Arrays.asList(12000, 24000, 36000, 180000));
        // 40000 is past every line end but the last, 180000, so index 3 is expected.
        lyrics.updateindex(40000);
        assertEquals(3, lyrics.index);
        // kept while the player had no duration yet
        lyrics.index = 0;
        // With the last end at 0, 40000 still selects index 3.
        lyrics.time.set(3, 0);
        lyrics.updateindex(40000);
        assertEquals(3, lyrics.index);
    }
}
