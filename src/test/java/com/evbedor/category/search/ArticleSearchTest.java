/*
 * Tests article search by title. The server answers each keyword, and matches are marked in each
 * result title with red ForegroundColorSpans. A tap queues every result through the application's
 * ServiceManager and starts the article screen. Keywords are kept once each in
 * SearchHistoryDbAdapter. The answered helper settles until the results area shows, and calls
 * counts the search requests the server has recorded, so a search refused on the device can be
 * told from one that went out.
 */
package com.evbedor.category.search;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.category.KekeApplication;
import com.evbedor.category.R;
import com.evbedor.category.activity.ArticleDetailsT3T4Activity;
import com.evbedor.category.activity.SearchActivity;
import com.evbedor.category.db.SearchHistoryDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.host.Driver;
import com.evbedor.category.media.voice.ServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's 搜索: article search by title over the stand-in server, its keyword history and opening a result. */
@RunWith(RobolectricTestRunner.class)
public class ArticleSearchTest {
    @Test
    public void searchFromTheDrawerMarksMatchesAndATapQueuesTheListAndOpensTheArticle() throws Exception {
        Driver d = new Driver().launchAsGuest();
        List<ArrayList<ProgramDetail>> queued = new ArrayList<>();
        // Replaces the playback facade. It copies each list it is given and does not call super,
        // so nothing plays and later changes to the list leave the record as it was.
        KekeApplication.getInstance().serviceManager = new ServiceManager(d.app()) {
            @Override
            public void refreshMusicList(ArrayList<ProgramDetail> list) {
                queued.add(new ArrayList<>(list));
            }
        };
        d.click("@menu_search");
        SearchActivity search = d.top();
        d.type("@search_et_input", "zebra");
        d.click("搜索");
        answered(d, search);
        // zebra matches no title, which shows 无数据了.
        assertEquals("无数据了", ShadowToast.getTextOfLatestToast());
        d.type("@search_et_input", "the");
        d.click("搜索");
        answered(d, search);

        // Expected ids come from the same data the server answers with: titles containing the word
        // "the" in any case.
        List<String> expected = new ArrayList<>();
        JSONArray all = new JSONObject(d.server.data("articles/124.json")).getJSONArray("list");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("title").toLowerCase().contains("the")) {
                expected.add(all.getJSONObject(i).getString("id"));
            }
        }
        ListView list = search.findViewById(R.id.search_result_lv);
        assertEquals(expected.size(), list.getAdapter().getCount());
        View row = list.getChildAt(0);
        Spanned title = (Spanned) ((TextView) row.findViewById(R.id.item_title)).getText();
        ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        // Occurrences are counted case-insensitively: splitting The Cat and the Hat on (?i)the
        // gives three pieces, so two marks. The limit of -1 keeps a trailing empty piece, so a
        // title ending in "the" is counted too.
        assertEquals(title.toString().split("(?i)the", -1).length - 1, marks.length);
        for (ForegroundColorSpan mark : marks) {
            assertEquals(Color.RED, mark.getForegroundColor());
            // Each span must be red and cover exactly one "the", in any case.
            assertEquals("the", title.subSequence(title.getSpanStart(mark), title.getSpanEnd(mark)).toString().toLowerCase());
        }
        // The first row's category label.
        assertEquals("英语新闻", ((TextView) row.findViewById(R.id.list_cat)).getText().toString());

        int pos = 0;
        // Scans the adapter from position 0 for the item with id 12404.
        while (!"12404".equals(((ProgramDetail) list.getAdapter().getItem(pos)).mId)) {
            pos++;
        }
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Intent detail = shadowOf(d.app()).getNextStartedActivity();
        // The click must start ArticleDetailsT3T4Activity with 12404 as its channel.
        assertEquals(ArticleDetailsT3T4Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("12404", detail.<ProgramDetail>getParcelableExtra("channel").mId);
        assertEquals(1, queued.size());
        List<String> ids = new ArrayList<>();
        for (ProgramDetail p : queued.get(0)) {
            ids.add(p.mId);
        }
        // The one queued list must hold every result; comparing sets ignores order.
        assertEquals(new TreeSet<>(expected), new TreeSet<>(ids));
    }

    @Test
    public void historyKeepsEachKeywordOnceSearchesAgainFromItAndClears() throws Exception {
        Driver d = new Driver();
        SearchActivity search = d.launch(SearchActivity.class, null).top();
        if (d.find("清除历史记录") != null) { // a search of an earlier test in this JVM may still be listed
            d.click("清除历史记录");
        }
        assertTrue(d.find("暂无搜索记录") != null);
        EditText input = search.findViewById(R.id.search_et_input);
        // An empty keyword only shows a toast and sends no request.
        int before = calls(d);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(before, calls(d));

        d.type("@search_et_input", "the");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        answered(d, search);
        d.click("搜索");
        answered(d, search);
        d.type("@search_et_input", "Night");
        d.click("搜索");
        answered(d, search);
        // Three searches make three requests, though the keyword "the" was used twice.
        assertEquals(before + 3, calls(d));
        d.click("@clear_edit");
        // 取消 closes the screen.
        d.click("取消");
        assertTrue(search.isFinishing());

        search = d.launch(SearchActivity.class, null).top();
        GridView grid = search.findViewById(R.id.searchHistory);
        assertEquals(2, grid.getAdapter().getCount());
        // History shows each keyword once, in the order it was first searched.
        assertEquals(Arrays.asList("the", "Night"), Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));
        d.click("Night");
        // Tapping a history keyword searches it again, and the database still holds two keywords.
        answered(d, search);
        ListView list = search.findViewById(R.id.search_result_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Music: A Night of Jazz", ((ProgramDetail) list.getAdapter().getItem(0)).mTitle);
        assertEquals(2, SearchHistoryDbAdapter.getInstance(d.app()).getKeywords().size());

        search = d.launch(SearchActivity.class, null).top();
        if (d.find("清除历史记录") != null) { // a search of an earlier test in this JVM may still be listed
            d.click("清除历史记录");
        }
        assertTrue(d.find("暂无搜索记录") != null);
        assertEquals(View.GONE, search.findViewById(R.id.searchHistory).getVisibility());
        // After clearing, the grid is hidden and getKeywords returns null rather than an empty
        // list.
        assertNull(SearchHistoryDbAdapter.getInstance(d.app()).getKeywords());
    }

    @Test
    public void aKeywordWithABracketIsMarkedAsTyped() throws Exception {
        Driver d = new Driver();
        SearchActivity search = d.launch(SearchActivity.class, null).top();
        // The bracket is matched as a plain character, and the marked span keeps the title's own
        // case: (Part for (part.
        d.type("@search_et_input", "(part");
        d.click("搜索");
        answered(d, search);
        Spanned title = (Spanned) ((TextView) d.find("@item_title")).getText();
        ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("(Part", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());
    }

    /** Settles until the search's answer has come back from the server and the results area shows. */
    private static void answered(Driver d, SearchActivity search) {
        // At most 50 settles; if the results never show, the loop simply ends and later assertions
        // fail.
        for (int i = 0; i < 50 && search.findViewById(R.id.search_layout).getVisibility() != View.VISIBLE; i++) {
            d.settle();
        }
    }

    private static int calls(Driver d) {
        int n = 0;
        // Iterates a copy of the recorded requests; each search posts once to
        // /app/mobile/index.php, which the count checks above rely on.
        for (String r : new ArrayList<>(d.server.requests)) {
            n += r.endsWith("/app/mobile/index.php") ? 1 : 0;
        }
        return n;
    }
}
