/*
 * Tests of the word book: words added from a lookup are studied in WordStudyActivity one card at a
 * time, moved by horizontal flings, and can be removed again. fling builds a raw touch gesture on
 * the top window. lookUpAndAdd types a word, searches, waits for the headword, adds it and checks
 * the success toast. Additions and removals are checked both in NewWordDbAdapter and in the sync
 * requests the fake server records.
 */
package com.evbedor.category.word;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evbedor.category.R;
import com.evbedor.category.activity.WordStudyActivity;
import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.host.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.evbedor.category.word.WordLookupTest.guest;
import static com.evbedor.category.word.WordLookupTest.shown;
import static com.evbedor.category.word.WordLookupTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 13: words added from a lookup go into the word book, which WordStudyActivity (生词本) studies. */
@RunWith(RobolectricTestRunner.class)
public class WordBookTest {
    /** A finger's horizontal fling across the top screen. */
    static void fling(Driver d, boolean left) {
        // Events go to the decor view so that whichever view inside the activity handles swipes
        // receives them.
        View root = d.top().getWindow().getDecorView();
        // The swipe crosses 80% of the width at mid-height: a left fling goes from 0.9 to 0.1 of
        // the width and a right fling the reverse, so on a 480 px wide screen a left fling runs
        // from 432 to 48.
        float y = root.getHeight() / 2f, from = root.getWidth() * (left ? 0.9f : 0.1f), to = root.getWidth() * (left ? 0.1f : 0.9f);
        long t = SystemClock.uptimeMillis();
        // Down, move and up share the down time t and are stamped 0, 30 and 60 ms later, so the
        // whole gesture takes 60 ms.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        d.settle();
    }

    static void lookUpAndAdd(Driver d, String word) {
        d.type("@find_edit", word);
        d.click("@dict_ib_search");
        // Waits for a TextView showing exactly the word, the form in which texts() lists it.
        until(d, () -> d.texts().contains("TextView \"" + word + "\""));
        d.click("@word_add");
        assertEquals("添加生词成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedWordsAreStudiedOneBySwipeAndCanBeRemoved() throws Exception {
        Driver d = guest();
        d.click("@menu_word");
        lookUpAndAdd(d, "water");
        lookUpAndAdd(d, "hello");
        // Each addition is also synced to the server with a POST that may arrive after the toast,
        // hence the poll.
        until(d, () -> d.server.requests.contains("POST sync.example/ting/sc/add.json"));
        assertTrue(d.server.requests.contains("POST sync.example/ting/sc/add.json"));
        d.key("back");
        d.click("@menu_radio");
        until(d, () -> d.find("@word_content") != null);
        assertTrue(d.top() instanceof WordStudyActivity);
        // The first card shows water, and one left fling moves on to hello.
        assertEquals("water", shown(d, R.id.word_content));
        assertEquals("n. 水；v. 浇水", shown(d, R.id.desc));
        // Tapping the cover reveals the example sentences.
        d.click("@tv_cover");
        until(d, () -> d.texts().contains("Please water the flowers."));
        assertTrue(d.texts(), d.texts().contains("Please water the flowers."));

        fling(d, true);
        assertEquals("hello", shown(d, R.id.word_content));
        // Moving to the next card covers it again.
        assertNotNull(d.find("@tv_cover"));
        fling(d, true);
        // After the last card, a further fling brings up the study control, which starts again
        // from water.
        d.click("@study");
        assertEquals("water", shown(d, R.id.word_content));

        // On the study screen, the add button removes the current word: water goes, hello stays.
        d.click("@word_add");
        assertEquals("删除生词成功", ShadowToast.getTextOfLatestToast());
        assertFalse(NewWordDbAdapter.getInstance(d.app()).hasWord("water"));
        assertTrue(NewWordDbAdapter.getInstance(d.app()).hasWord("hello"));
        until(d, () -> d.server.requests.contains("POST sync.example/ting/sc/delete.json"));
        assertTrue(d.server.requests.contains("POST sync.example/ting/sc/delete.json"));
    }

    @Test
    public void anEmptyWordBookTakesSwipes() {
        Driver d = new Driver().launch(WordStudyActivity.class, null);
        // With no words, flings in either direction must not leave the screen, and no card
        // appears.
        fling(d, true);
        fling(d, false);
        assertTrue(d.top() instanceof WordStudyActivity);
        assertNull(d.find("@word_content"));
    }
}
