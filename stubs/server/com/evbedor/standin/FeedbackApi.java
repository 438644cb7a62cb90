/*
 * Part of the stand-in server: the feedback service behind the Umeng feedback library (host fb.umeng.example,
 * POST /feedback/sync {id, replies}). A conversation, named by the id the library makes on the device, keeps the
 * user's messages and the developer's replies; each sync answers with all the developer's replies. The developer's
 * answer is the console's auto reply in stubs/data/feedback.json: given once to a conversation, at the first sync
 * after its first message arrived (the developer reads messages between two syncs).
 */
package com.evbedor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedbackApi {
    private final StandInServer server;
    /** The conversations by id: user ("user_reply") and developer ("dev_reply") messages in order. */
    public final Map<String, JsonArray> conversations = new ConcurrentHashMap<>();

    FeedbackApi(StandInServer server) {
        this.server = server;
    }

    String handle(StandInServer.Request req) throws Exception {
        JsonObject body = JsonParser.parseString(req.body).getAsJsonObject();
        JsonArray conversation = conversations.computeIfAbsent(body.get("id").getAsString(), id -> new JsonArray());
        JsonArray devReplies = new JsonArray();
        synchronized (conversation) {
            if (count(conversation, "user_reply") > 0 && count(conversation, "dev_reply") == 0) {
                JsonObject answer = new JsonObject();
                answer.addProperty("content", JsonParser.parseString(server.data("feedback.json"))
                        .getAsJsonObject().get("auto_reply").getAsString());
                answer.addProperty("type", "dev_reply");
                answer.addProperty("created_at", System.currentTimeMillis());
                conversation.add(answer);
            }
            for (JsonElement e : body.getAsJsonArray("replies")) {
                JsonObject message = new JsonObject();
                message.addProperty("content", e.getAsJsonObject().get("content").getAsString());
                message.addProperty("type", "user_reply");
                message.addProperty("created_at", e.getAsJsonObject().get("created_at").getAsLong());
                conversation.add(message);
            }
            for (JsonElement e : conversation) {
                if ("dev_reply".equals(e.getAsJsonObject().get("type").getAsString())) {
                    devReplies.add(e);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("dev_replies", devReplies);
        return answer.toString();
    }

    private static int count(JsonArray conversation, String type) {
        int n = 0;
        for (JsonElement e : conversation) {
            if (type.equals(e.getAsJsonObject().get("type").getAsString())) {
                n++;
            }
        }
        return n;
    }
}
