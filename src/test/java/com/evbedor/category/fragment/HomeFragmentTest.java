/*
 * Checks the Home tab's article list through HomeFragment's fields and the Driver. The tests cover
 * the first page, a short later page that ends paging, a pull-down that reloads page one, a tap
 * that marks an article read and opens it, edit mode's offline download, and ad slots read from
 * stored settings. Each test starts from home() and compares the result against the server's data
 * files and request log.
 */
package com.evbedor.category.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.activity.ArticleDetailsT1T2Activity;
import com.evbedor.category.activity.ArticleDetailsT3T4Activity;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.db.ReadDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.host.Driver;
import com.evbedor.category.manager.ArticleManager;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.youdao.sdk.nativeads.YouDaoAdAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import static com.evbedor.category.activity.ArticleT12Test.home;
import static com.evbedor.category.activity.ArticleT12Test.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Home tab: the channel's articles, paging, refresh, a tap, edit mode's offline download, the ad slots. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Finds the pager's first page by the tag that FragmentPagerAdapter gives each page:
     * "android:switcher:", then the pager's id, then the position. The result is null if that page
     * was never created.
     */
    private static HomeFragment fragment(Driver d) {
        MainActivity main = d.top();
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
    }

    @Test
    public void theChannelListsPageByPageAndRefreshes() throws Exception {
        Driver d = home();
        HomeFragment home = fragment(d);
        // The whole channel is in the server's articles/124.json under "list", and the first page
        // shows its first 20 entries in order.
        JsonArray all = JsonParser.parseString(d.server.data("articles/124.json")).getAsJsonObject().getAsJsonArray("list");
        assertEquals(20, home.programDetails.size());
        assertEquals(all.get(0).getAsJsonObject().get("title").getAsString(), home.programDetails.get(0).mTitle);
        // scrolled to the end: the next page comes, and being shorter than 20 it is the last
        ListView list = home.listView.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        d.settle();
        String api = "POST mob.example/app/mobile/index.php";
        // The request count is taken just before the scroll events, so the check below proves that
        // two idle events before the reply start one load, not two.
        int asked = Collections.frequency(d.server.requests, api);
        home.listView.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        home.listView.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // again before the reply
        d.waitMs(1000);
        assertEquals(asked + 1, Collections.frequency(d.server.requests, api));
        assertEquals(all.size(), home.programDetails.size());
        assertEquals(2, home.adapter.getFooterState());
        // pulled down from the top: page one again, in place of the list
        list.setSelection(0);
        d.settle();
        float x = home.listView.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px from the top and moves 20 px every 20 ms. Step 20 reaches y = 410
        // at t + 400, and the finger lifts at t + 420.
        home.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            home.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 20, 0));
        }
        home.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, 410, 0));
        d.waitMs(2000);
        // A refresh replaces the list with page one instead of appending to it, so the size drops
        // back to 20.
        assertEquals(20, home.programDetails.size());
        assertEquals(1, home.adapter.getFooterState());
    }

    @Test
    public void aTapMarksTheArticleReadHandsTheListToThePlayerAndOpensIt() throws Exception {
        Driver d = home();
        HomeFragment home = fragment(d);
        d.click("Health Tips: Drink More Water");
        // The tap must record 12405 as read, give ArticleManager a list the same size as the
        // fragment's that holds its fifth entry, and put the article in the opened screen's extra.
        assertTrue(ReadDbAdapter.getInstance(d.app()).isRead("12405"));
        assertEquals(home.programDetails.size(), ArticleManager.programs.size());
        assertTrue(ArticleManager.programs.contains(home.programDetails.get(4)));
        ArticleDetailsT3T4Activity page = d.top();
        assertEquals("12405", ((ProgramDetail) page.getIntent().getParcelableExtra("channel")).mId);
        d.key("back");
        // Back on the list, the read title is drawn in the opaque grey 0xff999999.
        assertEquals(0xff999999, ((android.widget.TextView) d.find("Health Tips: Drink More Water")).getCurrentTextColor());
    }

    @Test
    public void editModeDownloadsTheCheckedArticlesAfterTheMobileNetworkWarning() throws Exception {
        Driver d = home();
        View fab = d.find("@fab");
        assertTrue(fab.getTop() > ((View) fab.getParent()).getHeight() / 2); // bottom right, the edit bar hidden
        d.click("@fab");
        assertEquals(View.VISIBLE, d.find("@bottom_all").getVisibility());
        d.click("Morning News: City Parks Open Early");
        d.click("Science Today: Bees and Flowers");
        d.click("@downButton");
        assertNotNull(d.find("现在是非WIFI网络,确定要下载吗?"));
        d.click("确定");
        d.waitMs(2000);
        assertTrue(toast().contains("已加入到离线下载专区"));
        // The bar is looked up from the root view because find skips views that are not shown, so
        // a gone bar would come back as null.
        assertEquals(View.GONE, d.find("@fab").getRootView().findViewById(R.id.bottom_all).getVisibility());
        DownloadDbAdapter db = DownloadDbAdapter.getInstance(d.app());
        String mp3 = db.getSavedFilePath("12401");
        // An audio article is saved under the save path as its id plus .mp3. The local length
        // equals the server file's, so the whole file arrived.
        assertEquals(DownLoadManager.getInstance().getSavePath() + "/12401.mp3", mp3);
        assertTrue(d.server.requests.contains("GET audio.cdn.example/mp3/12401.mp3"));
        assertEquals(new File(d.server.dataDir, "www/mp3/12401.mp3").length(), new File(mp3).length());
        // a text article keeps only its body, read offline from the cache
        assertEquals(4, db.getAppById("12402").getAppStatus());
        assertTrue(new File(DownLoadManager.getInstance().getJsonCachePath(), "12402.json").isFile());
    }

    @Test
    public void adsFromTheStoredConfigWrapTheListAndTapsStillOpenTheirArticle() throws Exception {
        Driver d = home();
        // The ad config is stored after home() has already built the screen, so a new MainActivity
        // is launched. The config asks for the home_native ad at list indexes 1 and 4.
        SPUtil.put("adConfig", "[{\"adId\":\"home_native\",\"adIsShow\":true,\"adIndexs\":[1,4]}]");
        d.launch(MainActivity.class, null);
        d.waitMs(1000);
        HomeFragment home = fragment(d);
        // The list's adapter is a HeaderViewListAdapter, so the ad adapter is found by unwrapping
        // it.
        assertTrue(((HeaderViewListAdapter) home.listView.getRefreshableView().getAdapter()).getWrappedAdapter() instanceof YouDaoAdAdapter);
        // With ads inserted, list positions no longer match article positions, so tapping the
        // title for 12403 must still open 12403.
        d.click("Weather Report: A Sunny Weekend");
        ArticleDetailsT1T2Activity page = d.top();
        assertEquals("12403", ((ProgramDetail) page.getIntent().getParcelableExtra("channel")).mId);
    }
}
