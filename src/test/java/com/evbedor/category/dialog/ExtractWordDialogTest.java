/*
 * Runs the word dialog over an open article. A server lookup fills in the meaning and phonetics.
 * The plus/minus control adds the word to, then removes it from, both the local word book and the
 * server's per-user sync data. An unknown word produces a toast instead. Each step waits on the
 * Driver's clock so the lookups can complete before the assertions.
 */
package com.evbedor.category.dialog;

import android.widget.TextView;

import com.evbedor.category.db.NewWordDbAdapter;
import com.evbedor.category.entity.NewWordEntity;
import com.evbedor.category.host.Driver;
import com.evbedor.category.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.evbedor.category.activity.ArticleT12Test.asAnotherAccount;
import static com.evbedor.category.activity.ArticleT12Test.open;
import static com.evbedor.category.activity.ArticleT12Test.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The word dialog over an article: looked up on the server, added to and removed from the word book. */
@RunWith(RobolectricTestRunner.class)
public class ExtractWordDialogTest {
    @Test
    public void aWordIsLookedUpAddedAndRemovedAndAnUnknownOneIsTold() throws Exception {
        Driver d = open("Morning News: City Parks Open Early");
        NewWordEntity theirs = new NewWordEntity();
        theirs.word = "trophy";
        theirs.meaning = "their own note";
        // The word is saved under another account and then deleted under this one. The meaning
        // asserted after adding must therefore come from the server lookup, not from the other
        // account's note.
        asAnotherAccount(() -> NewWordDbAdapter.getInstance(d.app()).saveWord(theirs));
        NewWordDbAdapter words = NewWordDbAdapter.getInstance(d.app());
        words.deleteWord("trophy");
        // create() returns the dialog, so show can be called on the same instance for both words.
        ExtractWordDialog dialog = new ExtractWordDialog(d.top()).create();
        dialog.show("trophy");
        d.waitMs(500);
        assertEquals("n. 奖杯", ((TextView) d.find("@tv_meaning")).getText().toString());
        assertEquals("[ˈtrəʊfi]", ((TextView) d.find("@tv_spell")).getText().toString());
        d.click("@ll_plus_minus");
        assertTrue(words.hasWord("trophy"));
        assertEquals("n. 奖杯", words.getWord("trophy").meaning);
        assertEquals("trophy.mp3", words.getWord("trophy").pronounciation);
        String uid = SPUtil.getString("set_user_id", "");
        // The server's sync store is keyed by the user id held in preferences, with a "words"
        // object per user. The assertion message prints the whole store if the word is missing.
        assertTrue(d.server.sync.users.toString(), d.server.sync.users.getAsJsonObject(uid).getAsJsonObject("words").has("trophy"));
        // The label switches once the word is in the book, and switches back after removal.
        assertEquals("删除生词", ((TextView) d.find("@plus_minus")).getText().toString());
        d.click("@ll_plus_minus");
        assertFalse(words.hasWord("trophy"));
        assertFalse(d.server.sync.users.getAsJsonObject(uid).getAsJsonObject("words").has("trophy"));
        assertEquals("添加生词", ((TextView) d.find("@plus_minus")).getText().toString());
        // A word with no server entry leaves the fields unfilled and raises the toast checked
        // below.
        dialog.show("zzyzx");
        d.waitMs(500);
        assertTrue(toast().contains("该单词没有记录"));
    }
}
