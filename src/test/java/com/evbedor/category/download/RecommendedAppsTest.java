/*
 * Drives the Explore tab's row for one recommended game from start to finish: a tap refused while
 * offline, a download paused and resumed, the install intent, then the open intent once the
 * package is installed. Each step is checked on the row's button label, the download table's
 * unfinished count, the APK's length and the server's request log.
 */
package com.evbedor.category.download;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;

import com.evbedor.category.R;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.host.Driver;
import com.evbedor.category.utils.manager.DownLoadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Explore's recommended apps (ExploreFragment, BestAppAdapter): the list from the server, download, pause, resume, install, open. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {
    static final String GAME = "com.example.wordgame";

    /**
     * System properties outlive a test in the same JVM, so the transfer-rate property is cleared
     * after every test.
     */
    @After
    public void fullSpeed() {
        System.clearProperty("standin.bytesPerSecond");
    }

    @Test
    public void aRecommendedAppDownloadsWithPauseAndResumeThenInstallsAndOpens() throws Exception {
        Driver d = DownloadsTest.start(2000);
        d.click("发现");
        assertTrue(d.server.requests.contains("GET mob2015.app.example/app/json/child/124_app_android.json"));
        assertEquals("下载", button(d, "英语电台").getText().toString());

        // While offline, a tap must stop at the toast and leave no unfinished app in the download
        // table.
        DownloadsTest.network(d, false);
        button(d, "单词消消乐").performClick();
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DownloadDbAdapter.getInstance(d.app()).countUnfinishedApps());

        DownloadsTest.network(d, true);
        button(d, "单词消消乐").performClick();
        d.settle();
        assertEquals("等待中", button(d, "单词消消乐").getText().toString());
        d.waitMs(3000);
        // The pattern accepts only 1% to 99%, so both 0% and 100% fail: after 3000 ms the transfer
        // is under way but not finished.
        assertTrue(button(d, "单词消消乐").getText().toString().matches("[1-9][0-9]?%"));
        button(d, "单词消消乐").performClick();
        d.settle();
        assertEquals("继续", button(d, "单词消消乐").getText().toString());
        // The APK is under the audio save path with every "mp3" in that path replaced by "app",
        // and it is named after the package, as in com.example.wordgame.apk.
        File apk = new File(DownLoadManager.getInstance().getSavePath().replace("mp3", "app"), GAME + ".apk");
        assertEquals(1, DownloadDbAdapter.getInstance(d.app()).countUnfinishedApps());
        // While the download is paused the file must not grow, so its length is kept and compared
        // again 3000 ms later.
        long kept = apk.length();
        d.waitMs(3000);
        assertEquals(kept, apk.length());
        button(d, "单词消消乐").performClick();
        d.settle();
        d.waitMs(30000);
        assertEquals("安装", button(d, "单词消消乐").getText().toString());
        // The resumed request asks only for the bytes past the kept length: after 40000 bytes it
        // would end in bytes=40000-, instead of starting again from zero.
        assertTrue(d.server.requests.contains("GET mob2015.app.example/app/apk/" + GAME + ".apk bytes=" + kept + "-"));
        assertArrayEquals(Files.readAllBytes(new File(d.server.dataDir, "www/app/apk/" + GAME + ".apk").toPath()),
                Files.readAllBytes(apk.toPath()));

        button(d, "单词消消乐").performClick();
        Intent install = shadowOf(d.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk.getPath(), install.getDataString());

        // the system installs the package; back on the main screen the row offers to open it
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        shadowOf(d.app().getPackageManager()).installPackage(info);
        // The open tap is answered by a launcher activity registered for a MAIN, LAUNCHER intent
        // limited to the game's package, and its class name is what the last assertion expects.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = GAME;
        launcher.activityInfo.name = GAME + ".Start";
        shadowOf(d.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), launcher);
        d.click("我的");
        d.click("@item_download");
        d.key("back");
        assertEquals("打开", button(d, "单词消消乐").getText().toString());
        button(d, "单词消消乐").performClick();
        assertEquals(GAME + ".Start", shadowOf(d.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The download button on the row that shows NAME. */
    static Button button(Driver d, String name) {
        // Climbs from the view showing NAME through its parents until one of them holds a
        // downloadButton. If NAME is not shown, or no ancestor holds a button, this throws instead
        // of returning null.
        View v = d.find(name);
        while (v.findViewById(R.id.downloadButton) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(R.id.downloadButton);
    }
}
