/*
 * Part of the stand-in server: the article side of the app. Article bodies (v9_news_getcontent) come from
 * stubs/data/articles/content/<id>.json; an article's key words (ting/word/<id>.json) from articles/words.json,
 * narrowed to the learner's difficulty and filled in from the dictionary (stubs/data/dict.json), which also
 * answers the word popup (dict/1/dicthc.php) and the word dialog (word_movesearch). It counts the hits
 * (app/apphits.php) and keeps the error reports (comment/correct.php) it receives.
 */
package com.evbedor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ArticleApi {
    /** Hits counted per article id. */
    public static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** The error reports received, each as its query parameters. */
    public static final List<Map<String, String>> corrections = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** v9_news_getcontent {id}: the article's body. */
    static JsonElement content(StandInServer server, JsonObject p) throws IOException {
        return JsonParser.parseString(server.data("articles/content/" + p.get("id").getAsString() + ".json"));
    }

    /** word_movesearch {word}: the word as a word-book entry, or null when the dictionary lacks it. */
    static JsonElement moveSearch(StandInServer server, JsonObject p) throws IOException {
        String word = p.get("word").getAsString();
        JsonObject entry = lookup(server, word);
        if (entry == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject result = new JsonObject();
        result.addProperty("word", word);
        result.addProperty("spell", entry.get("spell").getAsString());
        result.addProperty("pronounciation", audio(word));
        result.addProperty("meaning", entry.get("meaning").getAsString());
        return result;
    }

    /** The plain HTTP requests of the article side; null hands the request on. */
    static String route(StandInServer server, StandInServer.Request req) throws IOException {
        Map<String, String> q = req.params;
        if ("/app/apphits.php".equals(req.path)) {
            JsonObject answer = new JsonObject();
            answer.addProperty("id", q.get("id"));
            answer.addProperty("hits", hits.merge(String.valueOf(q.get("id")), 1, Integer::sum));
            return answer.toString();
        }
        if ("/comment/correct.php".equals(req.path)) {
            corrections.add(q);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            return answer.toString();
        }
        if ("/dict/1/dicthc.php".equals(req.path)) {
            return dict(server, String.valueOf(q.get("w")));
        }
        if (req.path.startsWith("/ting/word/") && req.path.endsWith(".json")) {
            String id = req.path.substring("/ting/word/".length(), req.path.length() - ".json".length());
            return keyWords(server, id, q.get("type")).toString();
        }
        return null;
    }

    /**
     * The article's key words as ADContentKetWord rows. With a difficulty (type) that is a level number, only the
     * words of that level or harder: the ones a learner at that level is still to learn.
     */
    private static JsonArray keyWords(StandInServer server, String id, String type) throws IOException {
        JsonElement words = JsonParser.parseString(server.data("articles/words.json")).getAsJsonObject().get(id);
        JsonArray rows = new JsonArray();
        if (words == null) {
            return rows;
        }
        int level = 0;
        try {
            level = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            // no difficulty, or one that is not a level: every word
        }
        for (JsonElement w : words.getAsJsonArray()) {
            String word = w.getAsString();
            JsonObject entry = lookup(server, word);
            if (entry == null || entry.get("level").getAsInt() < level) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("word", word);
            row.addProperty("spell", entry.get("spell").getAsString());
            row.addProperty("mp3", audio(word));
            row.addProperty("root", "");
            row.addProperty("mean", entry.get("meaning").getAsString());
            rows.add(row);
        }
        return rows;
    }

    /** The popup's lookup: ret "0" with the word's entry, or ret "1" when there is none. */
    private static String dict(StandInServer server, String word) throws IOException {
        JsonObject entry = lookup(server, word);
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        answer.addProperty("ret", entry == null ? "1" : "0");
        answer.addProperty("message", entry == null ? "没有记录" : "");
        answer.addProperty("fromEn", "1");
        if (entry != null) {
            JsonObject row = new JsonObject();
            row.addProperty("word", word);
            row.addProperty("spell", entry.get("spell").getAsString());
            row.addProperty("pronunciation", audio(word));
            row.addProperty("meaning", entry.get("meaning").getAsString());
            list.add(row);
        }
        answer.add("word", list);
        return answer.toString();
    }

    static JsonObject lookup(StandInServer server, String word) throws IOException {
        JsonElement entry = JsonParser.parseString(server.data("dict.json")).getAsJsonObject().get(word.toLowerCase(Locale.ROOT));
        return entry == null ? null : entry.getAsJsonObject();
    }

    /** The word's sound file, named as the lookup dictionary names them: <word>.mp3 under the app's audio address. */
    static String audio(String word) {
        return word.toLowerCase(Locale.ROOT) + ".mp3";
    }
}
