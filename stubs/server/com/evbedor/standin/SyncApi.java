/*
 * Part of the stand-in server: the sync host (sync.example/ting/...) that keeps each user's word book, favourite
 * articles and reading history. Adds and deletes are form POSTs {userid, word | articleid}, several values joined
 * by "|"; the lists come back as JSON arrays: words as {id, word, spell, pronounciation, meaning, updatetime
 * "yyyy-MM-dd HH:mm:ss"} at /ting/sc/<userid>.json (filled in from the dictionary data), articles as their entries
 * in stubs/data/articles at /ting/xihuan/wzshow.json and historyshow.json ?userid=. With the system property
 * standin.store naming a directory, the lists are kept there across runs.
 */
package com.evbedor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class SyncApi {
    private final StandInServer server;
    /** By user id: {"words": {word: updatetime}, "favourites": {articleid: true}, "history": {articleid: true}}. */
    public final JsonObject users = new JsonObject();
    private final File store;

    SyncApi(StandInServer server) throws Exception {
        this.server = server;
        String dir = System.getProperty("standin.store", "");
        store = dir.isEmpty() ? null : new File(dir, "sync.json");
        if (store != null && store.isFile()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                users.add(e.getKey(), e.getValue());
            }
        }
    }

    /** The answer to a request for the sync host; null for a path it does not serve. */
    synchronized String handle(StandInServer.Request req) throws Exception {
        String userid = req.params.getOrDefault("userid", "");
        String path = req.path;
        if (path.matches("/ting/sc/\\d+\\.json")) {
            userid = path.substring("/ting/sc/".length(), path.length() - ".json".length());
        }
        if (userid.isEmpty()) {
            throw new IllegalArgumentException("no userid");
        }
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "add.json":
                return change(userid, "words", req.params.get("word"), true);
            case "delete.json":
                return change(userid, "words", req.params.get("word"), false);
            case "wzadd.json":
                return change(userid, "favourites", req.params.get("articleid"), true);
            case "wzdel.json":
                return change(userid, "favourites", req.params.get("articleid"), false);
            case "historyadd.json":
                return change(userid, "history", req.params.get("articleid"), true);
            case "historydel.json":
                return change(userid, "history", req.params.get("articleid"), false);
            case "wzshow.json":
                return articles(list(userid, "favourites")).toString();
            case "historyshow.json":
                return articles(list(userid, "history")).toString();
            default:
                return path.startsWith("/ting/sc/") ? words(userid).toString() : null;
        }
    }

    private String change(String userid, String kind, String values, boolean add) {
        JsonObject list = list(userid, kind);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        for (String value : values == null ? new String[0] : values.split("\\|")) {
            value = value.trim();
            if (value.isEmpty()) {
                continue;
            }
            if (!add) {
                list.remove(value);
            } else if (!list.has(value)) {
                list.addProperty(value, now);
            }
        }
        save();
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("count", list.size());
        return answer.toString();
    }

    private JsonArray words(String userid) throws Exception {
        JsonArray words = new JsonArray();
        int id = 1;
        for (Map.Entry<String, JsonElement> e : list(userid, "words").entrySet()) {
            JsonObject word = new JsonObject();
            word.addProperty("id", String.valueOf(id++));
            word.addProperty("word", e.getKey());
            // As a word server holds it: the lookup dictionary's entry, else the article words' one, and its sound.
            JsonObject entry = WordApi.entry(server, e.getKey());
            JsonObject known = entry != null ? entry.getAsJsonObject("word") : ArticleApi.lookup(server, e.getKey());
            if (known != null) {
                word.addProperty("spell", known.get("spell").getAsString());
                word.addProperty("meaning", known.get("meaning").getAsString());
            }
            word.addProperty("pronounciation", ArticleApi.audio(e.getKey()));
            word.addProperty("updatetime", e.getValue().getAsString());
            words.add(word);
        }
        return words;
    }

    /** The articles' entries from the channel data; an article the data lacks comes back with its id only. */
    private JsonArray articles(JsonObject ids) throws Exception {
        JsonObject known = new JsonObject();
        File[] channels = new File(server.dataDir, "articles").listFiles();
        for (File channel : channels == null ? new File[0] : channels) {
            if (!channel.getName().endsWith(".json")) {
                continue;
            }
            JsonElement list = JsonParser.parseString(server.data("articles/" + channel.getName())).getAsJsonObject().get("list");
            if (list == null) {
                continue; // not a channel's list (the key words of the articles)
            }
            for (JsonElement e : list.getAsJsonArray()) {
                known.add(e.getAsJsonObject().get("id").getAsString(), e);
            }
        }
        JsonArray articles = new JsonArray();
        for (String id : ids.keySet()) {
            JsonObject article = known.has(id) ? known.getAsJsonObject(id) : new JsonObject();
            article.addProperty("id", id);
            articles.add(article);
        }
        return articles;
    }

    private JsonObject list(String userid, String kind) {
        if (!users.has(userid)) {
            users.add(userid, new JsonObject());
        }
        JsonObject user = users.getAsJsonObject(userid);
        if (!user.has(kind)) {
            user.add(kind, new JsonObject());
        }
        return user.getAsJsonObject(kind);
    }

    private void save() {
        if (store == null) {
            return;
        }
        try {
            store.getParentFile().mkdirs();
            Files.write(store.toPath(), users.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
