/*
 * Part of the stand-in server: the scores the app uploads. The sudoku game's result (ting/record_save.json, a GET
 * with userid, newsid, wrong, right, time, rate, score) is answered with how many users played that article and
 * this user's rank among them by their best score; the read-after scores (ting/kouyu_save.json, a form POST with
 * userid, newsid, juzi, score, number, terminal) are acknowledged. Both are kept as they were received and printed.
 */
package com.evbedor.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordApi {
    /** The sudoku results received, each as its parameters. */
    public static final List<Map<String, String>> sudoku = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The read-after scores received, each as its parameters. */
    public static final List<Map<String, String>> speech = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** The upload requests; null hands the request on. */
    static String route(StandInServer.Request req) {
        if (req.path.startsWith("/ting/") && req.path.endsWith("_save.json")) {
            System.out.println("(stand-in server: " + req.method + " " + req.host + req.path + " " + req.params + ")");
        }
        if ("/ting/record_save.json".equals(req.path)) {
            sudoku.add(req.params);
            return rank(req.params);
        }
        if ("/ting/kouyu_save.json".equals(req.path)) {
            speech.add(req.params);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            return answer.toString();
        }
        return null;
    }

    /** {"data":{"num":players,"myrank":rank,"defeat":"N%"}}: the user's rank by best score on the article. */
    private static String rank(Map<String, String> result) {
        Map<String, Integer> best = new LinkedHashMap<String, Integer>();
        synchronized (sudoku) {
            for (Map<String, String> r : sudoku) {
                if (String.valueOf(r.get("newsid")).equals(result.get("newsid"))) {
                    best.merge(String.valueOf(r.get("userid")), score(r), Math::max);
                }
            }
        }
        int mine = best.get(String.valueOf(result.get("userid")));
        int rank = 1;
        for (int score : best.values()) {
            if (score > mine) {
                rank++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("num", best.size());
        data.addProperty("myrank", rank);
        data.addProperty("defeat", (best.size() - rank) * 100 / best.size() + "%");
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer.toString();
    }

    private static int score(Map<String, String> r) {
        try {
            return Integer.parseInt(r.get("score"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
