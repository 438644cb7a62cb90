/*
 * Stand-in for Umeng feedback's Conversation. The feedback service is an outside service, so the conversation
 * is kept in the app's SharedPreferences ("umeng_feedback"): user replies are added as "not_sent", and sync
 * marks them "sent". Developer replies are whatever "dev_reply" entries the store holds; those dated after the
 * previous sync are handed on as new.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private static final String KEY_REPLIES = "replies";
    private static final String KEY_LAST_SYNC = "last_sync";

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Conversation(Context context) {
        prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    public List<Reply> getReplyList() {
        List<Reply> replies = new ArrayList<Reply>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                replies.add(new Reply(o.getString("content"), o.getString("type"), o.getLong("created_at"),
                        o.getString("status")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return replies;
    }

    public void addUserReply(String content) {
        List<Reply> replies = getReplyList();
        replies.add(new Reply(content, "user_reply", System.currentTimeMillis(), "not_sent"));
        save(replies, prefs.getLong(KEY_LAST_SYNC, 0));
    }

    public void sync(final SyncListener listener) {
        List<Reply> replies = getReplyList();
        long lastSync = prefs.getLong(KEY_LAST_SYNC, 0);
        final List<Reply> sent = new ArrayList<Reply>();
        final List<Reply> received = new ArrayList<Reply>();
        for (Reply reply : replies) {
            if ("dev_reply".equals(reply.type)) {
                if (reply.created_at > lastSync) {
                    received.add(reply);
                }
            } else if (!"sent".equals(reply.status)) {
                reply.status = "sent";
                sent.add(reply);
            }
        }
        save(replies, System.currentTimeMillis());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(received);
            }
        });
    }

    private void save(List<Reply> replies, long lastSync) {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                array.put(new JSONObject().put("content", reply.content).put("type", reply.type)
                        .put("created_at", reply.created_at).put("status", reply.status));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.edit().putString(KEY_REPLIES, array.toString()).putLong(KEY_LAST_SYNC, lastSync).apply();
    }
}
