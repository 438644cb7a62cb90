/*
 * Word-lookup tests, plus the helpers the other word tests import: until polls on the Driver's
 * clock, guest signs in as a guest and waits for MainActivity, and shown reads a TextView's text
 * by resource id. The tests cover typed and dictated lookups with their meanings and example
 * sentences, the recent-word history in WordSearchDbAdapter, a turned screen, an unknown word, and
 * WordDetailActivity started with a word extra.
 */
package com.evbedor.category.word;

import android.content.Intent;
import android.widget.TextView;

import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.activity.SearchGroupActivity;
import com.evbedor.category.activity.WordDetailActivity;
import com.evbedor.category.db.WordSearchDbAdapter;
import com.evbedor.category.host.Driver;

import org.junit.After;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 11: Explore's 查词 → FindWordFragment (typed or spoken) → "word_searchword" → WordInfoFragment; history; WordDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class WordLookupTest {
    @After
    public void quiet() {
        System.clearProperty("speech.said");
    }

    /** Lets the app's clock run until the condition holds (answers over the network take real time), at most 5 s. */
    static void until(Driver d, BooleanSupplier condition) {
        // The condition is checked before each wait, so one that already holds costs nothing. 50
        // rounds of 100 ms make the 5 s limit, and running out fails nothing here; the caller's
        // assert does.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            d.waitMs(100);
        }
    }

    /** A guest on the main screen (the sign-in answer takes real time). */
    static Driver guest() throws Exception {
        Driver d = new Driver().launchAsGuest();
        // If MainActivity never appears within 5 s, the Driver is still returned, and the first
        // step that needs the main screen fails.
        until(d, () -> d.top() instanceof MainActivity);
        return d;
    }

    static String shown(Driver d, int id) {
        // Turns the id back into its entry name so it can use the Driver's "@name" lookup;
        // R.id.word_mean becomes "@word_mean". A missing view gives a NullPointerException, and a
        // view that is not a TextView gives a ClassCastException.
        return ((TextView) d.find("@" + d.app().getResources().getResourceEntryName(id))).getText().toString();
    }

    @Test
    public void typedAndSpokenWordsShowTheirDetailsAndGoIntoTheHistory() throws Exception {
        Driver d = guest();
        d.click("@menu_word");
        assertTrue(d.top() instanceof SearchGroupActivity);
        d.type("@find_edit", "water");
        d.click("@dict_ib_search");
        until(d, () -> d.find("@word_word") != null);
        assertEquals("water", shown(d, R.id.word_word));
        assertEquals("n. 水；v. 浇水", shown(d, R.id.word_mean));
        // The example sentences stay hidden until the menu is expanded.
        d.click("@expand_menu");
        assertTrue(d.texts(), d.texts().contains("Drink more water every day.") && d.texts().contains("请给花浇水。"));

        System.setProperty("speech.said", "hello");
        // The field is emptied first so that it holds only the dictated word afterwards.
        d.click("@clear_edit");
        d.click("@ib_speak");
        assertEquals("hello", shown(d, R.id.find_edit));
        d.click("@dict_ib_search");
        until(d, () -> d.texts().contains("int. 你好；喂"));
        assertEquals("int. 你好；喂", shown(d, R.id.word_mean));
        d.click("@expand_menu");
        assertTrue(d.texts(), d.texts().contains("She said hello to everyone in the room."));

        // The history is checked through the string form of its list, whose entries contain text
        // such as word=hello.
        String recent = String.valueOf(WordSearchDbAdapter.getInstance(d.app()).getRecentWords());
        assertTrue(recent, recent.contains("word=hello") && recent.contains("word=water"));
        d.key("back");
        d.click("@menu_word");
        // The history is listed on the lookup screen, and tapping water there looks it up again.
        d.click("water");
        until(d, () -> d.find("@word_mean") != null);
        assertEquals("n. 水；v. 浇水", shown(d, R.id.word_mean));
    }

    @Test
    public void aLookedUpWordStaysWhenTheScreenTurns() throws Exception {
        Driver d = guest();
        d.click("@menu_word");
        d.type("@find_edit", "water");
        d.click("@dict_ib_search");
        until(d, () -> d.find("@word_word") != null);
        // rotate recreates the screen, and the shown word must survive that.
        d.rotate();
        assertEquals("water", shown(d, R.id.word_word));
    }

    @Test
    public void aWordTheDictionaryLacksIsReportedAndNotKept() throws Exception {
        Driver d = guest();
        d.click("@menu_word");
        d.type("@find_edit", "qwerty");
        d.click("@dict_ib_search");
        // Waits for any toast at all, then checks which one it is.
        until(d, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("很抱歉,没有查询到结果", ShadowToast.getTextOfLatestToast());
        assertNull(d.find("@word_word"));
        // A word that was not found must not enter the history.
        assertFalse(String.valueOf(WordSearchDbAdapter.getInstance(d.app()).getRecentWords()).contains("word=qwerty"));
    }

    @Test
    public void wordDetailShowsTheWordItIsStartedWith() {
        Driver d = new Driver();
        // Launched directly with the word extra; the detail screen needs no sign-in.
        d.launch(WordDetailActivity.class, new Intent(d.app(), WordDetailActivity.class).putExtra("word", "travel"));
        until(d, () -> d.find("@word_mean") != null);
        assertEquals("v. 旅行；n. 旅行", shown(d, R.id.word_mean));
    }
}
