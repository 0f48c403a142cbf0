package com.baidu.alredor.dictionary;

import com.baidu.simeji.dictionary.manager.DictionaryUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DictionaryTrace {
    private static List<String> dictionaryNames;
    private static List<String> loadedDictionaries;

    static {
        // Each dictionary's load event arrives on its own loader thread.
        dictionaryNames = Collections.synchronizedList(new ArrayList<String>());
        loadedDictionaries = Collections.synchronizedList(new ArrayList<String>());
    }

    /**
     * 清空词典名列表
     */
    public static void clearDictionaryNames() {
        dictionaryNames = Collections.synchronizedList(new ArrayList<String>());
    }

    /**
     * 添加词典名
     */
    public static void addDictionaryName(final String dictionaryName) {
        if (dictionaryNames != null) {
            dictionaryNames.add(dictionaryName);
        }
    }

    /**
     * 获取加载词典的信息
     */
    public static String getDictionaryDescription() {
        // Example: names "main" then "user" give "dics:main+user". With no names the result is
        // empty, never a bare "dics:".
        if (dictionaryNames != null && dictionaryNames.size() > 0) {
            StringBuilder result = new StringBuilder();
            result.append("dics:" + dictionaryNames.get(0));
            for (int i = 1; i < dictionaryNames.size(); i++) {
                result.append("+" + dictionaryNames.get(i));
            }
            return result.toString();
        }
        return "";
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and their own changes
     * reach this class.
     */
    public static List<String> getLoadedDictionaries() {
        return loadedDictionaries;
    }

    public static void addLoadedDictionary(String loadedDictionary) {
        // The contains check keeps each name once, in first-added order. dictionaryNames, by
        // contrast, keeps duplicates.
        if (loadedDictionaries != null && !loadedDictionaries.contains(loadedDictionary)) {
            loadedDictionaries.add(loadedDictionary);
        }
    }

    /**
     * A dictionary was downloaded for the locale: it is recorded under the name its load event
     * reports, the last segment of its directory (en_US gives "en").
     */
    public static void onDownloaded(String locale) {
        addLoadedDictionary(new File(DictionaryUtils.getDictDir(locale)).getName());
    }
}
