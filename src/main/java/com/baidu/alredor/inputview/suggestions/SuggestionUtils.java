/*
 * Static helpers: one caches a candidate text color per text key, and the other reads a skin name
 * from three theme types.
 */
package com.baidu.alredor.inputview.suggestions;

import com.baidu.alredor.theme.ApkTheme;
import com.baidu.simeji.theme.DynamicTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ZipCustomTheme;

import app.suggestion.InputViewRegistry;

import java.util.HashMap;
import java.util.Map;

public final class SuggestionUtils {

    /**
     * Shared by all callers and never cleared.
     */
    private static Map<String, Integer> wordIdCache = new HashMap<>(32);

    public static int getWordId(final String text) {
        if (wordIdCache.containsKey(text)) {
            int cachedValue = wordIdCache.get(text);
            if (cachedValue != 0)
                return cachedValue;
        }

        InputViewRegistry.getInstance();
        // The value comes from InputViewRegistry and does not depend on text. A zero result is
        // returned without being cached, so it is queried again next time.
        int layoutMode = InputViewRegistry.getCandidateTextColor();
        if (layoutMode != 0) {
            wordIdCache.put(text, layoutMode);
            return layoutMode;
        }
        return 0;
    }


    public static String getThemeText(ThemeApi theme) {
        // A null theme, or any theme type other than the three below, gives an empty string.
        if (theme == null)
            return "";
        String themeText = "";
        if (theme instanceof ZipCustomTheme) {
            themeText = ((ZipCustomTheme) theme).getSkinName();
        } else if (theme instanceof DynamicTheme) {
            themeText = ((DynamicTheme) theme).getSkinName();
        } else if (theme instanceof ApkTheme) {
            themeText = ((ApkTheme) theme).getSkinName();
        }
        return themeText;
    }
}
