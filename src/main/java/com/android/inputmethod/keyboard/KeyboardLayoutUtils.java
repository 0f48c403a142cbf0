/*
 * Static helpers for keyboard layout choices. A subtype check strips a prefix before asking
 * LayoutSupport, and treats "manipuri" as supported in any case. Two preference reads cache their
 * value in static fields, but only in the main process. A mapping swaps the layout name for the
 * hi/hindi pair.
 */
package com.android.inputmethod.keyboard;

import android.text.TextUtils;

import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.keyboard.layout.LayoutSupport;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

public final class KeyboardLayoutUtils {

    /**
     * Null means not read yet. The first main-process call fills it, and nothing in this class
     * resets it, so later changes to the preference go unseen in the main process.
     */
    public static Boolean showEmojiBarCache = null;
    public static Boolean guideAnimCache = null;

    public static boolean isKeyboardLayoutSupported(String subtypeId) {
        if (TextUtils.isEmpty(subtypeId)) {
            return false;
        }
        // Example: "keyboard_layout_set_manipuri" becomes "manipuri", which returns true whatever
        // LayoutSupport answers.
        subtypeId = subtypeId.replace("keyboard_layout_set_", "");
        return LayoutSupport.isSupportedLayout(subtypeId) || TextUtils.equals(subtypeId, "manipuri");
    }

    public static boolean shouldShowEmojiBar() {
        if (AppContextHolder.isMainProcess()) {
            if (showEmojiBarCache == null) {
                showEmojiBarCache = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(),
                    "num_emoji_bar_show_emoji", false);
            }
            return showEmojiBarCache;
        }

        // Outside the main process the preference is read again on every call, with no caching.
        return AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(),
            "num_emoji_bar_show_emoji", false);
    }

    public static boolean shouldShowGuideAnim() {
        if (AppContextHolder.isMainProcess()) {
            if (guideAnimCache == null) {
                guideAnimCache = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(),
                    "num_emoji_bar_guide_anim", false);
            }
            return guideAnimCache;
        }

        return AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(),
            "num_emoji_bar_guide_anim", false);
    }

    public static String mapLanguageToLayout(String language, String layout) {
        // Only the exact pair hi/hindi is remapped. Any other pair, including a null language,
        // returns layout unchanged.
        if ("hi".equals(language) && "hindi".equals(layout)) {
            return "hindi_pages";
        }
        return layout;
    }
}
