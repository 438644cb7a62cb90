/*
 * Part of the stand-in server: the app's JSON API (kekeutils). A request is a RequestEntity
 * {Method, Params, Token, UID, ...}; Params of some methods arrive AES-encrypted with the app's key. The answer is
 * a ResponseEntity {Code, Msg, Data, Key, Token, IsDecode, ServerTimestamp}; Data of a signed-in user's answer is
 * AES-encrypted with the decode key handed out at sign-in (IsDecode 1). Users and sessions live in memory,
 * seeded from stubs/data/users.json; sessions, codes, registration and password reset are AccountApi's.
 */
package com.evbedor.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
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
    int nextUid = 1000;
    public final AccountApi accounts;

    Protocol(StandInServer server) throws Exception {
        this.server = server;
        for (JsonElement e : JsonParser.parseString(server.data("users.json")).getAsJsonArray()) {
            JsonObject user = e.getAsJsonObject();
            user.addProperty("uid", String.valueOf(nextUid++));
            users.put(user.get("username").getAsString(), user);
        }
        accounts = new AccountApi(this);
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
        String refused = accounts.checkSession(method, request);
        if (refused != null) {
            return refused;
        }
        switch (method) {
            case "login":
                return login(p);
            case "v9_news_getnewslist":
                return answer(newsList(p), uid);
            case "v9_news_searcharticle":
                return answer(new SearchApi(server).searchArticles(p), uid);
            case "customer_sendmsg":
                return accounts.sendSms(p);
            case "customer_sendemailcode":
                return accounts.sendEmail(p);
            case "customer_register":
                return accounts.register(p);
            case "customer_getusernamesbyemail":
                return accounts.usernamesByEmail(p);
            case "customer_forgetpassword":
                return accounts.forgetPassword(p);
            case "word_searchword":
                return WordApi.search(server, this, p, uid);
            case "v9_news_getcontent":
                return answer(ArticleApi.content(server, p), uid);
            case "word_movesearch":
                return answer(ArticleApi.moveSearch(server, p), uid);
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
        return accounts.signIn(user);
    }

    /** A channel's articles as its data file lists them, a page at a time. */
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
    String answer(JsonElement data, String uid) {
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

    String error(int code, String msg) {
        JsonObject response = envelope(code);
        response.addProperty("Msg", msg);
        response.addProperty("Error", msg);
        return response.toString();
    }

    static JsonObject envelope(int code) {
        JsonObject response = new JsonObject();
        response.addProperty("Code", code);
        response.addProperty("IsDecode", 0);
        response.addProperty("ServerTimestamp", (int) (System.currentTimeMillis() / 1000));
        return response;
    }

    static String string(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
