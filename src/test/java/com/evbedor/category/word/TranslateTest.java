/*
 * Tests of the translate screen reached from a guest's main screen: typed text, dictated text, and
 * a word-by-word fallback. For dictation, each test sets the recognised sentence in the
 * speech.said system property before tapping the microphone. The @After method clears that
 * property again.
 */
package com.evbedor.category.word;

import com.evbedor.category.R;
import com.evbedor.category.host.Driver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.evbedor.category.word.WordLookupTest.guest;
import static com.evbedor.category.word.WordLookupTest.shown;
import static com.evbedor.category.word.WordLookupTest.until;
import static org.junit.Assert.assertEquals;

/** Job 12: Explore's 翻译 → TranslateFragment, en↔zh through the translate API the code calls, typed or spoken. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    @After
    public void quiet() {
        // Cleared after every test so that a leftover dictated phrase cannot leak into the next
        // one.
        System.clearProperty("speech.said");
    }

    @Test
    public void aSentenceIsTranslatedBothWaysTypedAndSpoken() throws Exception {
        Driver d = guest();
        d.click("@menu_translate");
        d.type("@input_text", "Drink more water every day.");
        d.click("@translate");
        until(d, () -> d.texts().contains("每天多喝水。"));
        assertEquals("每天多喝水。", shown(d, R.id.output_text).trim());

        // The selector swaps the direction to Chinese into English, which is also why the
        // dictation language stored under xunfei ends up as zh_cn.
        d.click("@selector");
        System.setProperty("speech.said", "城市公园很早开放");
        d.click("@go");
        // The dictated sentence gets a full stop appended: 城市公园很早开放 becomes 城市公园很早开放。.
        assertEquals("城市公园很早开放。", shown(d, R.id.input_text));
        d.click("@translate");
        until(d, () -> d.texts().contains("The city parks"));
        assertEquals("The city parks open early.", shown(d, R.id.output_text).trim());
        assertEquals("zh_cn", d.app().getSharedPreferences("xunfei", 0).getString("iat_language_preference", ""));
    }

    @Test
    public void dictationKeepsEveryPartInTheShownSourceLanguage() throws Exception {
        Driver d = guest();
        d.click("@menu_translate");
        System.setProperty("speech.said", "Drink more water every day");
        d.click("@go");
        assertEquals("Drink more water every day.", shown(d, R.id.input_text));
        // the same without the dictation dialog
        d.app().getSharedPreferences("xunfei", 0).edit().putBoolean("iat_show", false).commit();
        d.click("@go");
        assertEquals("Drink more water every day.", shown(d, R.id.input_text));
    }

    @Test
    public void wordsOutsideTheExamplesAreTranslatedOneByOne() throws Exception {
        Driver d = guest();
        d.click("@menu_translate");
        d.type("@input_text", "good news");
        d.click("@translate");
        until(d, () -> d.texts().contains("新闻"));
        // good news is not a stored example, so each word is translated on its own and the results
        // are joined: 好的 plus 新闻.
        assertEquals("好的新闻", shown(d, R.id.output_text).trim());
        d.click("@selector");
        d.type("@input_text", "山和城市");
        d.click("@translate");
        until(d, () -> d.texts().contains("mountain"));
        // In the other direction, the translated words are joined around the untranslated 和.
        assertEquals("mountain 和 city", shown(d, R.id.output_text).trim());
        // The delete button empties the input field.
        d.click("@delete");
        assertEquals("", shown(d, R.id.input_text));
    }
}
