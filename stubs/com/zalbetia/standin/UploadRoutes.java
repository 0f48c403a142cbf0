// Part of the server stand-in (see StandInServer): the custom skins that a signed-in user sends from my box.
// A contributed skin (contributeSkin, sid) and a backed-up one (addUserSkin, skin_id) are kept with their
// zip for the access_token that sent them; getUserSkinList answers that user's contributed skins, each with
// a title and the thumbnail that its zip holds (served under files/uploads/); deleteUserSkin removes one.
package com.zalbetia.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class UploadRoutes {

    /** Per access_token, the skins contributed and the skins backed up, by id, oldest first. */
    private static final Map<String, Map<String, JSONObject>> contributed = new HashMap<>();
    private static final Map<String, Map<String, JSONObject>> backedUp = new HashMap<>();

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
                            list.put(skin);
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
        JSONObject skin = new JSONObject().put("id", id).put("title", id).put("uploader", call.param("uuid", ""))
                .put("zip", server.keepFile(dir + ".zip", zip)).put("md5_zip", StandInServer.md5(zip))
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
