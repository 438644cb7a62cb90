package com.evbedor.category.activity;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.host.Driver;
import com.evbedor.standin.RecordApi;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Map;

import static com.evbedor.category.activity.ArticleT12Test.open;
import static com.evbedor.category.activity.ArticleT12Test.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Read-after scoring (SpeechActivity, SpeechResultActivity), started from a type-3 article's 跟读 button. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private static final String FIRST = "The city parks will open at six in the morning from next Monday.";
    private static final String SECOND = "Many people like to walk or run before work.";

    /** The read-after screen of the article, past the first visit's guide picture, what the user says being SAID. */
    private static Driver readAfter(String said) throws Exception {
        // Each '|'-separated part is what is heard at one evaluation, in turn; an empty part means
        // nothing is heard.
        System.setProperty("speech.said", said);
        Driver d = open("Morning News: City Parks Open Early");
        d.click("@mp3_play"); // the screen plays parts of the audio the article loaded
        d.waitMs(400);
        d.click("@article_read_after_btn");
        d.waitMs(1000);
        // Back dismisses the guide picture shown on the first visit.
        d.key("back");
        return d;
    }

    private static String title(Driver d) {
        return ((TextView) d.find("@title_content")).getText().toString();
    }

    /** The colour of WORD in the shown sentence TEXT. */
    private static int colour(Driver d, String text, String word) {
        Spanned shown = (Spanned) ((TextView) d.find(text)).getText();
        // The span is looked up at the word's first place in the sentence, so the word must occur
        // in TEXT.
        int at = text.indexOf(word);
        // If the word has no colour span, [0] fails, which fails the test.
        return shown.getSpans(at, at + word.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private static Map<String, String> upload() {
        return RecordApi.speech.get(RecordApi.speech.size() - 1);
    }

    @Test
    public void aSentenceSaidRightAndOneSaidWrongGetAHighAndALowScore() throws Exception {
        Driver d = readAfter(FIRST + "|Many people like to talk");
        SpeechActivity page = d.top();
        d.click("@iv_sound");
        assertEquals("100", ((TextView) d.find("@tv_total_score")).getText().toString());
        // 0xFF008F01 marks a word said right; 0xFFFF0000, used below, marks one missed.
        assertEquals(0xFF008F01, colour(d, FIRST, "Monday"));
        assertEquals("跟读评测(金币2/8)", title(d));
        d.click("@iv_playback");
        ShadowMediaPlayer last = d.players.get(d.players.size() - 1);
        // Recordings are kept at /.keke/sound/<userId>/<newsId>/<sentence index>.wav, with 0 for
        // the first sentence.
        assertTrue(Driver.source(last).endsWith("/.keke/sound/" + page.userId + "/12401/0.wav"));
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
        // the evaluator's recording, 13 words of it, as a WAV file: its header and 16 kHz 16-bit samples
        assertEquals(44 + 13 * 12800, new File(Driver.source(last)).length());

        d.click(SECOND);
        d.click("@iv_sound");
        // 4 of SECOND's 9 words are said, so 4 / 9 gives 44.
        assertTrue(d.texts().contains("@tv_total_score TextView \"44\""));
        assertEquals(0xFF008F01, colour(d, SECOND, "like"));
        assertEquals(0xFFFF0000, colour(d, SECOND, "walk"));
        // The low score earns nothing, so the coins stay at 2.
        assertEquals("跟读评测(金币2/8)", title(d));

        d.click("@iv_move");
        assertTrue(d.top() instanceof SpeechResultActivity);
        String result = ((TextView) d.find("@tv_content")).getText().toString();
        assertTrue(result, result.contains("总分：44") && result.contains("walk：0分（漏读）") && result.contains("like：100分"));
        // leaving the screen sent what earned coins: the first sentence at the top level, in one attempt
        assertEquals(page.userId, upload().get("userid"));
        assertEquals("12401", upload().get("newsid"));
        assertEquals("1", upload().get("juzi"));
        assertEquals("2", upload().get("score"));
        assertEquals("1", upload().get("number"));

        d.key("back");
        d.key("back");
        DbUtils history = DbUtils.create(d.app(), "SPEECH_HISTORY_" + page.userId);
        // The history is polled for up to 50 × 100 ms of the app clock.
        for (int i = 0; i < 50 && !"2/8".equals(history.findById(ProgramDetail.class, "12401").totalMoney); i++) {
            d.waitMs(100); // saved on a thread of its own
        }
        assertEquals("2/8", history.findById(ProgramDetail.class, "12401").totalMoney);
    }

    @Test
    public void aSecondTryPaysTheLastCoinAndNothingHeardPaysNone() throws Exception {
        Driver d = readAfter("The city parks will open at six in the morning||" + FIRST);
        d.click("@iv_sound"); // 10 of 13 words: 77, one coin of two
        assertTrue(d.texts().contains("@tv_total_score TextView \"77\""));
        assertEquals("跟读评测(金币1/8)", title(d));
        d.click("@iv_sound");
        // The empty part of the script gives the no-speech error, and no coin is paid for it.
        assertTrue(toast().contains("没有听到说话,错误码:10118"));
        d.click("@iv_sound");
        assertEquals("跟读评测(金币2/8)", title(d));
        d.key("back");
        assertEquals("2", upload().get("score"));
        // The try that heard nothing is not counted: three taps, two attempts.
        assertEquals("2", upload().get("number"));
    }
}
