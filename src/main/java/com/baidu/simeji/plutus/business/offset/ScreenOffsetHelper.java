package com.baidu.simeji.plutus.business.offset;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;

import com.baidu.alredor.inputview.CandidateViewManager;
import com.baidu.simeji.App;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.plutus.business.popup.SearchSuggestionPopup;
import com.baidu.simeji.plutus.business.search.cache.SuggestCache;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.util.List;

/**
 * The search panel: the search popup shown over the app above the keyboard, which moves the
 * keyboard's own views aside (the screen offset) while it is up.
 */
public final class ScreenOffsetHelper {

    private ScreenOffsetHelper() {
    }

    /**
     * The search panel switch, set from the server's web search setting.
     */
    public static boolean isEnabled() {
        return AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(),
                "key_web_search_main_switch", false);
    }

    /**
     * The search popup is up.
     */
    public static boolean isShowing() {
        InputViewSwitcher switcher = InputViewSwitcher.getInstance();
        CandidateViewManager candidates = switcher != null ? switcher.candidateController : null;
        SearchSuggestionPopup popup = candidates != null ? candidates.plutusHelper : null;
        return popup != null && popup.isShowing();
    }

    public static boolean isScreenOffset() {
        return isShowing();
    }

    public static boolean isActive() {
        return isShowing();
    }

    /**
     * The panel is up under the switch, so its place must follow the keyboard.
     */
    public static boolean shouldOffset() {
        return isEnabled() && isShowing();
    }

    /**
     * The height of the navigation bar, which the page must keep free; 0 without one.
     */
    public static int getBottomOffset(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The word as searched: line breaks and runs of spaces become one space, and the ends are
     * trimmed. A word of spaces only becomes empty.
     */
    public static String filterKeyword(String word) {
        if (word == null) {
            return "";
        }
        return word.replaceAll("\\s+", " ").trim();
    }

    /**
     * The first search suggestion cached for the word, or null.
     */
    public static String getSuggestion(String word) {
        SuggestCache cache = SuggestCache.getInstance();
        if (TextUtils.isEmpty(word) || cache.suggestions == null) {
            return null;
        }
        List<String> words = cache.suggestions.get(word);
        return words == null || words.isEmpty() ? null : words.get(0);
    }
}
