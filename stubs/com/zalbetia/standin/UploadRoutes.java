// Part of the server stand-in (see StandInServer): the custom skins that a signed-in user sends from my box.
// A contributed skin (contributeSkin, sid) and a backed-up one (addUserSkin, skin_id) are kept with their
// zip for the access_token that sent them; getUserSkinList answers that user's contributed skins, each with
// a title and the thumbnail that its zip holds (served under files/uploads/, a contributed one as the store serves
// its skins: the skin's files at the zip's root); deleteUserSkin removes one.
// commentSkin keeps a signed-in user's comment and star on a skin (sid), getCommentList answers a skin's
// comments newest first, reportSkin keeps a report (reports). getRecommendSkinList answers all contributed skins
// newest first, getTopSkinList by star (the comments' mean), then by comments; each counts its zip's downloads.
package com.zalbetia.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class UploadRoutes {

    /** Per access_token, the skins contributed and the skins backed up, by id, oldest first. */
    private static final Map<String, Map<String, JSONObject>> contributed = new HashMap<>();
    private static final Map<String, Map<String, JSONObject>> backedUp = new HashMap<>();
    /** Per skin id, its comments (user_name, user_portrait, comment, star), newest first; its reports, oldest first. */
    private static final Map<String, List<JSONObject>> comments = new HashMap<>();
    private static final Map<String, List<JSONObject>> reports = new HashMap<>();

    static void register(StandInServer server) {
        server.route("/alredor-skins/androidI18n/ugc/contributeSkin", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                return keep(call, server, contributed, "sid");
            }
        });
        server.route("/alredor-skins/androidI18n/ugc/addUserSkin", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws IOException, JSONException {
                return keep(call, server, backedUp, "skin_id");
            }
        });
        server.route("/alredor-skins/androidI18n/ugc/getUserSkinList", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                String token = call.param("access_token", "");
                if (token.isEmpty()) {
                    return notSignedIn();
                }
                JSONArray list = new JSONArray();
                synchronized (contributed) {
                    if (contributed.containsKey(token)) {
                        for (JSONObject skin : contributed.get(token).values()) {
                            list.put(skin.put("comments", String.valueOf(kept(comments, skin.getString("id")).size())));
                        }
                    }
                }
                return StandInServer.ok(new JSONObject().put("list", list));
            }
        });
        server.route("/alredor-skins/androidI18n/ugc/deleteUserSkin", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                String token = call.param("access_token", "");
                if (token.isEmpty()) {
                    return notSignedIn();
                }
                String sid = call.param("sid", "");
                int deleted = 0;
                synchronized (contributed) {
                    for (Map<String, Map<String, JSONObject>> kept : Arrays.asList(contributed, backedUp)) {
                        if (kept.containsKey(token) && kept.get(token).remove(sid) != null) {
                            deleted++;
                        }
                    }
                }
                return StandInServer.ok(new JSONObject().put("sid", sid).put("deleted", deleted));
            }
        });
        server.route("/alredor-skins/androidI18n/ugc/commentSkin", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                String token = call.param("access_token", "");
                if (token.isEmpty()) {
                    return notSignedIn();
                }
                JSONObject account = account(token);
                JSONObject comment = new JSONObject().put("user_name", account.optString("user_name"))
                        .put("user_portrait", account.optString("user_portrait"))
                        .put("comment", call.param("comment", "")).put("star", call.param("star", "0"));
                synchronized (contributed) {
                    kept(comments, call.param("sid", "")).add(0, comment);
                }
                return StandInServer.ok(new JSONObject().put("sid", call.param("sid", "")));
            }
        });
        // A skin's comments are public: the app asks for them with uuid, sid, page and count, and no token.
        server.route("/alredor-skins/androidI18n/ugc/getCommentList", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                int count = call.intParam("count", 10);
                int from = (call.intParam("page", 1) - 1) * count;
                JSONArray list = new JSONArray();
                synchronized (contributed) {
                    List<JSONObject> all = kept(comments, call.param("sid", ""));
                    for (int i = Math.max(from, 0); i < Math.min(all.size(), from + count); i++) {
                        list.put(all.get(i));
                    }
                }
                return StandInServer.ok(new JSONObject().put("list", list));
            }
        });
        server.route("/alredor-skins/androidI18n/ugc/reportSkin", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                String token = call.param("access_token", "");
                if (token.isEmpty()) {
                    return notSignedIn();
                }
                JSONObject report = new JSONObject().put("uuid", call.param("uuid", ""))
                        .put("user_name", account(token).optString("user_name"));
                synchronized (contributed) {
                    kept(reports, call.param("sid", "")).add(report);
                }
                return StandInServer.ok(new JSONObject().put("sid", call.param("sid", "")));
            }
        });
        server.route("/alredor-skins/androidI18n/ugc/getRecommendSkinList", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                return StandInServer.ok(new JSONArray(area(server)));
            }
        });
        server.route("/alredor-skins/androidI18n/ugc/getTopSkinList", new StandInServer.Route() {
            @Override
            public String handle(StandInServer.Call call, StandInServer server) throws JSONException {
                List<JSONObject> top = area(server);
                Collections.sort(top, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        int byStar = Double.compare(b.optDouble("star"), a.optDouble("star"));
                        return byStar != 0 ? byStar : Integer.compare(b.optInt("comments"), a.optInt("comments"));
                    }
                });
                return StandInServer.ok(new JSONArray(top));
            }
        });
    }

    /** Every user's contributed skins, newest first, with their counts as the area lists them. */
    private static List<JSONObject> area(StandInServer server) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        synchronized (contributed) {
            for (Map<String, JSONObject> skins : contributed.values()) {
                for (JSONObject skin : skins.values()) {
                    List<JSONObject> said = kept(comments, skin.getString("id"));
                    double stars = 0;
                    for (JSONObject comment : said) {
                        stars += Double.parseDouble(comment.optString("star", "0"));
                    }
                    String zipPath = skin.getString("zip").substring(server.baseUrl().length() - 1);
                    // The app first asks with Range: bytes=0- and, answered 200, asks again without it: one download.
                    int downloads = 0;
                    for (StandInServer.Call asked : server.received(zipPath)) {
                        downloads += asked.range == null ? 1 : 0;
                    }
                    all.add(new JSONObject(skin.toString()).put("comments", String.valueOf(said.size()))
                            .put("star", said.isEmpty() ? "0" : String.format(Locale.US, "%.1f", stars / said.size()))
                            .put("downloads", String.valueOf(downloads)));
                }
            }
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("time"), a.optLong("time"));
            }
        });
        return all;
    }

    /** The reports kept for the skin (uuid and the reporting account's user_name), oldest first. */
    public static List<JSONObject> reports(String sid) {
        synchronized (contributed) {
            return new ArrayList<>(kept(reports, sid));
        }
    }

    /** The skin's kept list, made empty on first use; called holding the lock on contributed. */
    private static List<JSONObject> kept(Map<String, List<JSONObject>> bySkin, String sid) {
        if (!bySkin.containsKey(sid)) {
            bySkin.put(sid, new ArrayList<JSONObject>());
        }
        return bySkin.get(sid);
    }

    /** The bound account (user_name, user_portrait) of the access_token; empty if none was bound. */
    private static JSONObject account(String token) {
        synchronized (StoreRoutes.accounts) {
            JSONObject account = StoreRoutes.accounts.get(token);
            return account == null ? new JSONObject() : account;
        }
    }

    /** Keeps the posted zip as the skin named by idParam, for the request's access_token. */
    private static String keep(StandInServer.Call call, StandInServer server, Map<String, Map<String, JSONObject>> kept,
                               String idParam) throws IOException, JSONException {
        String token = call.param("access_token", "");
        if (token.isEmpty()) {
            return notSignedIn();
        }
        String id = call.param(idParam, "");
        byte[] zip = call.files.get("zip");
        if (id.isEmpty() || zip == null || zip.length == 0) {
            return new JSONObject().put("errno", 2).put("errmsg", "no skin").toString();
        }
        // A custom skin's title is its name: the id, which names its theme in the zip too.
        String dir = "uploads/" + Integer.toHexString(token.hashCode()) + "/" + id;
        byte[] served = kept == contributed ? storeZip(zip) : zip;
        JSONObject skin = new JSONObject().put("id", id).put("title", id).put("uploader", account(token).optString("user_name"))
                .put("time", System.nanoTime())
                .put("zip", server.keepFile(dir + ".zip", served)).put("md5_zip", StandInServer.md5(served))
                .put("downloads", "0").put("star", "0").put("comments", "0");
        byte[] thumbnail = entry(zip, "skin_" + id + "_icon");
        if (thumbnail != null) {
            skin.put("thumbnail", server.keepFile(dir + "_icon.png", thumbnail));
        }
        synchronized (contributed) {
            if (!kept.containsKey(token)) {
                kept.put(token, new LinkedHashMap<String, JSONObject>());
            }
            kept.get(token).put(id, skin);
        }
        return StandInServer.ok(new JSONObject().put("id", id));
    }

    /**
     * A contributed skin as the store serves its skins: the entries of the skin's folder at the zip's root (the
     * app's zip holds the folder itself), each entry's sizes before its data.
     */
    private static byte[] storeZip(byte[] zip) throws IOException {
        File file = File.createTempFile("upload", ".zip");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipFile zipFile = null;
        try {
            Files.write(file.toPath(), zip);
            zipFile = new ZipFile(file);
            ZipOutputStream out = new ZipOutputStream(bytes);
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName().substring(entry.getName().indexOf('/') + 1);
                if (!name.isEmpty()) {
                    out.putNextEntry(new ZipEntry(name));
                    out.write(StandInServer.readAll(zipFile.getInputStream(entry)));
                    out.closeEntry();
                }
            }
            out.close();
            return bytes.toByteArray();
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
            file.delete();
        }
    }

    /** The bytes of the zip's entry whose name ends with the given name, or null. */
    private static byte[] entry(byte[] zip, String name) throws IOException {
        // The app's zips put each entry's sizes after its data, which ZipInputStream can't read: ZipFile reads
        // the zip's directory.
        File file = File.createTempFile("upload", ".zip");
        ZipFile zipFile = null;
        try {
            Files.write(file.toPath(), zip);
            zipFile = new ZipFile(file);
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().endsWith("/" + name)) {
                    return StandInServer.readAll(zipFile.getInputStream(entry));
                }
            }
            return null;
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
            file.delete();
        }
    }

    private static String notSignedIn() throws JSONException {
        return new JSONObject().put("errno", 1).put("errmsg", "not logged in").toString();
    }
}
