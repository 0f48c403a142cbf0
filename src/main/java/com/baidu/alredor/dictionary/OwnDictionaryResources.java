/*
 * Maps a lowercase locale key to two Android array resource ids, one for an own dictionary and one
 * for the matching md5 array, with English as the fallback for both. The two maps hold the same
 * fourteen keys, so a key found in one is also found in the other.
 */
package com.baidu.alredor.dictionary;

import android.text.TextUtils;

import com.baidu.facemoji.input.R;

import java.util.HashMap;
import java.util.Map;

public final class OwnDictionaryResources {

    /**
     * Final only as a reference: the map is public, and any caller can still add, replace or
     * remove its entries.
     */
    public static final Map<String, Integer> ownDictionaryIds = new HashMap<String, Integer>();

    public static final Map<String, Integer> md5ResourceIds   = new HashMap<String, Integer>();

    static {
        // Keys are lowercase with an underscore, as in "pt_br"; lookups are case-sensitive, so
        // "pt_BR" finds nothing and falls back to English.
        ownDictionaryIds.put("en", R.array.own_en_dictionary);
        ownDictionaryIds.put("ru", R.array.own_ru_dictionary);
        ownDictionaryIds.put("de", R.array.own_de_dictionary);
        ownDictionaryIds.put("de_ch", R.array.own_de_ch_dictionary);
        ownDictionaryIds.put("fr", R.array.own_fr_dictionary);
        ownDictionaryIds.put("fr_ca", R.array.own_fr_ca_dictionary);
        ownDictionaryIds.put("pt_br", R.array.own_pt_br_dictionary);
        ownDictionaryIds.put("pt_pt", R.array.own_pt_pt_dictionary);
        ownDictionaryIds.put("es", R.array.own_es_dictionary);
        ownDictionaryIds.put("es_us", R.array.own_es_us_dictionary);
        ownDictionaryIds.put("es_419", R.array.own_es_419_dictionary);
        ownDictionaryIds.put("it", R.array.own_it_dictionary);
        ownDictionaryIds.put("zh_cn", R.array.own_zh_cn_dictionary);
        ownDictionaryIds.put("zh_tw", R.array.own_zh_tw_dictionary);

        md5ResourceIds.put("en", R.array.dictionary_en_md5);
        md5ResourceIds.put("ru", R.array.dictionary_ru_md5);
        md5ResourceIds.put("de", R.array.dictionary_de_md5);
        md5ResourceIds.put("de_ch", R.array.dictionary_de_ch_md5);
        md5ResourceIds.put("fr", R.array.dictionary_fr_md5);
        md5ResourceIds.put("fr_ca", R.array.dictionary_fr_ca_md5);
        md5ResourceIds.put("pt_br", R.array.dictionary_pt_br_md5);
        md5ResourceIds.put("pt_pt", R.array.dictionary_pt_pt_md5);
        md5ResourceIds.put("es", R.array.dictionary_es_md5);
        md5ResourceIds.put("es_us", R.array.dictionary_es_us_md5);
        md5ResourceIds.put("es_419", R.array.dictionary_es_419_md5);
        md5ResourceIds.put("it", R.array.dictionary_it_md5);
        md5ResourceIds.put("zh_cn", R.array.dictionary_zh_cn_md5);
        md5ResourceIds.put("zh_tw", R.array.dictionary_zh_tw_md5);
    }

    /**
     * Null, empty and unlisted keys all yield R.array.own_en_dictionary, so a resource id is
     * always returned: "fr_ca" gives own_fr_ca_dictionary, while "xx" gives the English array.
     */
    public static int getOwnDictionaryId(String country) {
        if (TextUtils.isEmpty(country)) {
            return R.array.own_en_dictionary;
        } else {
            Integer id = ownDictionaryIds.get(country);
            if (id == null) {
                return R.array.own_en_dictionary;
            } else {
                return id;
            }
        }
    }

    /**
     * Follows the same fallback rule as getOwnDictionaryId, returning dictionary_en_md5 for null,
     * empty or unlisted keys.
     */
    public static int getMd5ResourceId(String country) {
        if (TextUtils.isEmpty(country)) {
            return R.array.dictionary_en_md5;
        } else {
            Integer id = md5ResourceIds.get(country);
            if (id == null) {
                return R.array.dictionary_en_md5;
            } else {
                return id;
            }
        }
    }

}
