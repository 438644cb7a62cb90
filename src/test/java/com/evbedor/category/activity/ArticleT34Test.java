/*
 * Exercises the screen for article types 3 and 4, whose sentences are timed to the audio: the
 * tabs, seeking by tapping a sentence, full-screen text, single-sentence loops, word popups, error
 * reports and downloads. Player progress is faked by sending the progress broadcast directly, so
 * no audio has to play, and the screen's currentIndex and sentenceLoopSaved fields are read
 * directly. Navigation and toast reading come from ArticleT12Test.
 */
package com.evbedor.category.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evbedor.category.R;
import com.evbedor.category.constant.SociallyConfig;
import com.evbedor.category.db.DownloadDbAdapter;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.host.Driver;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.category.utils.Utils;
import com.evbedor.category.utils.manager.DownLoadManager;
import com.evbedor.standin.ArticleApi;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.evbedor.category.activity.ArticleT12Test.open;
import static com.evbedor.category.activity.ArticleT12Test.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Article detail of types 3 and 4 (ArticleDetailsT3T4Activity): sentences timed to the audio. */
@RunWith(RobolectricTestRunner.class)
public class ArticleT34Test {
    /** The player's progress as it broadcasts it. */
    private static void progress(Driver d, String id, int position) {
        // Every fake progress report claims a duration of 180000 ms (3 minutes). settle lets the
        // receiver run before the caller asserts.
        d.app().sendBroadcast(new Intent(SociallyConfig.progressBroadcastAction)
                .putExtra("id", id).putExtra("position", position).putExtra("duration", 180000));
        d.settle();
    }

    private static String full(Driver d) {
        return ((TextView) d.find("@article_full_content")).getText().toString();
    }

    @Test
    public void sentencesFollowTheAudioAndATapSeeksToOne() throws Exception {
        Driver d = open("Morning News: City Parks Open Early");
        // currentIndex is the sentence the screen treats as current, read straight from the
        // activity.
        ArticleDetailsT3T4Activity page = d.top();
        String texts = d.texts();
        for (String tab : new String[]{"双语", "中文", "英文", "生词", "讲解"}) {
            assertTrue(tab, texts.contains(tab));
        }
        d.click("讲解");
        assertTrue(d.texts().contains("from next Monday 表示“从下周一起”，介词 from 引出开始的时间。"));
        d.click("生词");
        assertTrue(d.texts().contains("n. 市长"));
        d.waitMs(400);
        d.click("adj. 新鲜的"); // a word's row is no sentence: nothing seeks
        assertEquals(0, page.currentIndex);
        d.click("英文");
        d.waitMs(400);
        d.click("Many people like to walk or run before work.");
        View row = d.find("Many people like to walk or run before work.");
        // The tapped row is highlighted with 0xffffdead and becomes sentence 1.
        assertEquals(0xffffdead, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(1, page.currentIndex);

        // full-screen text moves with the progress the player broadcasts
        d.waitMs(400);
        d.click("@article_full_btn");
        assertTrue(full(d).startsWith("Many people like to walk or run before work."));
        // 24100 ms falls in the mayor sentence. The clock shows 00:24, and the expected bar value
        // 13 equals 24100 × 100 / 180000 = 13.39 truncated.
        progress(d, "12401", 24100);
        assertTrue(full(d).startsWith("The mayor said the change will help families enjoy fresh air.\n\n市长说"));
        assertEquals("00:24", ((TextView) page.findViewById(R.id.paly_current_time)).getText().toString());
        assertEquals(13, ((SeekBar) page.findViewById(R.id.play_mp3_seekbar)).getProgress());
        d.waitMs(400);
        // The next button moves the full-screen text on one sentence, and the return button hides
        // the full-screen panel.
        d.click("@full_play_next");
        assertTrue(full(d).startsWith("Guards will keep the gates safe during the early hours."));
        d.waitMs(400);
        d.click("@full_return");
        assertEquals(View.GONE, page.findViewById(R.id.article_full).getVisibility());
    }

    @Test
    public void aFirstDifficultyPickedFromTheArticleReloadsTheNewWordsTab() throws Exception {
        Driver d = open("Morning News: City Parks Open Early");
        d.click("生词");
        assertTrue(d.texts(), d.texts().contains("adj. 新鲜的")); // none stored yet: every word
        d.click("@detail_menu");
        d.click("@word_setting");
        // Picking level 2 for the first time from the article's menu drops adj. 新鲜的 from the new
        // words tab once the user goes back.
        SPUtil.put("word_difficulty_new", "2");
        d.key("back");
        d.waitMs(500);
        assertFalse(d.texts(), d.texts().contains("adj. 新鲜的"));
    }

    @Test
    public void aSentenceLoopsItsCountBeforeMovingOn() throws Exception {
        Driver d = open("Health Tips: Drink More Water");
        ArticleDetailsT3T4Activity page = d.top();
        // A long press opens the loop count setting, and "+" raises the count from 1 to 2.
        d.longClick("@sentences_play_mode");
        d.click("+");
        assertEquals("2", ((TextView) ((ViewGroup) d.find("@pmn_chose1")).getChildAt(1)).getText().toString());
        d.click("@circulation_dialog");
        // Progress at 11900 ms ends sentence 0. With a count of 2 the sentence replays twice
        // before the third report moves it to sentence 1.
        for (int loop = 0; loop < 2; loop++) {
            progress(d, "12405", 11900);
            d.waitMs(100);
            assertEquals("loop " + loop, 0, page.currentIndex);
        }
        progress(d, "12405", 11900);
        assertEquals(1, page.currentIndex);
        // a tap on the icon turns the loop off: sentences follow the audio again
        d.waitMs(400);
        d.click("@sentences_play_mode");
        assertTrue(toast().contains("单句循环已关闭"));
        // With the loop off, the same kind of report simply follows the audio, so 23900 ms gives
        // sentence 2.
        progress(d, "12405", 23900);
        assertEquals(2, page.currentIndex);

        // the last sentence loops its count, then the loop is off and a tap turns it on again
        d.waitMs(400);
        d.click("@mp3_play"); // playing: the end of the audio closes the last sentence
        d.waitMs(400);
        d.click("长按可设定单句循环次数"); // the first playing's guide
        d.click("英文");
        d.waitMs(400);
        d.click("Fruit and soup also add water to our diet.");
        assertEquals(4, page.currentIndex);
        d.waitMs(400);
        d.click("@sentences_play_mode");
        // 179700 ms is near the end of the 180000 ms audio. After repeated reports on the last
        // sentence, the loop switches itself off.
        for (int loop = 0; loop < 3; loop++) {
            progress(d, "12405", 179700);
            d.waitMs(100);
        }
        assertFalse(d.find("@sentences_play_mode").isSelected());
        d.waitMs(400);
        d.click("@sentences_play_mode");
        assertTrue(toast().contains("单句循环已开启"));
        progress(d, "12405", 179700);
        d.waitMs(100);
        // After the loop is turned on again, one more end-of-audio report shows as
        // sentenceLoopSaved 1.
        assertEquals(1, page.sentenceLoopSaved); // looped once more
    }

    @Test
    public void type4HasTwoTabsAndALongPressedWordReportAndDownloadWork() throws Exception {
        Driver d = open("Sports Roundup: The Final Match");
        String texts = d.texts();
        assertTrue(texts, texts.contains("文章") && texts.contains("生词"));
        assertFalse(texts.contains("双语"));
        NewWordDbAdapter words = NewWordDbAdapter.getInstance(d.app());
        // Deleted first, so a long press on the first row can add "The" with the toast 添加生词成功.
        words.deleteWord("The");
        d.longClick("The final match was played in front of a full stadium.\n决赛在座无虚席的体育场里进行。");
        assertEquals("The", ((TextView) d.find("@tv_word")).getText().toString());
        assertEquals("art. 这，那", ((TextView) d.find("@tv_meaning")).getText().toString());
        d.click("@ll_plus_minus");
        assertTrue(toast().contains("添加生词成功"));
        assertTrue(words.hasWord("The"));

        d.waitMs(400);
        d.click("@title_comment_btn");
        d.click("@chose3");
        // Choice 3 sent with no typed reason is reported as type "3" with the reason 用户未填写.
        d.click("@confirm");
        d.waitMs(500);
        Map<String, String> report = ArticleApi.corrections.get(ArticleApi.corrections.size() - 1);
        assertEquals("12404", report.get("newsid"));
        assertEquals("3", report.get("type"));
        assertEquals("用户未填写", report.get("reason"));
        assertEquals("http://m.listening-app.example/article/12404.html?from=app&cat=124", report.get("url"));
        assertTrue(d.server.requests.contains("GET api.example/comment/correct.php"));

        d.waitMs(400);
        d.click("@article_down_btn");
        d.waitMs(2000);
        assertTrue(d.server.requests.contains("GET audio.cdn.example/mp3/12404.mp3"));
        assertNotNull(DownloadDbAdapter.getInstance(d.app()).getSavedFilePath("12404"));
    }

    @Test
    public void aSentenceWithoutEnglishShowsItsChineseInTheBilingualTab() throws Exception {
        Driver d = ArticleT12Test.home();
        JsonObject body = JsonParser.parseString(d.server.data("articles/content/12401.json")).getAsJsonObject();
        body.getAsJsonArray("content").get(1).getAsJsonObject().remove("en");
        // The edited body is written to the JSON cache before the article opens, and the screen
        // shows that cached version. Sentence 1 has lost its "en" field.
        Utils.writeToFile(DownLoadManager.getInstance().getJsonCachePath() + "/12401.json", body.toString());
        d.click("Morning News: City Parks Open Early");
        d.waitMs(1500);
        ListView bilingual = (ListView) d.find("The city parks will open at six in the morning from next Monday.\n从下周一起，城市公园将在早上六点开门。").getParent();
        // Row 1 of the bilingual list then shows only the Chinese sentence.
        assertEquals("许多人喜欢在上班前散步或跑步。", ((TextView) bilingual.getChildAt(1)).getText().toString());
    }
}
