/*
 * Part of the stand-in server: the reading history each user keeps on the sync host (sync.example,
 * /ting/xihuan/history*.json). historyadd.json adds articles and historydel.json removes them (form fields userid and
 * articleid, several ids joined by "|"); both answer with the user's history ids. historyshow.json?userid= lists the
 * history as the articles of stubs/data/articles.
 */
package com.evbedor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HistoryApi {
    private final StandInServer server;
    /** Article ids in each user's history, by user id. */
    public final Map<String, Set<String>> histories = new ConcurrentHashMap<>();

    HistoryApi(StandInServer server) {
        this.server = server;
    }

    String handle(StandInServer.Request req) throws Exception {
        String user = req.params.getOrDefault("userid", "");
        Set<String> history = histories.computeIfAbsent(user, u -> Collections.synchronizedSet(new LinkedHashSet<>()));
        String ids = req.params.getOrDefault("articleid", "");
        switch (req.path) {
            case "/ting/xihuan/historyadd.json":
                for (String id : ids.split("\\|")) {
                    if (!id.isEmpty()) {
                        history.add(id);
                    }
                }
                break;
            case "/ting/xihuan/historydel.json":
                for (String id : ids.split("\\|")) {
                    history.remove(id);
                }
                break;
            case "/ting/xihuan/historyshow.json":
                return articles(history).toString();
            default:
                return null;
        }
        JsonArray answer = new JsonArray();
        synchronized (history) {
            for (String id : history) {
                answer.add(id);
            }
        }
        return answer.toString();
    }

    private JsonArray articles(Set<String> history) throws Exception {
        JsonArray found = new JsonArray();
        File[] channels = new File(server.dataDir, "articles").listFiles();
        for (File channel : channels == null ? new File[0] : channels) {
            for (JsonElement article : JsonParser.parseString(server.data("articles/" + channel.getName()))
                    .getAsJsonObject().getAsJsonArray("list")) {
                if (history.contains(article.getAsJsonObject().get("id").getAsString())) {
                    found.add(article);
                }
            }
        }
        return found;
    }
}
