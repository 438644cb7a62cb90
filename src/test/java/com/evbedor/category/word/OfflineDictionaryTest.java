package com.evbedor.category.word;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.evbedor.category.R;
import com.evbedor.category.activity.SettingDownloadActivity;
import com.evbedor.category.activity.WordDetailActivity;
import com.evbedor.category.host.Driver;
import com.evbedor.category.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.evbedor.category.word.WordLookupTest.guest;
import static com.evbedor.category.word.WordLookupTest.shown;
import static com.evbedor.category.word.WordLookupTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: Setting → SettingDownloadActivity → UpdateService downloads and unpacks WORD.db; lookups with no network use it; delete. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDictionaryTest {
    @Test
    public void theDownloadedDictionaryAnswersWithNoNetworkUntilDeleted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Driver d = guest();
        d.click("@item_setting");
        d.click("@download_word");
        SettingDownloadActivity screen = d.top();
        d.click("下载");
        // The system's part: run the service the screen started.
        Intent[] started = new Intent[1];
        until(d, () -> (started[0] = shadowOf(d.app()).getNextStartedService()) != null
                && UpdateService.class.getName().equals(started[0].getComponent().getClassName()));
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, started[0]).create().startCommand(0, 1);
        until(d, () -> "删除".equals(((TextView) screen.findViewById(R.id.download1)).getText().toString()));
        File db = new File(d.app().getFilesDir().getParent(), "databases/WORD.db");
        assertTrue(db.isFile());
        assertEquals("删除", ((TextView) screen.findViewById(R.id.download1)).getText().toString());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(d.server.requests.contains("GET api.wordapp.example/app/new/WORD.7z"));

        shadowOf((ConnectivityManager) d.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        d.key("back");
        d.key("back");
        d.click("@menu_word");
        d.type("@find_edit", "water");
        d.click("@dict_ib_search");
        assertEquals("n. 水；v. 浇水", shown(d, R.id.word_mean));
        d.type("@find_edit", "qwerty");
        d.click("@dict_ib_search");
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        d.launch(WordDetailActivity.class, new Intent(d.app(), WordDetailActivity.class).putExtra("word", "hello"));
        assertEquals("int. 你好；喂", shown(d, R.id.word_mean));

        d.launch(SettingDownloadActivity.class, null);
        d.click("删除");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(db.exists());
        assertEquals("下载", shown(d, R.id.download1));
    }
}
