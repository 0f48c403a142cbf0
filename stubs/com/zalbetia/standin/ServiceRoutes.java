// Part of the server stand-in (see StandInServer): the message service (getmsg, the emoji and egg
// lists), the region (getRegion), the statistics uploads (uu and action, the traffic report) and the
// dictionary list (ownDictV4) with its files. Data under stubs/standin-data/messages and dict, files under
// stubs/standin-data/files/dict.
package com.zalbetia.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

final class ServiceRoutes {

    private ServiceRoutes() {
    }

    static void register(StandInServer server) {
        // MessageService: the messages for the asking client; an update only when it offers a
        // newer version code than ver_code, a message with "locales" only for those languages.
        server.route("/getmsg", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                int verCode = call.intParam("ver_code", 0);
                String locale = call.param("locale", "");
                JSONArray all = server.readArray("messages/messages.json");
                JSONArray messages = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject msg = all.getJSONObject(i);
                    JSONObject data = msg.optJSONObject("data");
                    if ("update".equals(msg.optString("type")) && data != null && data.optInt("code") <= verCode) {
                        continue;
                    }
                    if (msg.has("locales") && !contains(msg.getJSONArray("locales"), locale)) {
                        continue;
                    }
                    messages.put(msg);
                }
                return StandInServer.ok(messages);
            }
        });
        // Emoji styles: those whose app_version the asking app has reached.
        server.route("/smallapp/emoji/androidI18n/getEmojiList", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                int appVersion = call.intParam("app_version", 0);
                JSONArray all = server.readArray("messages/emoji.json");
                JSONArray list = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optInt("app_version") <= appVersion) {
                        list.put(all.getJSONObject(i));
                    }
                }
                return StandInServer.ok(new JSONObject().put("list", list));
            }
        });
        // Eggs: those meant for every country or for the client's a_country.
        server.route("/smallapp/egg/androidI18n/getEggList", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                String country = call.param("a_country", "");
                JSONArray all = server.readArray("messages/eggs.json");
                JSONArray list = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONArray countries = all.getJSONObject(i).getJSONArray("countries");
                    if (contains(countries, "ALL") || contains(countries, country)) {
                        list.put(all.getJSONObject(i));
                    }
                }
                return StandInServer.ok(new JSONObject().put("list", list).put("maxCount", 3).put("minCount", 1));
            }
        });
        // The region: a region server tells the country from where the request comes from; here it
        // is the country the request carries (a_country, the device's), with a province only where
        // the request gives one.
        server.route("/smallapp/ip/androidI18n/getRegion", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                String country = call.param("a_country", "").trim().toUpperCase(Locale.ROOT);
                if (country.isEmpty()) {
                    return null;
                }
                JSONObject region = new JSONObject().put("country", country);
                String province = call.param("province", "").trim();
                if (!province.isEmpty()) {
                    region.put("province", province);
                }
                return StandInServer.ok(region);
            }
        });
        // Statistics: uu (ty=uu) and action (ty=act) uploads, gzip bodies kept by the server;
        // received("dukeyboard_new.cgi") reads them back.
        server.route("/cgi-bin-py/dukeyboard_new.cgi", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                String type = call.param("ty", "");
                if (!"uu".equals(type) && !"act".equals(type) || call.body.length == 0) {
                    return null;
                }
                return StandInServer.ok(new JSONObject().put("ty", type).put("bytes", call.body.length));
            }
        });
        // NetworkUtils' traffic report: a base64 text body.
        server.route("/report/c/app/android/traffic", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                return call.body.length == 0 ? null : StandInServer.ok(new JSONObject().put("bytes", call.body.length));
            }
        });
        // The dictionary list. Its md5 is computed from the files' md5s; a client that sends that
        // md5 already has the list and gets an empty one. A "lang" parameter keeps that language.
        server.route("/smallapp/dictDispatch/androidI18n/ownDictV4", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                String lang = call.param("lang", null);
                JSONArray dicts = server.readArray("dict/dicts.json");
                JSONArray list = new JSONArray();
                StringBuilder md5s = new StringBuilder();
                for (int i = 0; i < dicts.length(); i++) {
                    JSONObject dict = dicts.getJSONObject(i);
                    String sys = dict.getString("sys");
                    md5s.append(server.md5(sys));
                    if (lang == null || lang.equalsIgnoreCase(dict.getString("language"))) {
                        JSONObject entry = new JSONObject().put("language", dict.getString("language"))
                                .put("sys", new JSONObject().put("url", server.fileUrl(sys)).put("md5", server.md5(sys)));
                        if (dict.has("emoji")) {
                            String emoji = dict.getString("emoji");
                            entry.put("emoji", new JSONObject().put("url", server.fileUrl(emoji)).put("md5", server.md5(emoji)));
                        }
                        list.put(entry);
                    }
                }
                String md5 = Integer.toHexString(md5s.toString().hashCode());
                if (md5.equals(call.param("md5", ""))) {
                    list = new JSONArray();
                }
                return StandInServer.ok(new JSONObject().put("md5", md5).put("list", list));
            }
        });
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
