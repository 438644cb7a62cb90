/*
 * Covers two screens reached from the More tab. Feedback is sent to the test server's feedback
 * service, and its reply reaches the user through a notification and the chat list. The reading
 * history is built from local opens and the server's sync data, and clearing it acts on both.
 * Server state is awaited with bounded sleep loops.
 */
package com.evbedor.category.more;

import android.view.View;
import android.widget.ListView;

import com.evbedor.category.MainActivity;
import com.evbedor.category.R;
import com.evbedor.category.activity.CustomActivity;
import com.evbedor.category.entity.ProgramDetail;
import com.evbedor.category.host.Driver;
import com.evbedor.category.utils.SPUtil;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 意见反馈 over the feedback service, and 学习记录, the reading history. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackHistoryTest {

    @Test
    public void feedbackIsSentAndListedAndTheAnswerPostsMainsNotification() throws Exception {
        Driver d = Device.signedIn();
        d.click("我的");
        d.click("意见反馈");
        d.type("@fb_send_content", "希望增加更多商务英语");
        d.click("@fb_send_btn");
        assertTrue(d.texts().contains("希望增加更多商务英语"));
        assertNull(d.find("@fb_reply_state_failed"));
        // The server's stored conversations must hold the text, not only the screen.
        assertTrue(d.server.feedback.conversations.values().toString().contains("希望增加更多商务英语"));
        d.key("back");

        // After the main screen is relaunched, a notification titled 您有新的通知 is expected; tapping
        // it must open CustomActivity showing the auto_reply text read from feedback.json.
        d.launch(MainActivity.class, null);
        Device.tap(d, Device.notification(d, "您有新的通知"));
        assertEquals(CustomActivity.class, d.top().getClass());
        String answer = new JSONObject(d.server.data("feedback.json")).getString("auto_reply");
        assertTrue(d.texts().contains(answer));

        // Two messages in a row in a new conversation: the second sync brings the answer, which must reach the
        // chat's list on the main thread (else the ListView's count and its adapter's part: a crash at layout).
        d.key("back");
        // Emptied synchronously, before the feedback screen is opened again.
        d.app().getSharedPreferences("umeng_feedback", 0).edit().clear().commit();
        d.click("意见反馈");
        // Taken before the sends, so the same ListView is compared later.
        ListView replies = (ListView) d.find("@fb_reply_list");
        d.type("@fb_send_content", "第一条");
        d.click("@fb_send_btn");
        d.type("@fb_send_content", "第二条");
        d.find("@fb_send_btn").performClick();
        // Polls up to 50 × 100 ms, five seconds, until the server has the second message; the
        // further 500 ms gives the sync that follows time to return the answer.
        for (int i = 0; i < 50 && !d.server.feedback.conversations.toString().contains("第二条"); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        // Compared before settle, so an adapter that was changed off the main thread without the
        // ListView being told shows up as unequal counts.
        assertEquals(replies.getAdapter().getCount(), replies.getCount());
        d.settle();
        // The screen's texts are the failure message.
        assertTrue(d.texts(), d.texts().contains("第二条") && d.texts().contains(answer));
    }

    @Test
    public void readingHistoryListsOpenedArticlesOpensThemAndClearsThemOnTheServer() throws Exception {
        Driver d = Device.signedIn();
        Device.Player player = Device.player();
        // Opening an article from home records it locally before the server's history is set up.
        d.click("Science Today: Bees and Flowers");
        d.key("back");
        JsonObject onServer = new JsonObject();
        onServer.addProperty("12402", "2026-12-12 08:00:00");
        onServer.addProperty("12405", "2026-12-12 08:00:00");
        JsonObject lists = new JsonObject();
        lists.add("history", onServer);
        // Server history for this user: a map from article id to time, stored under the key
        // history.
        d.server.sync.users.add(SPUtil.getString("set_user_id", ""), lists);

        d.click("我的");
        d.click("学习记录");
        d.click("Science Today: Bees and Flowers");
        // Tapping the title must open article 12402 and queue the playlist first.
        assertEquals("12402", ((ProgramDetail) d.top().getIntent().getParcelableExtra("channel")).mId);
        assertTrue(player.calls.toString(), player.calls.get(0).startsWith("refreshMusicList"));
        d.key("back");

        d.click("@menu");
        assertEquals("清除记录成功", ShadowToast.getTextOfLatestToast());
        ListView list = d.top().findViewById(R.id.listView);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, list.getAdapter().getCount());
        // Polls up to one second for 12402 to leave the server's map; 12405 must stay, so clearing
        // removes 12402 and nothing else from the server.
        for (int i = 0; i < 50 && onServer.has("12402"); i++) {
            Thread.sleep(20);
        }
        assertEquals(Collections.singleton("12405"), onServer.keySet());
    }
}
