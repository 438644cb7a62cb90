/*
 * Exercises the screen for article types 1 and 2 (tabs, word lookup and the word book, favourites,
 * font size, sharing, error reports, downloads and word difficulty), opened from Home through a
 * Driver started as a guest. Results are checked against the server's data files, its request log
 * and the ArticleApi records. The public static helpers home, open, toast, asAnotherAccount and
 * tapWord are shared with AccountTest and ArticleT34Test. Every test begins with home, either
 * directly or through open, because home resets two statics that would otherwise carry over from
 * earlier tests in the same process.
 */
package com.evbedor.category.activity;

import android.content.Intent;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evbedor.category.AppManager;
import com.evbedor.category.R;
import com.evbedor.category.db.ArticleCollectDbAdapter;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.host.Driver;
import com.evbedor.category.manager.ArticleManager;
import com.evbedor.category.utils.RU;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.Utils;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.evbedor.category.widget.ADExtractWordPop;
import com.evbedor.category.widget.ExtractWordEditText;
import com.evbedor.standin.ArticleApi;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Article detail of types 1 and 2 (ArticleDetailsT1T2Activity), opened from Home as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ArticleT12Test {
    /** Signed in as a guest on Home, with the articles' auto-play (a setting) off: the player is not under test. */
    public static Driver home() throws Exception {
        // On a device each run starts in a new process; here one process runs every test, so the two statics the
        // article screens rely on are set back as a new process has them: the click throttle's last click and the
        // stack of open activities.
        Field last = RU.class.getDeclaredField("lastClickTime");
        // The field is private and static, so it is made accessible and set through null with no
        // instance.
        last.setAccessible(true);
        last.setLong(null, 0L);
        Field open = AppManager.class.getDeclaredField("activities");
        open.setAccessible(true);
        ((List<?>) open.get(null)).clear();
        // One second lets Home load its list before the auto-play setting is switched off and an
        // article is clicked.
        Driver d = new Driver().launchAsGuest();
        d.waitMs(1000);
        SPUtil.put("setting_autu_play", false);
        return d;
    }

    /** The article of that title opened from Home. */
    public static Driver open(String title) throws Exception {
        Driver d = home();
        d.click(title);
        // 1.5 s of app time lets the article's body load and its tabs fill before the test reads
        // the screen.
        d.waitMs(1500);
        return d;
    }

    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The latest toast's text comes first; with no toast String.valueOf gives "null". The text
        // of every TextView in its custom view follows, so callers can match on contains whichever
        // way the toast was built.
        StringBuilder sb = new StringBuilder(String.valueOf(ShadowToast.getTextOfLatestToast()));
        collect(toast == null ? null : toast.getView(), sb);
        return sb.toString();
    }

    /**
     * Walks the view tree depth first, adding each TextView's text after a space. Views that are
     * neither TextView nor ViewGroup, or null, add nothing.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(' ').append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** What another account does on this install, under its own user id; the signed-in id is set back after. */
    public static void asAnotherAccount(Runnable what) {
        // Swaps the stored user id around what.run(), so adapters that read set_user_id save or
        // look up under "another". The id in place before the call is put back afterwards.
        String uid = SPUtil.getString("set_user_id", "");
        SPUtil.put("set_user_id", "another");
        what.run();
        SPUtil.put("set_user_id", uid);
    }

    /** A tap on the word as a finger gives it: down and up over its first letter. */
    public static void tapWord(Driver d, String text, String word) {
        // text is both the view's full text, used to find it, and the string searched for the
        // word's offset.
        ExtractWordEditText view = (ExtractWordEditText) d.find(text);
        Layout layout = view.getLayout();
        int at = text.indexOf(word);
        // 2 px right of the word's first character and 12 px below its line top lands inside that
        // letter.
        float x = layout.getPrimaryHorizontal(at) + 2;
        float y = layout.getLineTop(layout.getLineForOffset(at)) + 12;
        // Down at 0 ms and up at 10 ms at the same point form a short tap. The half second after
        // it lets the lookup popup open.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        d.waitMs(500);
    }

    @Test
    public void aTextArticleShowsItsTabsAndWordsAndIsCachedAndCounted() throws Exception {
        // The hit counts live in a static map that outlasts each test, so the count is read first
        // and must grow by exactly one.
        int hits = ArticleApi.hits.getOrDefault("12402", 0);
        Driver d = open("Science Today: Bees and Flowers");
        String texts = d.texts();
        for (String tab : new String[]{"双语", "中文", "英文", "单词"}) {
            assertTrue(tab, texts.contains(tab));
        }
        assertTrue(texts.contains("Bees visit flowers to collect sweet nectar. 蜜蜂造访花朵以采集甜甜的花蜜。"));
        d.click("单词");
        texts = d.texts();
        assertTrue(texts, texts.contains("pollen") && texts.contains("n. 花粉") && texts.contains("[ˈnektə(r)]"));
        assertEquals(hits + 1, (int) ArticleApi.hits.get("12402"));
        // the body as the server keeps it, decrypted and cached as JSON
        String cached = Utils.readStream(new FileInputStream(DownLoadManager.getInstance().getJsonCachePath() + "/12402.json"));
        // Both sides are compared as parsed JSON, so formatting does not matter, only the content.
        assertEquals(JsonParser.parseString(d.server.data("articles/content/12402.json")), JsonParser.parseString(cached));
    }

    @Test
    public void theMenuFavouritesSetsTheFontAndShares() throws Exception {
        Driver d = open("Travel Notes: A Day in the Mountains");
        ProgramDetail theirs = new ProgramDetail();
        theirs.mId = "12406";
        // Another account favourites the same article first, so the removal below must touch only
        // the signed-in user's copy.
        asAnotherAccount(() -> ArticleCollectDbAdapter.getInstance(d.app()).saveArticle(theirs));
        d.click("@detail_menu");
        d.waitMs(400);
        d.click("收藏文章");
        assertTrue(toast().contains("收藏成功"));
        assertNotNull(ArticleCollectDbAdapter.getInstance(d.app()).getArticle("12406"));
        // Adding a favourite and removing it each post to the sync server as well.
        assertTrue(d.server.requests.contains("POST sync.example/ting/xihuan/wzadd.json"));
        d.waitMs(400);
        d.click("@detail_menu");
        d.waitMs(400);
        d.click("取消收藏");
        assertEquals(null, ArticleCollectDbAdapter.getInstance(d.app()).getArticle("12406"));
        assertTrue(d.server.requests.contains("POST sync.example/ting/xihuan/wzdel.json"));
        asAnotherAccount(() -> assertNotNull(ArticleCollectDbAdapter.getInstance(d.app()).getArticle("12406")));

        // font size: the first change goes to the largest, applied to the rows and kept
        d.waitMs(400);
        d.click("@detail_menu");
        d.waitMs(400);
        d.click("@detail_textface");
        int size = SPUtil.get("aricle_text_size", 0);
        // The first font change stores R.dimen.size_xl, and the rows must use its pixel size
        // within 0.5 px.
        assertEquals(R.dimen.size_xl, size);
        TextView row = (TextView) d.find("We left the village early and climbed the mountain path.\n我们一早离开村子，爬上了山路。\n");
        assertEquals(d.app().getResources().getDimensionPixelSize(size), row.getTextSize(), 0.5f);

        d.waitMs(400);
        // Sharing starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent, and the
        // article's link is in its text.
        d.find("@detail_share").performClick();
        Intent share = shadowOf(d.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://m.listening-app.example/article/12406.html"));
    }

    @Test
    public void anErrorReportReachesTheServerAndAnAudioArticleDownloads() throws Exception {
        Driver d = open("Weather Report: A Sunny Weekend");
        d.click("@title_comment_btn");
        // The second choice is sent as type "2" with the typed reason and the article's link and
        // category.
        d.click("@chose2");
        d.type("@et_chose4", "wrong time & date 错了");
        d.click("@confirm");
        d.waitMs(500);
        Map<String, String> report = ArticleApi.corrections.get(ArticleApi.corrections.size() - 1);
        assertEquals("12403", report.get("newsid"));
        assertEquals("2", report.get("type"));
        assertEquals("wrong time & date 错了", report.get("reason"));
        assertEquals("http://m.listening-app.example/article/12403.html?from=app&cat=124", report.get("url"));
        // The report names the stored user, with 可粉 expected when no name is stored.
        assertEquals(SPUtil.get("set_user_name", "可粉"), report.get("username"));

        d.waitMs(400);
        d.click("@article_down_btn");
        assertTrue(toast().contains("已加入到离线下载专区"));
        d.waitMs(2000);
        // The download takes 2 s of app time. Its saved path is the save folder plus the id with
        // ".mp3", and its size matches the server's file.
        String path = DownloadDbAdapter.getInstance(d.app()).getSavedFilePath("12403");
        assertEquals(DownLoadManager.getInstance().getSavePath() + "/12403.mp3", path);
        assertTrue(d.server.requests.contains("GET audio.cdn.example/mp3/12403.mp3"));
        assertEquals(new File(d.server.dataDir, "www/mp3/12403.mp3").length(), new File(path).length());

        // timed close and play mode open their dialogs
        d.waitMs(400);
        d.click("@article_timing_btn");
        // Each button is checked only by a control of its dialog appearing. The 30-minute option
        // shows first, then the dialog is closed with @concer before the play mode button is
        // tried.
        assertNotNull(d.find("@timing_30"));
        d.click("@concer");
        d.waitMs(400);
        d.click("@article_play_mode");
        assertNotNull(d.find("单曲循环"));
    }

    /**
     * The row's text exactly, so the view can be found by it and tapWord can locate "pollen" and
     * "feed" within it.
     */
    private static final String FEED = "While they feed, pollen sticks to their legs.\n它们进食时，花粉粘在它们的腿上。\n";

    @Test
    public void aTappedWordIsLookedUpAddedToTheWordBookAndRemoved() throws Exception {
        Driver d = open("Science Today: Bees and Flowers");
        NewWordDbAdapter words = NewWordDbAdapter.getInstance(d.app());
        // Deleted first, so the add below starts from a word book without pollen.
        words.deleteWord("pollen");
        tapWord(d, FEED, "pollen");
        assertEquals("pollen", ((TextView) d.find("@tv_word")).getText().toString());
        assertEquals("n. 花粉", ((TextView) d.find("@tv_meaning")).getText().toString());
        d.click("@ll_plus_minus");
        assertTrue(words.hasWord("pollen"));
        // Once added, the button reads 删除生词, a second click removes the word, and the add posts to
        // the sync server.
        assertEquals("删除生词", ((TextView) d.find("@plus_minus")).getText().toString());
        assertTrue(d.server.requests.contains("POST sync.example/ting/sc/add.json"));
        d.click("@ll_plus_minus");
        assertFalse(words.hasWord("pollen"));
        // a word the dictionary lacks closes the popup with a tip
        tapWord(d, FEED, "feed");
        assertTrue(toast().contains("该单词没有记录"));
        tapWord(d, FEED, "pollen");
        d.click("@ll_explain");
        // The explain button opens WordDetailActivity with the word as the "word" extra.
        WordDetailActivity detail = d.top();
        assertEquals("pollen", detail.getIntent().getStringExtra("word"));
    }

    @Test
    public void aWordLookedUpBeforeTheLastOneAnsweredShowsOnlyItsOwnResult() throws Exception {
        Driver d = open("Science Today: Bees and Flowers");
        ADExtractWordPop popup = new ADExtractWordPop(d.top());
        // Two lookups back to back from one popup. Only the second word's result may show, even if
        // the first answer comes back later.
        popup.lookupWord("feed");
        popup.lookupWord("pollen");
        d.waitMs(500);
        assertEquals("pollen", ((TextView) d.find("@tv_word")).getText().toString());
        assertEquals("n. 花粉", ((TextView) d.find("@tv_meaning")).getText().toString());
    }

    @Test
    public void theWordTabFollowsTheStoredDifficultyAndOnlyItReloads() throws Exception {
        Driver d = home();
        // Level "2" is stored before the article opens. Its word tab then lists nectar and
        // disappear but not the word with [siːd].
        SPUtil.put("word_difficulty_new", "2");
        d.click("Science Today: Bees and Flowers");
        d.waitMs(1500);
        d.click("单词");
        String texts = d.texts();
        assertTrue(texts, texts.contains("nectar") && texts.contains("disappear"));
        assertFalse(texts, texts.contains("[siːd]"));
        // back from the word difficulty screen with another level picked
        d.click("@detail_menu");
        d.waitMs(400);
        d.click("单词难度");
        assertTrue(d.top() instanceof WordDifficultyActivity);
        // The level is changed while the difficulty screen is on top. Going back reloads only the
        // word tab, which drops disappear while the text tabs keep their sentences.
        SPUtil.put("word_difficulty_new", "3");
        d.key("back");
        d.waitMs(500);
        texts = d.texts();
        assertTrue(texts.contains("pollen"));
        assertFalse(texts, texts.contains("disappear"));
        // the text tabs keep their sentences
        assertTrue(texts, texts.contains("Bees visit flowers to collect sweet nectar."));
    }

    @Test
    public void aFirstDifficultyPickedFromTheArticleReloadsTheWordTab() throws Exception {
        Driver d = open("Science Today: Bees and Flowers");
        d.click("单词");
        // With no level stored, every word shows, including the one spelled [siːd].
        assertTrue(d.texts(), d.texts().contains("[siːd]")); // none stored yet: every word
        d.click("@detail_menu");
        d.waitMs(400);
        d.click("单词难度");
        SPUtil.put("word_difficulty_new", "3");
        d.key("back");
        d.waitMs(500);
        assertFalse(d.texts(), d.texts().contains("disappear"));
    }

    @Test
    public void aSwitchOfZeroGivesTwoTabsAndAMissingArticleIsReported() throws Exception {
        Driver d = open("Travel Notes: A Day in the Mountains");
        String texts = d.texts();
        // This article shows only the 文章 and 单词 tabs, with no 双语 tab.
        assertTrue(texts, texts.contains("文章") && texts.contains("单词"));
        assertFalse(texts.contains("双语"));
        ProgramDetail missing = new ProgramDetail();
        // An id the server has no body for. Opening it gives the toast 服务器解析异常, and the menu then
        // refuses with 请等待文章加载完毕.
        missing.mId = "99999";
        missing.mTitle = "Gone";
        missing.mType = 1;
        missing.mDownload = "";
        d.launch(ArticleDetailsT1T2Activity.class, ArticleManager.createDetailIntent(d.top(), missing));
        d.waitMs(1500);
        assertTrue(toast().contains("服务器解析异常"));
        d.click("@detail_menu");
        assertTrue(toast().contains("请等待文章加载完毕"));
    }
}
