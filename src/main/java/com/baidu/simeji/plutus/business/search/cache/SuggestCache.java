package com.baidu.simeji.plutus.business.search.cache;

import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The search suggestions loaded for each keyword, in the order they were loaded, kept for the
 * search panel.
 */
public final class SuggestCache {
    private static final SuggestCache INSTANCE = new SuggestCache();

    public LinkedHashMap<String, List<String>> suggestions;

    private SuggestCache() {
    }

    public static SuggestCache getInstance() {
        return INSTANCE;
    }

    /**
     * Suggestions are kept only while the search panel is on.
     */
    public static boolean isEnabled() {
        return ScreenOffsetHelper.isEnabled();
    }
}
