// Part of the server stand-in (see StandInServer): the search suggestions of the keyboard's search box,
// the recommended words for the empty box (webSugRecommend) and the typed-word suggestions
// (/complete/search, answered as {"d":"[query,[[word,0],...]]"}).
package com.zalbetia.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

final class SearchRoutes {

    static void register(StandInServer server) {
        // The empty box: {errno:0, data:{base_url, data:[{id, word, prefix}]}} from search/recommend.json.
        server.route("/suggestion/search/browser/webSugRecommend", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                JSONArray words = server.readArray("search/recommend.json");
                JSONArray data = new JSONArray();
                for (int i = 0; i < words.length(); i++) {
                    JSONObject word = words.getJSONObject(i);
                    data.put(new JSONObject().put("id", word.getString("id"))
                            .put("word", word.getString("word")).put("prefix", ""));
                }
                return StandInServer.ok(new JSONObject().put("base_url", server.baseUrl() + "search?q=").put("data", data));
            }
        });
        // A typed word: the words of search/words.json that start with it (q), at most 8.
        server.route("/complete/search", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                String query = call.param("q", "");
                if (query.trim().isEmpty()) {
                    return null;
                }
                String prefix = query.toLowerCase(Locale.ROOT);
                JSONArray words = server.readArray("search/words.json");
                JSONArray rows = new JSONArray();
                for (int i = 0; i < words.length() && rows.length() < 8; i++) {
                    String word = words.getString(i);
                    if (word.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                        rows.put(new JSONArray().put(word).put(0));
                    }
                }
                return new JSONObject().put("d", new JSONArray().put(query).put(rows).toString()).toString();
            }
        });
    }
}
