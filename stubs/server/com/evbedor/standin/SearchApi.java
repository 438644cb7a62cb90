/*
 * Part of the stand-in server: article search ("v9_news_searcharticle"). The articles of the channels named in
 * Catids (one id or a comma-separated list, data in stubs/data/articles/<catid>.json) whose titles contain the
 * keyword, ignoring case; each carries its channel's name as catName. Newest update first (the app's Sort is
 * always "updatetime desc"), a page at a time.
 */
package com.evbedor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class SearchApi {
    private final StandInServer server;

    SearchApi(StandInServer server) {
        this.server = server;
    }

    JsonArray searchArticles(JsonObject p) throws Exception {
        String keyword = p.has("KeyWord") ? p.get("KeyWord").getAsString().toLowerCase(Locale.ROOT) : "";
        List<JsonObject> found = new ArrayList<>();
        for (String catid : p.get("Catids").getAsString().split(",")) {
            String name = "articles/" + catid.trim() + ".json";
            if (!new File(server.dataDir, name).isFile()) {
                continue;
            }
            JsonObject channel = JsonParser.parseString(server.data(name)).getAsJsonObject();
            for (JsonElement e : channel.getAsJsonArray("list")) {
                JsonObject article = e.getAsJsonObject().deepCopy();
                if (article.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) {
                    article.addProperty("catName", channel.get("lmname").getAsString());
                    found.add(article);
                }
            }
        }
        found.sort((a, b) -> b.get("updatetime").getAsString().compareTo(a.get("updatetime").getAsString()));
        int index = p.has("PageIndex") ? p.get("PageIndex").getAsInt() : 1;
        int size = p.has("PageSize") ? p.get("PageSize").getAsInt() : 20;
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(found.size(), index * size); i++) {
            page.add(found.get(i));
        }
        return page;
    }
}
