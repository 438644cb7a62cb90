/*
 * Stand-in for Umeng feedback's Conversation. The conversation is kept in the app's SharedPreferences
 * ("umeng_feedback") under an id made on first use: user replies are added as "not_sent". sync() hands them to
 * the feedback service (the stand-in server's host fb.umeng.example, path /feedback/sync, reached through the
 * network) on a background thread; back on the main thread it marks them "sent" (or "not_sent" again when the
 * service cannot be reached) and adds the developer replies ("dev_reply") the service holds for this
 * conversation; those it did not hold yet are handed on as new.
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {
    private static final String SERVICE_URL = "http://fb.umeng.example/feedback/sync";
    private static final String KEY_ID = "id";
    private static final String KEY_REPLIES = "replies";
    private static final Object LOCK = new Object();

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
        synchronized (LOCK) {
            List<Reply> replies = getReplyList();
            replies.add(new Reply(content, "user_reply", System.currentTimeMillis(), "not_sent"));
            save(replies);
        }
    }

    public void sync(final SyncListener listener) {
        final JSONArray outgoing = new JSONArray();
        synchronized (LOCK) {
            List<Reply> replies = getReplyList();
            for (Reply reply : replies) {
                if (!"dev_reply".equals(reply.type) && !"sent".equals(reply.status)) {
                    reply.status = "sending";
                    outgoing.put(toJson(reply));
                }
            }
            save(replies);
        }
        new Thread() {
            @Override
            public void run() {
                JSONArray devReplies = null;
                try {
                    JSONObject request = new JSONObject().put("id", conversationId()).put("replies", outgoing);
                    devReplies = new JSONObject(post(request.toString())).getJSONArray("dev_replies");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONArray answer = devReplies;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        merge(answer, listener);
                    }
                });
            }
        }.start();
    }

    /** On the main thread, where the app's adapter reads the list: marks the sent replies, adds the new ones. */
    private void merge(JSONArray devReplies, SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>();
        List<Reply> received = new ArrayList<Reply>();
        synchronized (LOCK) {
            List<Reply> replies = getReplyList();
            for (Reply reply : replies) {
                if ("sending".equals(reply.status)) {
                    reply.status = devReplies == null ? "not_sent" : "sent";
                    if (devReplies != null) {
                        sent.add(reply);
                    }
                }
            }
            if (devReplies != null) {
                for (int i = 0; i < devReplies.length(); i++) {
                    JSONObject o = devReplies.optJSONObject(i);
                    long createdAt = o.optLong("created_at");
                    if (!has(replies, createdAt, o.optString("content"))) {
                        Reply reply = new Reply(o.optString("content"), "dev_reply", createdAt, "sent");
                        replies.add(reply);
                        received.add(reply);
                    }
                }
            }
            save(replies);
        }
        listener.onSendUserReply(sent);
        listener.onReceiveDevReply(received);
    }

    private String conversationId() {
        synchronized (LOCK) {
            String id = prefs.getString(KEY_ID, "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).apply();
            }
            return id;
        }
    }

    private static boolean has(List<Reply> replies, long createdAt, String content) {
        for (Reply reply : replies) {
            if ("dev_reply".equals(reply.type) && reply.created_at == createdAt && reply.content.equals(content)) {
                return true;
            }
        }
        return false;
    }

    private static String post(String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVICE_URL).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        if (conn.getResponseCode() != 200) {
            throw new java.io.IOException("feedback service answered " + conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }

    private static JSONObject toJson(Reply reply) {
        try {
            return new JSONObject().put("content", reply.content).put("type", reply.type)
                    .put("created_at", reply.created_at).put("status", reply.status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void save(List<Reply> replies) {
        JSONArray array = new JSONArray();
        for (Reply reply : replies) {
            array.put(toJson(reply));
        }
        prefs.edit().putString(KEY_REPLIES, array.toString()).apply();
    }
}
