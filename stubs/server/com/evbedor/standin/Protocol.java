/*
 * Part of the stand-in server: the app's JSON API (kekeutils). A request is a RequestEntity
 * {Method, Params, Token, UID, ...}; Params of some methods arrive AES-encrypted with the app's key. The answer is
 * a ResponseEntity {Code, Msg, Data, Key, Token, IsDecode, ServerTimestamp}; Data of a signed-in user's answer is
 * AES-encrypted with the decode key handed out at sign-in (IsDecode 1). Users and sessions live in memory,
 * seeded from stubs/data/users.json.
 */
package com.evbedor.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Protocol {
    /** The key the app holds (JVolleyUtils.AES_KEY). */
    public static final String APP_KEY = "AES_KEY_16_CHARS";

    private final StandInServer server;
    private final Gson gson = new Gson();
    /** Users by user name; a guest's user name is its device token. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Session token to uid, and uid to decode key. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final Map<String, String> decodeKeys = new ConcurrentHashMap<>();
    private int nextUid = 1000;

    Protocol(StandInServer server) throws Exception {
        this.server = server;
        for (JsonElement e : JsonParser.parseString(server.data("users.json")).getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            user.addProperty("uid", String.valueOf(nextUid++));
            users.put(user.get("username").getAsString(), user);
        }
    }

    String handle(String body) throws Exception {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String method = request.get("Method").getAsString();
        JsonElement params = request.get("Params");
        if (params != null && params.isJsonPrimitive()) {
            params = JsonParser.parseString(Aes.decrypt(params.getAsString(), APP_KEY));
        }
        JsonObject p = params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject();
        String uid = request.has("Token") ? sessions.get(request.get("Token").getAsString()) : null;
        switch (method) {
            case "login":
                return login(p);
            case "v9_news_getnewslist":
                return answer(newsList(p), uid);
            case "v9_news_searcharticle":
                return answer(new SearchApi(server).searchArticles(p), uid);
            default:
                return error(404, "unknown method " + method);
        }
    }

    private String login(JsonObject p) {
        JsonObject user;
        if (p.has("type") && p.get("type").getAsInt() == 2) {
            String device = p.get("token").getAsString();
            user = users.get(device);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("uid", String.valueOf(nextUid++));
                user.addProperty("username", "游客" + user.get("uid").getAsString());
                users.put(device, user);
            }
        } else {
            user = users.get(string(p, "username"));
            if (user == null || !string(user, "password").equals(string(p, "password"))) {
                return error(40002, "用户名或密码错误");
            }
        }
        String uid = user.get("uid").getAsString();
        String token = UUID.randomUUID().toString().replace("-", "");
        String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        sessions.put(token, uid);
        decodeKeys.put(uid, key);
        JsonObject info = new JsonObject();
        for (String field : new String[]{"uid", "mobile", "username", "qq", "weixin", "sina", "email", "icon"}) {
            info.addProperty(field, string(user, field));
        }
        info.addProperty("key", Aes.encrypt(key, APP_KEY));
        info.addProperty("ispassword", user.has("password") ? 1 : 0);
        JsonObject response = envelope(200);
        response.add("Data", info);
        response.addProperty("Token", Aes.encrypt(token, APP_KEY));
        return response.toString();
    }

    /** A channel's articles, newest first, a page at a time; the keyword narrows them by title. */
    private JsonObject newsList(JsonObject p) throws Exception {
        JsonObject channel = JsonParser.parseString(server.data("articles/" + p.get("catid").getAsInt() + ".json")).getAsJsonObject();
        JsonArray all = channel.getAsJsonArray("list");
        int index = p.has("PageIndex") ? p.get("PageIndex").getAsInt() : 1;
        int size = p.has("PageSize") ? p.get("PageSize").getAsInt() : 20;
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
            page.add(all.get(i));
        }
        channel.add("list", page);
        return channel;
    }

    /** A success; with a signed-in user the data goes out encrypted with that user's decode key. */
    private String answer(JsonElement data, String uid) {
        JsonObject response = envelope(200);
        String key = uid == null ? null : decodeKeys.get(uid);
        if (key == null) {
            response.add("Data", data);
        } else {
            response.addProperty("Data", Aes.encrypt(data.toString(), key));
            response.addProperty("IsDecode", 1);
        }
        return response.toString();
    }

    private String error(int code, String msg) {
        JsonObject response = envelope(code);
        response.addProperty("Msg", msg);
        response.addProperty("Error", msg);
        return response.toString();
    }

    private static JsonObject envelope(int code) {
        JsonObject response = new JsonObject();
        response.addProperty("Code", code);
        response.addProperty("IsDecode", 0);
        response.addProperty("ServerTimestamp", (int) (System.currentTimeMillis() / 1000));
        return response;
    }

    private static String string(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
