// Part of the server stand-in (see StandInServer): the skin store, the sticker store, the emoji
// ranking and the account binding of my box. Lists are computed from stubs/standin-data/skins|stickers|ranking and the request's
// parameters (page, category, package, tag); downloads reported, votes and added words show in the
// next list. Files (skin zips, sticker zips, previews) are served from files/skins and files/stickers.
package com.zalbetia.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers routes on the server for the skin store, the sticker lists, account binding and the
 * emoji ranking. Each request rereads the JSON data files, adds file URLs and md5s for each entry,
 * then filters, pages or sorts the entries by the request's parameters. Static maps hold state
 * between requests. Reported downloads decide the order of getListByNewRanking. Votes are added to
 * the words' file counts, and added words join every ranking list. Bound accounts are kept by
 * access_token, where UploadRoutes looks up a commenter's or reporter's name.
 */
final class StoreRoutes {

    /** The skins by category, each group named under the given key with its list. */
    private static JSONArray groups(JSONArray skins, String key) throws JSONException {
        JSONArray groups = new JSONArray();
        for (Map.Entry<String, JSONArray> entry : byCategory(skins).entrySet()) {
            groups.put(new JSONObject().put(key, entry.getKey()).put("list", entry.getValue()));
        }
        return groups;
    }

    private static final int PAGE_SIZE = 10;

    /** Downloads reported per skin id (reportDownload). */
    private static final Map<String, Integer> downloads = new HashMap<>();
    /** Votes added per ranking id (vote). */
    private static final Map<String, Integer> votes = new HashMap<>();
    /** Words added by users (addEmoji), newest last. */
    private static final List<JSONObject> added = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The bound accounts' user_name and user_portrait, by access_token (sectBind). */
    static final Map<String, JSONObject> accounts = new HashMap<>();

    private StoreRoutes() {
    }

    static void register(StandInServer server) {
        // Skin store.
        server.route("/alredor-skins/androidI18n/getHotRank", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                JSONArray all = skins(server);
                JSONObject data = page(all, call.intParam("page", 1));
                data.put("max_id", String.valueOf(maxId(all)));
                return StandInServer.ok(data);
            }
        });
        server.route("/alredor-skins/androidI18n/getSectionList", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                return StandInServer.ok(groups(skins(server), "tag"));
            }
        });
        server.route("/alredor-skins/androidI18n/getCategoryList", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                return StandInServer.ok(groups(skins(server), "category"));
            }
        });
        server.route("/alredor-skins/androidI18n/getListByCategory", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                JSONArray list = byCategory(skins(server)).get(call.param("category", ""));
                return StandInServer.ok(page(list == null ? new JSONArray() : list, call.intParam("page", 1)));
            }
        });
        server.route("/alredor-skins/androidI18n/getListByNewRanking", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                List<JSONObject> sorted = toList(skins(server));
                Collections.sort(sorted, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return count(downloads, b.optString("id")) - count(downloads, a.optString("id"));
                    }
                });
                return StandInServer.ok(page(new JSONArray(sorted), call.intParam("page", 1)));
            }
        });
        server.route("/alredor-skins/androidI18n/getSkinByPkg", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                JSONArray found = new JSONArray();
                JSONArray all = skins(server);
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optString("package").equals(call.param("package", ""))) {
                        found.put(all.getJSONObject(i).put("app_version", "449"));
                    }
                }
                return StandInServer.ok(found);
            }
        });
        server.route("/alredor-skins/androidI18n/reportDownload", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                String id = call.param("skin_id", "");
                if (id.isEmpty()) {
                    return null;
                }
                synchronized (downloads) {
                    downloads.put(id, count(downloads, id) + 1);
                }
                return StandInServer.ok(new JSONObject().put("skin_id", id).put("downloads", count(downloads, id)));
            }
        });
        server.route("/alredor-skins/androidI18n/getSkinSourceNew", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                JSONArray list = new JSONArray();
                JSONArray all = skins(server);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject skin = all.getJSONObject(i);
                    list.put(new JSONObject().put("id", skin.getString("id")).put("title", skin.getString("title"))
                            .put("preview_img", skin.getString("preview_img")));
                }
                return StandInServer.ok(new JSONObject().put("list", list));
            }
        });
        server.route("/smallapp/banner/androidI18n/getBannerList", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                JSONArray banners = new JSONArray();
                JSONArray all = skins(server);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject skin = all.getJSONObject(i);
                    banners.put(new JSONObject().put("id", skin.getInt("id")).put("title", skin.getString("title"))
                            .put("banner", skin.getString("banner_img")).put("jump_url", ""));
                }
                return StandInServer.ok(banners);
            }
        });
        server.route("/alredor-skins/androidI18n/ugc/getSkinArea", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                JSONObject first = skins(server).getJSONObject(0);
                return StandInServer.ok(new JSONObject().put("entrance", first.getString("preview_img"))
                        .put("banner", first.getString("banner_img")));
            }
        });

        // Sticker store and the keyboard's sticker panel.
        StandInServer.Route stickerList = new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                JSONArray list = new JSONArray();
                JSONArray all = stickers(server);
                for (int i = 0; i < all.length(); i++) {
                    String pkg = call.param("package", "");
                    if (pkg.isEmpty() || pkg.equals(all.getJSONObject(i).optString("package"))) {
                        list.put(all.getJSONObject(i));
                    }
                }
                return StandInServer.ok(new JSONObject().put("list", list));
            }
        };
        server.route("/smallapp/sticker/androidI18n/getStickerList", stickerList);
        server.route("/smallapp/sticker/androidI18n/getStickerByPkg", stickerList);
        server.route("/smallapp/sticker/androidI18n/getKeyboardSticker", stickerList);

        // Account binding after a sign-in (my box): the server's user id is made from the sign-in's type and id.
        server.route("/smallapp/account/sectBind", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                String osid = call.param("osid", "");
                if (osid.isEmpty()) {
                    return new JSONObject().put("errno", 1).put("errmsg", "no account").toString();
                }
                String uid = call.param("type", "") + "-" + Integer.toHexString(osid.hashCode());
                synchronized (accounts) {
                    accounts.put("token-" + uid, new JSONObject().put("user_name", call.param("user_name", ""))
                            .put("user_portrait", call.param("user_portrait", "")));
                }
                return StandInServer.ok(new JSONObject().put("uid", uid).put("access_token", "token-" + uid)
                        .put("bduss", "bduss-" + uid));
            }
        });

        // Emoji ranking: lists, votes, a word's votes, added words, tags.
        server.route("/ranking/emojiGame/getRiseRankNew", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                JSONArray list = ranking(server, call.param("tag", ""), true);
                return StandInServer.ok(new JSONObject().put("md5", String.valueOf(list.toString().hashCode())).put("list", list));
            }
        });
        server.route("/ranking/emojiGame/getTopList", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                return StandInServer.ok(ranking(server, call.param("tag", ""), true));
            }
        });
        StandInServer.Route newList = new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                return StandInServer.ok(ranking(server, call.param("tag", ""), false));
            }
        };
        server.route("/ranking/emojiGame/getNewList", newList);
        server.route("/ranking/emojiGame/getVoteList", newList);
        server.route("/ranking/emojiGame/vote", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                String id = call.param("id", "");
                if (id.isEmpty()) {
                    return null;
                }
                synchronized (votes) {
                    votes.put(id, count(votes, id) + ("-1".equals(call.param("vote", "1")) ? -1 : 1));
                }
                return StandInServer.ok(new JSONObject().put("id", id));
            }
        });
        server.route("/ranking/emojiGame/getVote", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                JSONArray all = ranking(server, "", false);
                JSONArray found = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optString("guid").equals(call.param("guid", ""))) {
                        found.put(all.getJSONObject(i));
                    }
                }
                return StandInServer.ok(found);
            }
        });
        server.route("/ranking/emojiGame/addEmoji", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                String title = call.param("title", "").trim();
                String emoji = call.param("emoji", "").trim();
                if (title.isEmpty() || emoji.isEmpty()) {
                    return new JSONObject().put("errno", 1).put("errmsg", "empty word").toString();
                }
                String id = String.valueOf(1000 + added.size());
                added.add(new JSONObject().put("id", id).put("guid", call.param("guid", "g" + id)).put("title", title)
                        .put("emoji", emoji).put("vote", 0).put("tag", call.param("tag", "")));
                return StandInServer.ok(new JSONObject().put("id", id));
            }
        });
        server.route("/ranking/emojiGame/getTagSource", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                Map<String, Boolean> tags = new LinkedHashMap<>();
                JSONArray all = ranking(server, "", false);
                for (int i = 0; i < all.length(); i++) {
                    if (!all.getJSONObject(i).optString("tag").isEmpty()) {
                        tags.put(all.getJSONObject(i).optString("tag"), Boolean.TRUE);
                    }
                }
                JSONArray list = new JSONArray();
                String banner = skins(server).getJSONObject(0).getString("banner_img");
                for (String tag : tags.keySet()) {
                    list.put(new JSONObject().put("tag_name", tag).put("banner", banner).put("sub_banner", banner)
                            .put("sub_banner_link", ""));
                }
                return StandInServer.ok(new JSONObject().put("list", list));
            }
        });
    }

    /** The skins of skins/skins.json with their files' URLs and md5s. */
    private static JSONArray skins(StandInServer server) throws IOException, JSONException {
        JSONArray skins = server.readArray("skins/skins.json");
        for (int i = 0; i < skins.length(); i++) {
            JSONObject skin = skins.getJSONObject(i);
            String pkg = skin.getString("package");
            skin.put("preview_img", server.fileUrl("skins/" + pkg + "_preview.png"));
            skin.put("detail_preview_img", server.fileUrl("skins/" + pkg + "_preview.png"));
            skin.put("banner_img", server.fileUrl("skins/" + pkg + "_banner.png"));
            skin.put("apk", server.fileUrl("skins/" + pkg + ".zip"));
            skin.put("md5_apk", server.md5("skins/" + pkg + ".zip"));
            skin.put("download_type", "1");
        }
        return skins;
    }

    /** The sticker packs of stickers/stickers.json; the pack itself is its container zip. */
    private static JSONArray stickers(StandInServer server) throws IOException, JSONException {
        JSONArray stickers = server.readArray("stickers/stickers.json");
        for (int i = 0; i < stickers.length(); i++) {
            JSONObject sticker = stickers.getJSONObject(i);
            String pkg = sticker.getString("package");
            String zip = "stickers/" + pkg + ".zip";
            sticker.put("type", "zip");
            sticker.put("preview_img", server.fileUrl("stickers/" + pkg + "_preview.png"));
            sticker.put("preview_img_new", server.fileUrl("stickers/" + pkg + "_preview.png"));
            sticker.put("container_zip", server.fileUrl(zip));
            sticker.put("md5_container_zip", server.md5(zip));
            sticker.put("apk", server.fileUrl(zip));
            sticker.put("md5_apk", server.md5(zip));
            sticker.put("download_type", 1);
        }
        return stickers;
    }

    /** The ranking's words with their votes, of one tag (or all), by votes or newest first. */
    private static JSONArray ranking(StandInServer server, String tag, boolean byVotes) throws IOException, JSONException {
        List<JSONObject> words = toList(server.readArray("ranking/words.json"));
        synchronized (added) {
            words.addAll(added);
        }
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject word : words) {
            if (tag.isEmpty() || tag.equals(word.optString("tag"))) {
                word.put("vote", word.getInt("vote") + count(votes, word.getString("id")));
                kept.add(word);
            }
        }
        if (byVotes) {
            Collections.sort(kept, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optInt("vote") - a.optInt("vote");
                }
            });
        } else {
            Collections.reverse(kept);
        }
        return new JSONArray(kept);
    }

    private static Map<String, JSONArray> byCategory(JSONArray skins) throws JSONException {
        Map<String, JSONArray> categories = new LinkedHashMap<>();
        for (int i = 0; i < skins.length(); i++) {
            String category = skins.getJSONObject(i).getString("category");
            if (!categories.containsKey(category)) {
                categories.put(category, new JSONArray());
            }
            categories.get(category).put(skins.getJSONObject(i));
        }
        return categories;
    }

    /** {list, total_page} of one page (from 1). */
    private static JSONObject page(JSONArray all, int page) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.length(), page * PAGE_SIZE); i++) {
            list.put(all.get(i));
        }
        int totalPage = (all.length() + PAGE_SIZE - 1) / PAGE_SIZE;
        return new JSONObject().put("list", list).put("total_page", totalPage);
    }

    private static int maxId(JSONArray skins) throws JSONException {
        int max = 0;
        for (int i = 0; i < skins.length(); i++) {
            max = Math.max(max, Integer.parseInt(skins.getJSONObject(i).getString("id")));
        }
        return max;
    }

    private static List<JSONObject> toList(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static int count(Map<String, Integer> counts, String id) {
        synchronized (counts) {
            Integer count = counts.get(id);
            return count == null ? 0 : count;
        }
    }
}
