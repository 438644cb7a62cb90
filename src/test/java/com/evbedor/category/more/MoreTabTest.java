/*
 * Drives the 我的 tab of a guest session: the header's name, the theme label and the new-word count,
 * each row's target activity, the rate and share intents, and the timed close. Timed close is
 * checked through four things: the CloseReceiver alarm from Device.alarmFor, the close_status and
 * closeTime preferences, the countdown label, and, once the alarm fires, the recording Player and
 * an empty activity stack. Time checks allow 2000 ms around a now read just before the action.
 */
package com.evbedor.category.more;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.activity.AboutActivity;
import com.evbedor.category.activity.CommonQuestionActivity;
import com.evbedor.category.activity.CustomActivity;
import com.evbedor.category.activity.DownloadActivity;
import com.evbedor.category.activity.SettingActivity;
import com.evbedor.category.activity.SettingRecodingActivity;
import com.evbedor.category.activity.SettingStudyTipActivity;
import com.evbedor.category.activity.UserCenterActivity;
import com.evbedor.category.activity.WordStudyActivity;
import com.evbedor.category.alarmManager.AlarmClockActivity;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.entity.NewWordEntity;
import com.evbedor.category.host.Driver;
import com.evbedor.category.receiver.CloseReceiver;
import com.evbedor.category.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab: the user, the word count and theme, each row's screen, the timed close, rate and share. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    /**
     * Finds a view by id and returns its text; the view must be a TextView or the cast fails.
     */
    private static String text(Driver d, String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    @Test
    public void moreShowsTheUserWordsAndThemeAndEachRowOpensItsScreen() throws Exception {
        // Stored before sign-in, so the tab shows 粉色 for ThemePink when it first appears.
        SPUtil.put("theme", R.style.ThemePink);
        Driver d = Device.signedIn();
        d.click("我的");
        assertTrue(text(d, "@userName").startsWith("游客"));
        // The guest name shown is the one stored under set_user_name.
        assertEquals(SPUtil.getString("set_user_name", ""), text(d, "@userName"));
        assertEquals("粉色", text(d, "@item_theme_color"));

        // Insertion order is the click order; after each row, back must land on MainActivity again
        // before the next click.
        Map<String, Class<? extends Activity>> rows = new LinkedHashMap<>();
        rows.put("@userRl", UserCenterActivity.class);
        rows.put("@item_download", DownloadActivity.class);
        rows.put("@item_word", WordStudyActivity.class);
        rows.put("@item_history", SettingRecodingActivity.class);
        rows.put("@item_alarm", AlarmClockActivity.class);
        rows.put("@item_study", SettingStudyTipActivity.class);
        rows.put("@item_setting", SettingActivity.class);
        rows.put("@item_help", CommonQuestionActivity.class);
        rows.put("@item_feedback", CustomActivity.class);
        rows.put("@item_about", AboutActivity.class);
        NewWordEntity word = new NewWordEntity();
        word.word = "meadow";
        // Counted before one word is saved, and the label is checked only after the loop: 3 words
        // before gives 4个.
        int words = NewWordDbAdapter.getInstance(d.app()).getWordCount();
        NewWordDbAdapter.getInstance(d.app()).saveWord(word);
        for (Map.Entry<String, Class<? extends Activity>> row : rows.entrySet()) {
            d.click(row.getKey());
            // The row id names the failing row.
            assertEquals(row.getKey(), row.getValue(), d.top().getClass());
            d.key("back");
            assertEquals(MainActivity.class, d.top().getClass());
        }
        assertEquals((words + 1) + "个", text(d, "@item_word_num"));
    }

    @Test
    public void rateOpensTheMarketPageAndShareTheSystemChooser() throws Exception {
        Driver d = Device.signedIn();
        d.click("我的");
        // performClick followed by getNextStartedActivity reads the intent the app started,
        // without leaving the tab.
        d.find("@item_comment").performClick();
        Intent rate = shadowOf(d.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.evbedor.category", rate.getDataString());
        d.find("@item_shear").performClick();
        // Share goes through a chooser; the intent carrying the subject and text is the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(d.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(d.app().getString(R.string.shear_app_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(d.app().getString(R.string.shear_app_content)));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(d.app().getString(R.string.shear_app_url)));
    }

    @Test
    public void timedCloseCountsDownAndItsAlarmStopsPlaybackAndClosesTheApp() throws Exception {
        Driver d = Device.signedIn();
        Device.Player player = Device.player();
        d.click("我的");
        // Read before the toggle; the default is 30 minutes, 30 * 60000 = 1800000 ms past now.
        long now = System.currentTimeMillis();
        d.click("@timing_close_toggle");
        ShadowAlarmManager.ScheduledAlarm close = Device.alarmFor(d, CloseReceiver.class);
        assertEquals(now + 30 * 60000, close.triggerAtTime, 2000);
        assertTrue(SPUtil.get("close_status", false));
        // After 1.2 s the countdown must have ticked below 30:00, so the label reads 29:50 to
        // 29:59.
        Thread.sleep(1200);
        d.settle();
        assertTrue(text(d, "@timing_close_time"), text(d, "@timing_close_time").matches("29:5\\d"));

        Device.goOff(d, close);
        assertTrue(player.calls.contains("stopAndRelease"));
        // Firing the close alarm must stop playback and leave no activity on top.
        assertNull(d.top());
    }

    @Test
    public void theSeekBarSetsTheMinutesFromFiveUpAndTurningOffCancels() throws Exception {
        Driver d = Device.signedIn();
        d.click("我的");
        d.click("@timing_close_toggle");
        SeekBar bar = (SeekBar) d.find("@seekBar");
        // setProgress does not call onStopTrackingTouch, where the schedule is made, so the
        // listener is taken from the shadow and called by hand.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        bar.setProgress(2);
        // A progress of 2 is raised to the floor of 5 minutes.
        assertEquals(5, bar.getProgress());
        bar.setProgress(12);
        long now = System.currentTimeMillis();
        listener.onStopTrackingTouch(bar);
        // 12 minutes is 720000 ms past now, in AlarmManager and in closeTime alike.
        assertEquals(now + 12 * 60000, Device.alarmFor(d, CloseReceiver.class).triggerAtTime, 2000);
        assertEquals(now + 12 * 60000, SPUtil.get("closeTime", 0L), 2000);

        d.click("@timing_close_toggle");
        assertNull(Device.alarmFor(d, CloseReceiver.class));
        assertFalse(SPUtil.get("close_status", true));
        // The default of -1 makes an absent key fail; turning off must write 0.
        assertEquals(0L, (long) SPUtil.get("closeTime", -1L));
    }
}
