/*
 * Keeps the per-account skin records in one string preference as JSON. Each public call reads the
 * whole map, changes it and writes the whole map back only if something changed. Both public
 * methods are static synchronized, so within one process one call's load and save never overlap
 * another's.
 */
package com.baidu.simeji.skins.store;

import com.baidu.simeji.App;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The custom skins each account holds on the server, kept as a JSON object that maps the server
 * uid to the skin names.
 */
public final class SkinRecordStore {

    private static final String PREF_NAME = "alredor_multi_account_preference";
    private static final String KEY_RECORDS = "skin_record";

    private SkinRecordStore() {
    }

    /**
     * Creates the list the first time a uid is seen. A name the uid already holds is skipped and
     * nothing is written, so adding "a" twice stores ["a"] once.
     */
    public static synchronized void addRecord(String serverUid, String skinName) {
        HashMap<String, List<String>> map = load();
        List<String> list = map.get(serverUid);
        if (list == null) {
            list = new ArrayList<String>();
            map.put(serverUid, list);
        }
        if (!list.contains(skinName)) {
            list.add(skinName);
            save(map);
        }
    }

    /**
     * Nothing is written unless the name was really removed. A uid whose last name goes is dropped
     * from the map, so the stored JSON holds no empty lists.
     */
    public static synchronized void removeRecord(String serverUid, String skinName) {
        HashMap<String, List<String>> map = load();
        List<String> list = map.get(serverUid);
        if (list != null && list.remove(skinName)) {
            if (list.isEmpty()) {
                map.remove(serverUid);
            }
            save(map);
        }
    }

    /**
     * With nothing stored, the default "{}" parses to an empty map, and a null parse result is
     * also turned into a fresh empty map, so callers never see null.
     */
    private static HashMap<String, List<String>> load() {
        String stored = AlredorMultiProcessPreference.getStringPreferenceByName(App.getInstance(),
                PREF_NAME, KEY_RECORDS, "{}");
        HashMap<String, List<String>> map = new Gson().fromJson(stored,
                new TypeToken<HashMap<String, List<String>>>() {}.getType());
        return map == null ? new HashMap<String, List<String>>() : map;
    }

    private static void save(HashMap<String, List<String>> map) {
        AlredorMultiProcessPreference.saveStringPreferenceByName(App.getInstance(), PREF_NAME, KEY_RECORDS,
                new Gson().toJson(map));
    }
}
