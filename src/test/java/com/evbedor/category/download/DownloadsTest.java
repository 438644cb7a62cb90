/*
 * Drives offline downloads through the UI. Articles are ticked in Home's batch mode, the files
 * come from the Driver's server, and the tests read back progress, pause state, stored files, the
 * request log and database status. start resets state that lives across tests in one JVM: the
 * DownLoadManager singleton, the download database and saved files. It can also throttle transfers
 * through a system property, which fullSpeed clears after each test. row, text, percent, titles
 * and saved let assertions find list rows by visible text and map article ids to the files the
 * database records.
 */
package com.evbedor.category.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.activity.DownloadActivity;
import com.evbedor.category.activity.DownloadSuccessListActivity;
import com.evbedor.category.activity.DownloadTabActivity;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.host.Driver;
import com.evbedor.category.media.voice.ServiceManager;
import com.evbedor.category.utils.manager.DownLoadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline downloads: articles queued on Home, More's 离线下载 (DownloadActivity with DownLoadListFragment), the
 * in-progress list (DownloadTabActivity) and the finished list per category (DownloadSuccessListActivity), with
 * DownLoadManager and DownloadService moving the files from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Titles exactly as shown; rows are found by matching these texts in full.
     */
    static final String NEWS = "Morning News: City Parks Open Early", WEATHER = "Weather Report: A Sunny Weekend",
            SPORTS = "Sports Roundup: The Final Match", ROAD = "The Road Not Taken", BEES = "Science Today: Bees and Flowers";

    @After
    public void fullSpeed() {
        // System properties outlive a test, so the throttle that start may set is removed here to
        // keep a slow rate from reaching the next test.
        System.clearProperty("standin.bytesPerSecond");
    }

    @Test
    public void queuedArticlesShowProgressPauseResumeAndEndUpUnderTheirCategories() throws Exception {
        // At 500 bytes a second, transfers last long enough to catch progress mid-way and to pause
        // one.
        Driver d = start(500);
        queue(d, "英语新闻", NEWS, WEATHER, SPORTS);
        queue(d, "英文美文", ROAD);
        d.click("我的");
        d.click("@item_download");
        assertTrue(d.top() instanceof DownloadActivity);
        // Four unfinished: the three news articles plus the one essay from the second channel.
        assertEquals("未完成：4个", text(row(d.top().findViewById(R.id.offline_list), R.id.title, "正在离线"), R.id.des));

        d.click("正在离线");
        ListView list = ((DownloadTabActivity) d.top()).findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        d.waitMs(2000);
        int shown = percent(row(list, R.id.app_title, NEWS));
        // A value strictly between 0 and 100 shows that the two-second wait caught the transfer
        // mid-way.
        assertTrue(shown > 0 && shown < 100);
        row(list, R.id.app_title, NEWS).findViewById(R.id.down_layout).performClick();
        d.settle();
        assertEquals("已暂停", text(row(list, R.id.app_title, NEWS), R.id.speed_txt));
        assertEquals("继续", text(row(list, R.id.app_title, NEWS), R.id.downLoadtxt));
        // NEWS is paused and ROAD is not, so over the next three seconds only ROAD's file may
        // grow, showing that the pause applies per item.
        File news = saved(d, "12401");
        File road = saved(d, "12501");
        long kept = news.length(), roadBefore = road.length();
        d.waitMs(3000);
        assertEquals(kept, news.length());
        assertTrue(road.length() > roadBefore);
        assertTrue(percent(row(list, R.id.app_title, NEWS)) >= shown);

        row(list, R.id.app_title, NEWS).findViewById(R.id.down_layout).performClick();
        d.settle();
        assertEquals("等待中", text(row(list, R.id.app_title, NEWS), R.id.downLoadtxt));
        d.waitMs(40000); // three transfers at a time: the resumed one starts when another ends
        d.waitMs(40000);
        assertEquals(0, list.getAdapter().getCount());
        // The resumed request asks for a Range starting at the byte count kept at the pause, and
        // the finished file must equal the served bytes exactly.
        assertTrue(d.server.requests.contains("GET audio.cdn.example/mp3/12401.mp3 bytes=" + kept + "-"));
        assertArrayEquals(served(d, "mp3/12401.mp3"), Files.readAllBytes(news.toPath()));

        d.key("back");
        ListView categories = d.top().findViewById(R.id.offline_list);
        // The in-progress category row is gone once nothing is unfinished.
        assertNull(row(categories, R.id.title, "正在离线"));
        assertEquals("已下载：4个", text(row(categories, R.id.title, "全部离线节目"), R.id.des));
        assertEquals("已下载：3个", text(row(categories, R.id.title, "英语新闻"), R.id.des));
        assertEquals("已下载：1个", text(row(categories, R.id.title, "英文美文"), R.id.des));
        // The expected size is the sum of the four saved files, formatted with
        // Formatter.formatFileSize next to the free space on external storage, so the text must
        // match character for character.
        long files = 0;
        for (String id : Arrays.asList("12401", "12403", "12404", "12501")) {
            files += saved(d, id).length();
        }
        assertEquals("已下载  " + Formatter.formatFileSize(d.app(), files) + ",剩余空间 "
                + Formatter.formatFileSize(d.app(), new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes()),
                ((TextView) d.find("@tv_size_info")).getText().toString());

        d.click("英文美文");
        assertEquals(Arrays.asList(ROAD), titles(d));
    }

    @Test
    public void inProgressScreenPausesAndStartsAllAndDeletesTheSelected() throws Exception {
        Driver d = start(500);
        queue(d, "英语新闻", NEWS, WEATHER);
        d.launch(DownloadTabActivity.class, null);
        ListView list = d.top().findViewById(R.id.listView);
        d.waitMs(2000);
        d.click("全部暂停");
        // File sizes at the moment of pausing all; three seconds later both must be unchanged.
        long[] kept = {saved(d, "12401").length(), saved(d, "12403").length()};
        d.waitMs(3000);
        for (String title : Arrays.asList(NEWS, WEATHER)) {
            assertEquals("已暂停", text(row(list, R.id.app_title, title), R.id.speed_txt));
        }
        assertEquals(kept[0], saved(d, "12401").length());
        assertEquals(kept[1], saved(d, "12403").length());

        d.click("全部开始");
        assertEquals("等待中", text(row(list, R.id.app_title, WEATHER), R.id.downLoadtxt));
        d.waitMs(3000);
        assertTrue(saved(d, "12403").length() > kept[1]);
        // The restarted weather transfer asked for the range that starts at its paused size.
        assertTrue(d.server.requests.contains("GET audio.cdn.example/mp3/12403.mp3 bytes=" + kept[1] + "-"));

        d.click("编辑");
        d.click("全选");
        assertEquals("取消全选", ((TextView) d.find("@tv_start_all")).getText().toString());
        File news = saved(d, "12401");
        // Deleting the selected rows must empty the list, remove the partial file and leave no
        // unfinished row in the database.
        d.click("删除");
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(news.exists());
        assertEquals(0, DownloadDbAdapter.getInstance(d.app()).countUnfinishedApps());
    }

    @Test
    public void aRowTickedForDeletionStaysTickedWhenTheListScrolls() throws Exception {
        Driver d = start(500);
        d.click("英语新闻");
        d.click("@fab");
        d.click("全选");
        d.click("@downButton");
        d.launch(DownloadTabActivity.class, null);
        ListView list = d.top().findViewById(R.id.listView);
        d.click("编辑");
        // The id is read from the adapter before the swipe, and the delete after scrolling must
        // still remove that row from the database.
        String first = ((ProgramDetail) list.getAdapter().getItem(0)).mId;
        list.getChildAt(0).findViewById(R.id.checkBox).performClick();
        d.swipe("up", "@listView");
        d.click("删除");
        assertNull(DownloadDbAdapter.getInstance(d.app()).getAppById(first));
    }

    @Test
    public void finishedListShowsTheChosenCategoryPlaysOfflineSortsAndDeletes() throws Exception {
        // A rate of 0 leaves the throttle unset, so files arrive at once and the finished lists
        // are complete when opened.
        Driver d = start(0);
        queue(d, "英语新闻", NEWS, WEATHER, SPORTS);
        queue(d, "英文美文", ROAD);
        d.click("我的");
        d.click("@item_download");
        d.click("英语新闻");
        assertEquals(Arrays.asList(NEWS, WEATHER, SPORTS), titles(d));

        List<ArrayList<ProgramDetail>> queued = new ArrayList<>();
        // Replacing the application's ServiceManager with one that records each refreshMusicList
        // call captures the playlist handed over when an item is tapped.
        KekeApplication.getInstance().serviceManager = new ServiceManager(d.app()) {
            @Override
            public void refreshMusicList(ArrayList<ProgramDetail> list) {
                queued.add(new ArrayList<>(list));
            }
        };
        // With no active network, the tapped item must be played from local files.
        network(d, false);
        ListView list = d.top().findViewById(R.id.listView);
        int pos = list.getPositionForView(row(list, R.id.title, WEATHER));
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Intent detail = shadowOf(d.app()).getNextStartedActivity();
        assertEquals("12403", detail.<ProgramDetail>getParcelableExtra("channel").mId);
        assertEquals(1, queued.size());
        List<String> ids = new ArrayList<>();
        for (ProgramDetail p : queued.get(0)) {
            ids.add(p.mId);
            // The local path follows the first '@' in mDownload. If there were no '@', indexOf
            // would return -1 and the whole string would be taken, failing the path check.
            String local = p.mDownload.substring(p.mDownload.indexOf('@') + 1);
            assertEquals(saved(d, p.mId).getPath(), local);
            assertTrue(new File(local).exists());
        }
        // Every finished article of the category is queued in list order, not only the tapped one.
        assertEquals(Arrays.asList("12401", "12403", "12404"), ids);

        d.click("@menu");
        d.click("排序");
        // 排序 reverses the shown order, and the order survives leaving and reopening the category.
        assertEquals(Arrays.asList(SPORTS, WEATHER, NEWS), titles(d));
        d.key("back");
        d.click("英语新闻");
        assertEquals(Arrays.asList(SPORTS, WEATHER, NEWS), titles(d));
        d.click("@menu");
        d.click("编辑");
        File weather = saved(d, "12403");
        list = d.top().findViewById(R.id.listView);
        row(list, R.id.title, WEATHER).findViewById(R.id.checkBox).performClick();
        d.click("删除");
        assertEquals(Arrays.asList(SPORTS, NEWS), titles(d)); // the reload keeps the 排序 order
        assertFalse(weather.exists());
        d.key("back");
        // Deleting one file lowers both the category count and the all-programs count by one.
        assertEquals("已下载：2个", text(row(d.top().findViewById(R.id.offline_list), R.id.title, "英语新闻"), R.id.des));
        assertEquals("已下载：3个", text(row(d.top().findViewById(R.id.offline_list), R.id.title, "全部离线节目"), R.id.des));
    }

    @Test
    public void aReloadChecksTheFilesPastAnArticleWithoutSound() throws Exception {
        Driver d = start(0);
        queue(d, "英语新闻", NEWS, BEES, WEATHER, SPORTS);
        d.click("我的");
        d.click("@item_download");
        d.click("英语新闻");
        assertEquals(Arrays.asList(NEWS, BEES, WEATHER, SPORTS), titles(d));
        // SPORTS's file is removed outside the app, so the reload after deleting NEWS walks past
        // BEES and finds the file missing.
        assertTrue(saved(d, "12404").delete()); // gone from the storage meanwhile
        d.click("@menu");
        d.click("编辑");
        ListView list = d.top().findViewById(R.id.listView);
        row(list, R.id.title, NEWS).findViewById(R.id.checkBox).performClick();
        d.click("删除");
        // The record of the missing file is expected to carry status 3 afterwards.
        assertEquals(3, DownloadDbAdapter.getInstance(d.app()).getAppById("12404").getAppStatus());
    }

    @Test
    public void articlesDeletedFromTheFinishedListNoLongerShowAsDownloadedOnHome() throws Exception {
        Driver d = start(0);
        queue(d, "英语新闻", NEWS, WEATHER);
        d.waitMs(2000);
        d.click("我的");
        d.click("@item_download");
        d.click("英语新闻");
        d.click("@menu");
        d.click("编辑");
        d.click("全选");
        d.click("删除");
        d.key("back");
        d.key("back");
        d.click("首页");
        d.waitMs(500);
        for (String title : Arrays.asList(NEWS, WEATHER)) {
            // The title is passed as the assertion message, and the isDownload marker on each Home
            // row must be hidden after the deletions.
            assertEquals(title, View.GONE, row((ListView) d.find("@list"), R.id.title, title).findViewById(R.id.isDownload).getVisibility());
        }
    }

    @Test
    public void aTransferTheServerRefusesShowsItsErrorThenWaitsPausedForAnotherTry() throws Exception {
        Driver d = start(0);
        // The record is written straight to the database with status 2 and a URL the server lacks.
        // Opening the in-progress screen starts it, and the failure appears in the rate text.
        ProgramDetail gone = new ProgramDetail();
        gone.mId = "99999";
        gone.mTitle = "Gone Away";
        gone.catId = 124;
        gone.mDownload = "http://audio.cdn.example/mp3/99999.mp3";
        gone.setSavedFilePath(DownLoadManager.getInstance().getSavePath() + "/99999.mp3");
        gone.setAppStatus(2);
        DownloadDbAdapter.getInstance(d.app()).saveApp(gone);
        d.launch(DownloadTabActivity.class, null);
        ListView list = d.top().findViewById(R.id.listView);
        assertTrue(text(row(list, R.id.app_title, "Gone Away"), R.id.rate_txt).contains("HTTP 404"));
        // Status 8 right after the failure, and still 8 one second later with 继续 on the button,
        // shows the item waits for the user rather than retrying.
        assertEquals(8, DownloadDbAdapter.getInstance(d.app()).getAppById("99999").getAppStatus());
        d.waitMs(1000);
        assertEquals("继续", text(row(list, R.id.app_title, "Gone Away"), R.id.downLoadtxt));
        assertEquals(8, DownloadDbAdapter.getInstance(d.app()).getAppById("99999").getAppStatus());
        // The logged request has no bytes= suffix because nothing had been saved before.
        assertTrue(d.server.requests.contains("GET audio.cdn.example/mp3/99999.mp3"));
    }

    /**
     * A guest on Wi-Fi (no mobile-data prompt) with no downloads left from earlier runs in this JVM; files go out at
     * RATE bytes a second of the app's clock (0: at once).
     */
    static Driver start(long rate) throws Exception {
        Driver d = new Driver(); // first: DownLoadManager fixes its paths on the storage the Driver mounts
        if (rate > 0) {
            System.setProperty("standin.bytesPerSecond", String.valueOf(rate));
        }
        // The manager and the database are shared across tests, so leftover transfers are
        // cancelled and apps and categories are cleared before anything else.
        DownLoadManager.getInstance().cancelAll();
        DownloadDbAdapter db = DownloadDbAdapter.getInstance(KekeApplication.getInstance());
        db.clearAllApps();
        db.clearCategories();
        for (String dir : Arrays.asList("mp3", "app")) {
            // The app directory comes from the mp3 save path; replace swaps every "mp3" in that
            // path. listFiles returns null for a missing directory, which is treated here as
            // empty.
            File[] left = new File(DownLoadManager.getInstance().getSavePath().replace("mp3", dir)).listFiles();
            for (File f : left == null ? new File[0] : left) {
                f.delete();
            }
        }
        network(d, true);
        return d.launchAsGuest();
    }

    static void network(Driver d, boolean on) {
        // A null network info clears the active network, which the app sees as offline.
        shadowOf((ConnectivityManager) d.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Home's batch download: the channel from the drawer, the articles ticked, 离线下载. */
    static void queue(Driver d, String channel, String... titles) {
        d.click(channel);
        d.click("@fab");
        for (String title : titles) {
            d.click(title);
        }
        d.click("@downButton");
    }

    /**
     * Looks only at rows currently laid out as child views, not the whole adapter, and returns
     * null when none matches. contentEquals compares against the TextView's CharSequence as is.
     */
    static View row(ListView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && text.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int percent(View row) {
        // The rate text is a percentage such as "42%"; anything else there, such as an error
        // message, makes parseInt throw.
        return Integer.parseInt(text(row, R.id.rate_txt).replace("%", ""));
    }

    static List<String> titles(Driver d) {
        // The top screen must be a DownloadSuccessListActivity or the cast fails, and only visible
        // rows are read.
        ListView list = ((DownloadSuccessListActivity) d.top()).findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.title));
        }
        return titles;
    }

    static File saved(Driver d, String id) {
        // Resolves an id to the path the database records for it, so the file may not exist yet.
        return new File(DownloadDbAdapter.getInstance(d.app()).getAppById(id).getSavedFilePath());
    }

    static byte[] served(Driver d, String path) throws Exception {
        // The served bytes are read directly from the server's data directory under www/, for
        // byte-for-byte comparison with the downloaded files.
        return Files.readAllBytes(new File(d.server.dataDir, "www/" + path).toPath());
    }
}
