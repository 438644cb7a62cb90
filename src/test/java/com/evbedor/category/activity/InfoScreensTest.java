/*
 * Checks the About and Help screens against the JSON that the Driver's server serves. Each test
 * builds a fresh Driver, launches one activity and compares what it shows with the served file or
 * with a preference set beforehand. The About tests share the "description" preference key: the
 * screen fills it as a cache, and a value already there lets the screen skip a request.
 */
package com.evbedor.category.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.category.R;
import com.evbedor.category.host.Driver;
import com.evbedor.category.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** More's 关于 and 帮助 screens, fed by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    @Test
    public void aboutShowsTheServedDescriptionAndCachesIt() throws Exception {
        Driver d = new Driver();
        // The expected text is read from the served file itself, so the assertion follows whatever
        // that data file holds.
        String served = new JSONObject(d.server.data("www/app/json/child/124_intro_android.json")).getString("description");
        AboutActivity about = d.launch(AboutActivity.class, null).top();
        assertEquals(served, ((TextView) about.findViewById(R.id.des)).getText().toString());
        assertEquals(served, SPUtil.getString("description", ""));
    }

    @Test
    public void aboutShowsACachedDescriptionWithoutFetching() {
        Driver d = new Driver();
        SPUtil.putString("description", "cached text");
        // Counting requests before the launch lets the last assertion show that a cached
        // description caused no new request.
        int before = d.server.requests.size();
        AboutActivity about = d.launch(AboutActivity.class, null).top();
        assertEquals("cached text", ((TextView) about.findViewById(R.id.des)).getText().toString());
        assertEquals(before, d.server.requests.size());
    }

    @Test
    public void helpListsTheServedQuestionsNumbered() throws Exception {
        Driver d = new Driver();
        JSONArray served = new JSONArray(d.server.data("www/app/json/child/124_question_android.json"));
        CommonQuestionActivity help = d.launch(CommonQuestionActivity.class, null).top();
        ListView list = help.findViewById(R.id.listView);
        assertEquals(served.length(), list.getAdapter().getCount());
        String texts = d.texts();
        // Only the question carries the "1." prefix of the first row; the answer is matched as
        // served, without a number.
        assertTrue(texts, texts.contains("1." + served.getJSONObject(0).getString("question")));
        assertTrue(texts, texts.contains(served.getJSONObject(0).getString("answer")));
    }
}
