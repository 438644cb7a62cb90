package com.evbedor.category.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.host.Driver;
import com.evbedor.category.utils.SPUtil;
import com.evbedor.standin.RecordApi;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import static com.evbedor.category.activity.ArticleT12Test.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sudoku listening game (ArticleDetailsT3Sudoku), started from a type-3 article's 九宫格 button. */
@RunWith(RobolectricTestRunner.class)
public class SudokuTest {
    /** The words to pick in each sentence of the article at the easy level: its plain words of 4 letters or more. */
    private static final String[][] WORDS = {
            {"city", "parks", "will", "open", "morning", "from", "next"},
            {"Many", "people", "like", "walk", "before"},
            {"mayor", "said", "change", "will", "help", "families", "enjoy", "fresh"},
            {"Guards", "will", "keep", "gates", "safe", "during", "early"}};

    /**
     * Returns the INDEX-th word view of the shown sentence.
     */
    private static TextView word(Driver d, int index) {
        return (TextView) ((ViewGroup) d.find("@tgv_en")).getChildAt(index);
    }

    @Test
    public void aGameAtTheEasyLevelEndsWithTheScoreSentToTheServer() throws Exception {
        Driver d = open("Morning News: City Parks Open Early");
        d.click("@mp3_play"); // the game plays parts of the article's audio: it is loaded by playing it
        d.waitMs(400);
        d.click("@article_sudoku_btn");
        d.waitMs(2000);
        for (int page = 0; page < 3; page++) {
            d.click("@rl_show_guide"); // the first visit's guide: its last page starts the game
        }
        d.click("设定九宫格难度等级");
        ArticleDetailsT3Sudoku game = d.top();
        d.click("@select_level");
        d.click("简单");
        d.click("确定");
        // 简单 is stored as 2; the default read here is 1.
        assertEquals(2, (int) SPUtil.get("sudoku_level", 1));
        // The game starts at the first of the article's 4 sentences.
        assertEquals("1/4", ((TextView) d.find("@index_show")).getText().toString());
        // The first sentence is checked as the article's audio started at a position under 12000
        // ms.
        assertTrue(d.players.stream().anyMatch(p -> "http://audio.cdn.example/mp3/12401.mp3".equals(Driver.source(p))
                && p.getState() == ShadowMediaPlayer.State.STARTED && p.getCurrentPositionRaw() < 12000)); // the first sentence

        // a word out of turn is marked wrong; the word due then shows as missed, the next one as right
        d.click("@gv_sudoku parks");
        // 0xFFE53935 is the wrong mark, both as a box background and as a word's text colour.
        assertEquals(0xFFE53935, ((ColorDrawable) d.find("@gv_sudoku parks").getBackground()).getColor());
        for (String[] sentence : WORDS) {
            for (String w : sentence) {
                d.click("@gv_sudoku " + w);
                if (w.equals("parks")) {
                    assertEquals(0xFFE53935, word(d, 1).getCurrentTextColor());
                    assertEquals(0xFF076B07, word(d, 2).getCurrentTextColor());
                }
            }
        }

        // 26 right of 27: 96%; the score is that times the whole number of words per sentence (27 / 4 = 6)
        assertEquals("577分", ((TextView) d.find("@score")).getText().toString());
        // 577 comes from the unrounded rate: 26 / 27 × 100 × 6 = 577.8, cut to 577.
        assertEquals("26", ((TextView) d.find("@score_rightNumber")).getText().toString());
        assertEquals("1", ((TextView) d.find("@score_wrongNumber")).getText().toString());
        assertEquals("96%", ((TextView) d.find("@score_accuracy")).getText().toString());
        assertEquals("4/4", ((TextView) d.find("@score_clearing")).getText().toString());
        Map<String, String> sent = RecordApi.sudoku.get(RecordApi.sudoku.size() - 1);
        assertEquals(game.userId, sent.get("userid"));
        assertEquals("12401", sent.get("newsid"));
        // The rate is sent as the whole percent that is shown.
        assertEquals("96", sent.get("rate"));
        assertEquals("577", sent.get("score"));
        assertEquals("26", sent.get("right"));
        assertEquals("1", sent.get("wrong"));
        // The server has only this one challenge, so the result is rank 1 with 0 beaten.
        assertEquals("该篇挑战人数1人，你的排名是第1名，击败了0人", ((TextView) d.find("@result_retrun")).getText().toString());
        // Game history is kept per user, in SUDOKU_HISTORY_<userId>.
        assertNotNull(DbUtils.create(d.app(), "SUDOKU_HISTORY_" + game.userId).findById(ProgramDetail.class, "12401"));

        d.find("@score_share").performClick();
        // Sharing goes through a chooser, and the share itself is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(d.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("九宫格挑战得分：577", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("《Morning News: City Parks Open Early》"));

        // played again, all right this time: the second score shows
        d.click("@score_again");
        // This gives the new round time to start before its words are picked.
        d.waitMs(1000);
        for (String[] sentence : WORDS) {
            for (String w : sentence) {
                d.click("@gv_sudoku " + w);
            }
        }
        // With every word right, the score is 100 × 6 = 600.
        assertEquals("600分", ((TextView) d.find("@score")).getText().toString());
    }

    @Test
    public void aSentenceWithOneWordToPickGivesWayToTheNextOne() throws Exception {
        Driver d = open("Health Tips: Drink More Water");
        d.click("@mp3_play");
        d.waitMs(400);
        d.click("@article_sudoku_btn");
        d.waitMs(2000);
        for (int page = 0; page < 3; page++) {
            d.click("@rl_show_guide");
        }
        d.click("设定九宫格难度等级");
        // at the medium level "Tea at home is ok." (the 4th) has one word to pick: its box opens the 5th
        d.click("@index_show");
        // The index picker jumps straight to the 4th sentence.
        d.click("@ll_indexColumn 4");
        assertEquals("5/5", ((TextView) d.find("@index_show")).getText().toString());
        // The 9 word views shown belong to the 5th sentence.
        assertEquals(9, ((ViewGroup) d.find("@tgv_en")).getChildCount());
        assertEquals("Fruit", word(d, 0).getText().toString());
    }
}
