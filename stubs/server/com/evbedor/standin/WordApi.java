/*
 * Part of the stand-in server: the word services, all answered from one dictionary data file,
 * stubs/data/dict/words.json (entries in the shape of the app's WordSearchEntity):
 * - "word_searchword" (the app's JSON API): a word's entry (in lower case if need be), or an error when the
 *   dictionary lacks it;
 * - dict/1/dict.php?w= (the older dictionary page, on whichever host): the entry with ret 0, or ret 1 and a message;
 * - the translate API (api.fanyi.baidu.com/api/trans/vip/translate): checks the app id and the sign
 *   md5(appid + q + salt + secret), then translates each line en<->zh: a sentence among the dictionary's examples by
 *   its pair, anything else word by word with the first sense of each meaning;
 * - the offline dictionary archive (app/new/WORD.7z): WORD.db with one table per first letter (word, meaning, spell,
 *   pronunciation), written with the device's SQLite (the server runs in the app's Robolectric JVM) and packed by
 *   Apache Commons Compress.
 */
package com.evbedor.standin;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordApi {
    /** The translate account registered with this stand-in: the app id and secret the app signs with. */
    static final String APP_ID = "YOUR_BAIDU_APP_ID";
    static final String SECRET = "YOUR_BAIDU_SECRET_KEY";
    static final String ARCHIVE = "/app/new/WORD.7z";

    /** The dictionary's entries, in file order. */
    static JsonArray entries(StandInServer server) throws Exception {
        return JsonParser.parseString(server.data("dict/words.json")).getAsJsonArray();
    }

    /** The entry of word as written (case counts), or null. */
    public static JsonObject entry(StandInServer server, String word) throws Exception {
        for (JsonElement e : entries(server)) {
            if (e.getAsJsonObject().getAsJsonObject("word").get("word").getAsString().equals(word)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** "word_searchword" {word}: the word as written, else in lower case (a capital at a sentence's start). */
    static String search(StandInServer server, Protocol protocol, JsonObject p, String uid) throws Exception {
        String word = p.has("word") ? p.get("word").getAsString() : "";
        JsonObject entry = entry(server, word);
        if (entry == null) {
            entry = entry(server, word.toLowerCase(Locale.ENGLISH));
        }
        return entry == null ? protocol.error(404, "没有找到该单词") : protocol.answer(entry, uid);
    }

    /** The text answers of the word services; null when the request is none of them. */
    static String route(StandInServer server, StandInServer.Request req) throws Exception {
        if ("/dict/1/dict.php".equals(req.path)) {
            String word = req.params.containsKey("w") ? req.params.get("w") : "";
            JsonObject entry = entry(server, word);
            if (entry == null) {
                entry = new JsonObject();
                entry.addProperty("ret", 1);
                entry.addProperty("message", "没有找到 " + word);
            } else {
                entry.addProperty("ret", 0);
                entry.addProperty("message", "");
            }
            return entry.toString();
        }
        if ("api.fanyi.baidu.com".equals(req.host) && "/api/trans/vip/translate".equals(req.path)) {
            return translate(server, req.params);
        }
        return null;
    }

    /** The binary answers: the offline dictionary archive; null for any other request. */
    static byte[] file(StandInServer server, StandInServer.Request req) throws Exception {
        return ARCHIVE.equals(req.path) ? archive(server) : null;
    }

    private static String translate(StandInServer server, Map<String, String> p) throws Exception {
        JsonObject answer = new JsonObject();
        String q = p.containsKey("q") ? p.get("q") : "";
        if (!APP_ID.equals(p.get("appid"))) {
            answer.addProperty("error_code", "52003");
            answer.addProperty("error_msg", "UNAUTHORIZED USER");
            return answer.toString();
        }
        if (!md5(APP_ID + q + p.get("salt") + SECRET).equals(p.get("sign"))) {
            answer.addProperty("error_code", "54001");
            answer.addProperty("error_msg", "Invalid Sign");
            return answer.toString();
        }
        // Any "from" other than "zh" is taken as English into Chinese, and "to" is only echoed
        // back, while the Baidu translate API takes many language pairs and "auto".
        boolean fromZh = "zh".equals(p.get("from"));
        JsonArray results = new JsonArray();
        for (String line : q.split("\n")) {
            JsonObject r = new JsonObject();
            r.addProperty("src", line);
            r.addProperty("dst", fromZh ? toEnglish(server, line) : toChinese(server, line));
            results.add(r);
        }
        answer.addProperty("from", p.get("from"));
        answer.addProperty("to", p.get("to"));
        answer.add("trans_result", results);
        return answer.toString();
    }

    /** A sentence among the examples by its pair, else each known word by its first sense. */
    private static String toChinese(StandInServer server, String line) throws Exception {
        String example = example(server, line, "en", "cn");
        if (example != null) {
            return example;
        }
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("[A-Za-z]+|\\S").matcher(line);
        while (m.find()) {
            String token = m.group();
            JsonObject entry = entry(server, token.toLowerCase(Locale.ENGLISH));
            if (entry == null && token.toLowerCase(Locale.ENGLISH).endsWith("s")) {
                entry = entry(server, token.toLowerCase(Locale.ENGLISH).substring(0, token.length() - 1));
            }
            out.append(entry == null ? token : senses(entry).get(0));
        }
        return out.toString();
    }

    /** A sentence among the examples by its pair, else the longest sense found at each place, as its word. */
    private static String toEnglish(StandInServer server, String line) throws Exception {
        String example = example(server, line, "cn", "en");
        if (example != null) {
            return example;
        }
        Map<String, String> bySense = new LinkedHashMap<>();
        for (JsonElement e : entries(server)) {
            for (String sense : senses(e.getAsJsonObject())) {
                if (!bySense.containsKey(sense)) {
                    bySense.put(sense, e.getAsJsonObject().getAsJsonObject("word").get("word").getAsString());
                }
            }
        }
        List<String> words = new ArrayList<>();
        for (int i = 0; i < line.length(); ) {
            String found = null;
            for (String sense : bySense.keySet()) {
                if (line.startsWith(sense, i) && (found == null || sense.length() > found.length())) {
                    found = sense;
                }
            }
            if (found != null) {
                words.add(bySense.get(found));
                i += found.length();
            } else {
                if (!Character.isWhitespace(line.charAt(i))) {
                    words.add(String.valueOf(line.charAt(i)));
                }
                i++;
            }
        }
        return String.join(" ", words);
    }

    /** The other side of the example whose side from equals line, ignoring case and closing punctuation. */
    private static String example(StandInServer server, String line, String from, String to) throws Exception {
        for (JsonElement e : entries(server)) {
            for (JsonElement x : e.getAsJsonObject().getAsJsonArray("example")) {
                if (plain(x.getAsJsonObject().get(from).getAsString()).equals(plain(line))) {
                    return x.getAsJsonObject().get(to).getAsString();
                }
            }
        }
        return null;
    }

    private static String plain(String s) {
        return s.trim().replaceAll("[.!?。！？]+$", "").toLowerCase(Locale.ENGLISH);
    }

    /** The senses of an entry's meaning, e.g. "n. 水；v. 浇水" gives 水, 浇水. */
    private static List<String> senses(JsonObject entry) {
        List<String> senses = new ArrayList<>();
        for (String part : entry.getAsJsonObject("word").get("meaning").getAsString().split("[；;]")) {
            String sense = part.trim().replaceFirst("^[a-z]+\\.\\s*", "");
            if (!sense.isEmpty()) {
                senses.add(sense);
            }
        }
        return senses;
    }

    /** WORD.db of every entry, packed as the only file of a 7z archive. */
    private static byte[] archive(StandInServer server) throws Exception {
        File dir = Files.createTempDirectory("word-archive").toFile();
        File db = new File(dir, "WORD.db");
        File archive = new File(dir, "WORD.7z");
        try {
            SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
            try {
                for (JsonElement e : entries(server)) {
                    JsonObject w = e.getAsJsonObject().getAsJsonObject("word");
                    String word = w.get("word").getAsString();
                    String table = word.charAt(0) + "_table";
                    sql.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (word TEXT, meaning TEXT, spell TEXT, pronunciation TEXT)");
                    sql.execSQL("INSERT INTO " + table + " VALUES (?, ?, ?, ?)", new Object[]{word,
                            w.get("meaning").getAsString(), w.get("spell").getAsString(), w.get("pronounciation").getAsString()});
                }
            } finally {
                sql.close();
            }
            try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
                out.putArchiveEntry(out.createArchiveEntry(db, "WORD.db"));
                out.write(Files.readAllBytes(db.toPath()));
                out.closeArchiveEntry();
            }
            return Files.readAllBytes(archive.toPath());
        } finally {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
