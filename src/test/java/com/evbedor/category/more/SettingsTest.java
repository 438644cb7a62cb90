/*
 * Checks the settings screens by their effects elsewhere. Those effects are the keep-screen-on
 * wake lock seen through ShadowPowerManager, flags read back by ArticleManager and SPUtil, and the
 * picture cache and downloads removed from disk and from DownloadDbAdapter. They also include free
 * and total space of two volumes from ShadowStatFs, and the daily study reminder scheduled on
 * AlarmReceiver. Files are made with fileIn so their sizes are not zero. The SD card case swaps in
 * the WithSdCard shadow, whose static sdcard directory is set before the Driver is created.
 */
package com.evbedor.category.more;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.TextView;

import com.evbedor.category.R;
import com.evbedor.category.activity.SettingActivity;
import com.evbedor.category.activity.SettingCacheActivity;
import com.evbedor.category.activity.SettingSaveLocalActivity;
import com.evbedor.category.activity.SettingStudyTipActivity;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.host.Driver;
import com.evbedor.category.manager.ArticleManager;
import com.evbedor.category.receiver.AlarmReceiver;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.evbedor.category.widget.ToggleButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 设置: the toggles where they are read, the cache screen, the download location and the study reminder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String text(Driver d, String id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    /**
     * Creates the parent folders and writes 4096 zero bytes, replacing any file already there, so
     * the file adds a nonzero size.
     */
    private static File fileIn(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        return file;
    }

    @Test
    public void eachToggleIsKeptAndTakesEffectWhereItIsRead() throws Exception {
        Driver d = Device.signedIn();
        d.click("我的");
        d.click("设置");
        // Opening settings takes a screen wake lock; the latest one must be held.
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        assertTrue(screenOn.isHeld());
        // Turning iv_play_light off releases it, and the cache screen opened next holds none
        // either.
        d.click("@iv_play_light");
        assertFalse(screenOn.isHeld());
        d.click("缓存空间管理");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        d.key("back");

        d.click("@iv_auto_play");
        // Auto play is read back through ArticleManager rather than through the preference.
        assertFalse(ArticleManager.isAutoPlay());
        d.click("@iv_auto_play_dict");
        d.click("@iv_shake_phone");
        d.click("@tb_wifi_download");
        // Each default is the opposite of the expected value, so an unwritten key fails; the key
        // names are spelled as the app stores them.
        assertFalse(SPUtil.getBoolean("setting_autu_play_dict", true));
        assertTrue(SPUtil.getBoolean("setting_shake_phone", false));
        assertFalse(SPUtil.getBoolean("setting_wifi_download", true));

        // A new instance of the screen must show the stored states in each ToggleButton.toggleOn.
        SettingActivity again = d.launch(SettingActivity.class, null).top();
        assertFalse(((ToggleButton) again.findViewById(R.id.iv_play_light)).toggleOn);
        assertFalse(((ToggleButton) again.findViewById(R.id.iv_auto_play)).toggleOn);
        assertTrue(((ToggleButton) again.findViewById(R.id.iv_shake_phone)).toggleOn);
        d.click("@iv_play_light");
        // Turning it back on holds a new wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void cacheScreenMeasuresThePictureCacheAndClearsIt() throws Exception {
        Driver d = new Driver();
        // A 4096-byte file in the image loader's disk cache directory, so the label is not 0 B
        // before clearing.
        File picture = fileIn(ImageLoader.getInstance().getDiskCache().getDirectory().getPath(), "thumb-1");
        d.launch(SettingCacheActivity.class, null);
        assertFalse("0 B".equals(text(d, "@tv_pic_cache")));
        d.click("@delete_cache");
        assertFalse(picture.exists());
        assertEquals("0 B", text(d, "@tv_pic_cache"));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingDownloadsAsksFirstThenEmptiesTheDownloadListAndFolder() throws Exception {
        // Set before the Driver is built and before the download path is read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Driver d = new Driver();
        File mp3 = fileIn(DownLoadManager.getInstance().getExternalPicsPath(), "12401.mp3");
        ProgramDetail queued = new ProgramDetail();
        queued.mId = "12401";
        queued.mDownload = "http://mp3.example/12401.mp3";
        // Saved as an unfinished download, which the clear must remove from the table.
        DownloadDbAdapter.getInstance(d.app()).saveApp(queued);
        d.launch(SettingCacheActivity.class, null);
        // Selecting the download cache makes delete ask first; the mp3 stays until 确定 is pressed.
        d.click("@toggle_mp3_cache");
        d.click("@delete_cache");
        assertTrue(d.texts().contains("该操作会删除所有已下载的文件"));
        assertTrue(mp3.exists());
        d.click("确定");
        assertFalse(mp3.exists());
        assertTrue(DownloadDbAdapter.getInstance(d.app()).getUnfinishedApps().isEmpty());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    /** A device with a removable SD card: the app's files directory on it is the second external one. */
    @Implements(className = "android.app.ContextImpl")
    public static class WithSdCard extends ShadowContextImpl {
        /**
         * Static, set by the test before launch and read on every call.
         */
        static File sdcard;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Exactly two entries: the primary directory first, then the SD card.
            return new File[]{getExternalFilesDir(type), sdcard};
        }
    }

    @Test
    @Config(shadows = WithSdCard.class)
    public void downloadLocationShowsBothVolumesAndKeepsTheChoice() throws Exception {
        // A temporary folder laid out like an app's files directory on a card.
        WithSdCard.sdcard = new File(Files.createTempDirectory("sdcard1").toFile(), "Android/data/com.evbedor.category/files");
        WithSdCard.sdcard.mkdirs();
        Driver d = new Driver();
        // Blocks are 4096 bytes: 1000 blocks = 4096000 bytes, shown as 4.10 MB, and 250 available
        // = 1024000, shown as 1.02 MB. The card's 2000 and 1500 give 8.19 MB and 6.14 MB, with MB
        // counted as 1000000 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        ShadowStatFs.registerStats(WithSdCard.sdcard, 2000, 1500, 1500);
        d.launch(SettingSaveLocalActivity.class, null);
        assertEquals("可用 1.02 MB / 共 4.10 MB", text(d, "@phoneCapacity"));
        assertEquals("可用 6.14 MB / 共 8.19 MB", text(d, "@sdcardCapacity"));

        d.click("@sdcardSeleted");
        // Choosing the card stores savaPathIsExternal and moves the save path under it; choosing
        // the phone undoes both.
        assertTrue(SPUtil.getBoolean("savaPathIsExternal", false));
        assertTrue(DownLoadManager.getInstance().getSavePath().startsWith(WithSdCard.sdcard.getPath()));
        d.click("@locationSeleted");
        assertFalse(SPUtil.getBoolean("savaPathIsExternal", true));
        assertFalse(DownLoadManager.getInstance().getSavePath().startsWith(WithSdCard.sdcard.getPath()));
    }

    @Test
    public void studyReminderGoesOffDailyAndItsNotificationOpensHomePlaying() throws Exception {
        Driver d = Device.signedIn();
        Device.Player player = Device.player();
        d.click("我的");
        d.click("学习小贴士");
        d.click("@study_state");
        ShadowAlarmManager.ScheduledAlarm reminder = Device.alarmFor(d, AlarmReceiver.class);
        // Repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.interval);
        d.key("back");

        Device.goOff(d, reminder);
        // Firing posts 学习提醒; tapping it must open the article screen for 12401 with the playlist
        // queued first.
        Notification n = Device.notification(d, "学习提醒");
        Device.tap(d, n);
        assertTrue(d.top().getClass().getSimpleName().startsWith("ArticleDetails"));
        assertEquals("12401", ((ProgramDetail) d.top().getIntent().getParcelableExtra("channel")).mId);
        assertTrue(player.calls.toString(), player.calls.get(0).startsWith("refreshMusicList"));
    }

    @Test
    public void aTimePickedWhileTheReminderIsOffIsKeptButOnlyScheduledWhenTurnedOn() throws Exception {
        Driver d = new Driver();
        d.launch(SettingStudyTipActivity.class, null);
        d.click("@study_time_setting");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle();
        // The label is zero-padded, while the stored hour is the bare number as a string.
        assertEquals("08:05", text(d, "@study_time"));
        assertEquals("8", SPUtil.getString("study_TIME_settinghour", ""));
        // With the reminder off, nothing is scheduled.
        assertNull(Device.alarmFor(d, AlarmReceiver.class));

        d.click("@study_state");
        ShadowAlarmManager.ScheduledAlarm reminder = Device.alarmFor(d, AlarmReceiver.class);
        assertNotNull(reminder);
        // The trigger is read in the default time zone; it must be at 8:05 and lie after now.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminder.triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertTrue(reminder.triggerAtTime > System.currentTimeMillis());
        // Turning it off again cancels the alarm.
        d.click("@study_state");
        assertNull(Device.alarmFor(d, AlarmReceiver.class));
    }
}
