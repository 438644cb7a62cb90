/*
 * Robolectric tests that drive the word- and study-difficulty screens and the dictionary screen
 * through the shared Driver. They check what ends up in the SPUtil preferences, in the word book
 * and in the fake server's request log. Each test either signs in as a guest with
 * WordLookupTest.guest or launches one activity directly. Wherever an answer arrives
 * asynchronously, the test polls with WordLookupTest.until. Toasts and shown fields are read after
 * each tap, so the order of taps is the scenario itself.
 */
package com.evbedor.category.word;

import android.content.Intent;

import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.activity.DictionaryActivity;
import com.evbedor.category.activity.SettingActivity;
import com.evbedor.category.activity.StudyDifficultyActivity;
import com.evbedor.category.activity.WordDifficultyActivity;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.host.Driver;
import com.evbedor.category.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.evbedor.category.word.WordLookupTest.guest;
import static com.evbedor.category.word.WordLookupTest.shown;
import static com.evbedor.category.word.WordLookupTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14: WordDifficultyActivity from Setting; DictionaryActivity with WordDetailFragment; StudyDifficultyActivity. */
@RunWith(RobolectricTestRunner.class)
public class DifficultyAndDictionaryTest {
    @Test
    public void aWordDifficultyPickedFromSettingIsStoredWhereTheArticlesReadIt() throws Exception {
        Driver d = guest();
        d.click("@item_setting");
        d.click("@setting_word");
        assertTrue(d.top() instanceof WordDifficultyActivity);
        // The level list comes from the server, so the test waits for its first entry before
        // tapping anything on it.
        until(d, () -> d.find("四级词汇") != null);
        // Pressing next with no level chosen must only toast and leave the screen open, storing
        // nothing.
        d.click("@next");
        assertEquals("请您选择单词难度等级", ShadowToast.getTextOfLatestToast());
        d.click("四级词汇");
        d.click("@next");
        assertTrue(d.top() instanceof SettingActivity);
        assertEquals("四级词汇", shown(d, R.id.setting_result));
        // The choice is kept under two keys, the level id in word_difficulty_id and its string
        // form in word_difficulty_new; picking 四级词汇 gives "3" here, and 六级词汇 later gives 4 and
        // "4".
        assertEquals("3", SPUtil.getString("word_difficulty_new", ""));
        // Storing a level triggers a menu-tag request to the user host; until polls for it for up
        // to 5 s, and the assert fails if it never came.
        until(d, () -> d.server.requests.contains("GET user.wordapp.example/uc/menutag.json"));
        assertTrue(d.server.requests.contains("GET user.wordapp.example/uc/menutag.json"));

        // Again: the cached list with the stored choice; the back key keeps a new choice too.
        d.click("@setting_word");
        d.click("六级词汇");
        // Leaving with back instead of next must still save the new pick, which shows as both keys
        // moving from 3 to 4.
        d.key("back");
        assertEquals("六级词汇", shown(d, R.id.setting_result));
        assertEquals(4, SPUtil.getInt("word_difficulty_id", -1));
        assertEquals("4", SPUtil.getString("word_difficulty_new", ""));
    }

    @Test
    public void theDictionaryRetriesLowerCaseAndKeepsTheWord() {
        // Launched without sign-in, so this test depends only on the dictionary screen and the
        // fake server.
        Driver d = new Driver().launch(DictionaryActivity.class, null);
        d.type("@find_edit", "Water");
        d.click("@dict_ib_search");
        until(d, () -> d.find("@word_word") != null);
        // The typed "Water" is shown as "water", because the lookup is retried in lower case and
        // the lower-case headword is what stays on screen.
        assertEquals("water", shown(d, R.id.word_word));
        assertTrue(d.texts(), d.texts().contains("每天多喝水。"));
        d.click("@word_add");
        assertTrue(NewWordDbAdapter.getInstance(d.app()).hasWord("water"));
        d.rotate(); // the screen turns: the word stays shown
        assertEquals("water", shown(d, R.id.word_word));

        // An unknown word ends in a toast that names it in lower case, not in a detail view.
        d.type("@find_edit", "Qwerty");
        d.click("@dict_ib_search");
        until(d, () -> "没有找到 qwerty".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有找到 qwerty", ShadowToast.getTextOfLatestToast());

        // A query containing an ampersand must still reach the same not-found toast, lowered to
        // r&b.
        d.type("@find_edit", "R&B");
        d.click("@dict_ib_search");
        until(d, () -> "没有找到 r&b".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有找到 r&b", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredLevelPastTheServersListSelectsNothing() {
        Driver d = new Driver();
        // 7 lies beyond the levels the fake server lists, so no entry can be preselected, and next
        // must toast as if nothing were stored.
        SPUtil.put("word_difficulty_id", 7); // a level of an earlier, longer list
        d.launch(WordDifficultyActivity.class, new Intent(d.app(), WordDifficultyActivity.class).putExtra("isSetting", true));
        until(d, () -> d.find("四级词汇") != null);
        d.click("@next");
        assertEquals("请您选择单词难度等级", ShadowToast.getTextOfLatestToast());
        d.key("back");
        // Backing out without a pick leaves the stored 7 untouched.
        assertEquals(7, SPUtil.getInt("word_difficulty_id", -1));
    }

    @Test
    public void aStudyLevelIsStoredBeforeHomeAndBackAsksFirst() {
        Driver d = new Driver().launch(StudyDifficultyActivity.class, null);
        until(d, () -> d.find("进阶") != null);
        d.click("@next");
        assertEquals("请您选择学习难度等级", ShadowToast.getTextOfLatestToast());
        // Back asks for confirmation before leaving; 取消 dismisses that dialog, so the study screen
        // stays on top.
        d.key("back");
        d.click("取消");
        assertTrue(d.top() instanceof StudyDifficultyActivity);
        d.click("进阶");
        d.click("@next");
        // 进阶 is stored as study_difficulty 1, and then the menu-tag request to the other host and
        // the move to MainActivity follow.
        assertEquals(1, SPUtil.getInt("study_difficulty", -1));
        until(d, () -> d.server.requests.contains("GET mobtxt.example/uc/menutag.json"));
        assertTrue(d.server.requests.contains("GET mobtxt.example/uc/menutag.json"));
        assertTrue(d.top() instanceof MainActivity);
    }
}
