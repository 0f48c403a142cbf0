// Part of the server stand-in (see StandInServer): the keyboard panels' routes. GIFs (trending, search by
// tag, the category tags, related hashtags) from gif/gifs.json with the files under files/gif/; the voice
// config list from voice/voice.json; translation word by word from the table in translate/words.json.
package com.zalbetia.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class PanelRoutes {

    static void register(StandInServer server) {
        // Trending GIFs: the whole list, paged by offset and limit.
        server.route("/smallapp/face/androidI18n/trendingGif", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                return gifPage(server, call, gifs(server, null));
            }
        });
        // Search: the GIFs carrying the tag q (case and surrounding spaces ignored).
        server.route("/smallapp/face/androidI18n/searchGif", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                return gifPage(server, call, gifs(server, call.param("q", "")));
            }
        });
        // Categories: each tag once, with the first GIF that carries it.
        server.route("/smallapp/face/androidI18n/getTags", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                JSONArray tags = new JSONArray();
                Set<String> seen = new LinkedHashSet<>();
                JSONArray all = server.readArray("gif/gifs.json");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject gif = all.getJSONObject(i);
                    JSONArray gifTags = gif.getJSONArray("tags");
                    for (int j = 0; j < gifTags.length(); j++) {
                        if (seen.add(gifTags.getString(j))) {
                            tags.put(new JSONObject().put("keyword", gifTags.getString(j))
                                    .put("gif", server.fileUrl("gif/" + gif.getString("name") + ".gif")));
                        }
                    }
                }
                return StandInServer.ok(tags);
            }
        });
        // Hashtags: the other tags of the GIFs that carry q, at most limit.
        server.route("/smallapp/face/androidI18n/getHashtag", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                String q = call.param("q", "").trim().toLowerCase(Locale.US);
                Set<String> related = new LinkedHashSet<>();
                for (JSONObject gif : gifs(server, q)) {
                    JSONArray gifTags = gif.getJSONArray("tags");
                    for (int j = 0; j < gifTags.length(); j++) {
                        if (!gifTags.getString(j).equals(q) && related.size() < call.intParam("limit", 10)) {
                            related.add(gifTags.getString(j));
                        }
                    }
                }
                return StandInServer.ok(new JSONArray(related).toString());
            }
        });
        // Voice config: the entries for the keyboard's language (kbd_lang), or all without one.
        server.route("/facemoji-appui/voice/list", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                String lang = call.param("kbd_lang", "");
                JSONArray found = new JSONArray();
                JSONArray all = server.readArray("voice/voice.json");
                for (int i = 0; i < all.length(); i++) {
                    String entryLang = all.getJSONObject(i).getString("kbd_lang");
                    if (lang.isEmpty() || lang.equals(entryLang) || lang.startsWith(entryLang + "_")) {
                        found.put(all.getJSONObject(i));
                    }
                }
                return StandInServer.ok(found.toString());
            }
        });
        // Translation (POST query, from, to): word by word through the table; a source locale reads as its
        // language, "auto" as the language of the first known word; unknown words stay as they are; an
        // unknown target language is errno 2001.
        server.route("/smallapp/api/translate", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                String from = call.param("from", "auto").split("_")[0];
                String to = call.param("to", "");
                JSONArray table = server.readArray("translate/words.json");
                if ("auto".equals(from)) {
                    from = detect(table, call.param("query", ""));
                }
                if (table.length() == 0 || !table.getJSONObject(0).has(to)) {
                    return new JSONObject().put("errno", 2001).put("errmsg", "unsupported language").toString();
                }
                StringBuilder out = new StringBuilder();
                for (String word : call.param("query", "").trim().split("\\s+")) {
                    String translated = word;
                    for (int i = 0; i < table.length(); i++) {
                        if (word.equalsIgnoreCase(table.getJSONObject(i).optString(from))) {
                            translated = table.getJSONObject(i).getString(to);
                        }
                    }
                    out.append(out.length() == 0 ? "" : " ").append(translated);
                }
                return StandInServer.ok(new JSONArray().put(out.toString()));
            }
        });
    }

    /** The language of the first word found in the table, English when none is. */
    private static String detect(JSONArray table, String query) throws JSONException {
        for (String word : query.trim().split("\\s+")) {
            for (int i = 0; i < table.length(); i++) {
                JSONObject row = table.getJSONObject(i);
                for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                    String language = it.next();
                    if (word.equalsIgnoreCase(row.getString(language))) {
                        return language;
                    }
                }
            }
        }
        return "en";
    }

    /** The GIFs with the tag (all when tag is null), in the file's order. */
    private static List<JSONObject> gifs(StandInServer server, String tag) throws IOException, JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = server.readArray("gif/gifs.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject gif = all.getJSONObject(i);
            JSONArray tags = gif.getJSONArray("tags");
            for (int j = 0; j < tags.length(); j++) {
                if (tag == null || tags.getString(j).equalsIgnoreCase(tag.trim())) {
                    found.add(gif);
                    break;
                }
            }
        }
        return found;
    }

    /** {gifs:[...], pagination:{next}} for the page at offset; pagination only when more follow. */
    private static String gifPage(StandInServer server, StandInServer.Call call, List<JSONObject> gifs)
            throws IOException, JSONException {
        int offset = Math.max(0, call.intParam("offset", 0));
        int limit = Math.max(1, call.intParam("limit", 24));
        JSONArray page = new JSONArray();
        for (int i = offset; i < gifs.size() && i < offset + limit; i++) {
            String url = server.fileUrl("gif/" + gifs.get(i).getString("name") + ".gif");
            page.put(new JSONObject().put("sourceurl", url).put("sourceurl_medium", url)
                    .put("sourceurl_large", url).put("sourceurl_mp4", "").put("resourceType", "human"));
        }
        JSONObject data = new JSONObject().put("gifs", page);
        if (offset + limit < gifs.size()) {
            data.put("pagination", new JSONObject().put("next", String.valueOf(offset + limit)));
        }
        return StandInServer.ok(data);
    }
}
