/*
 * Decides whether each red-point badge is visible and stores the badge settings delivered as beans
 * or JSON. applyBeans and applyJsonArray write per-key values, and applyBeans also writes time
 * windows and style paths, into multi-process preferences. isRedPointVisible answers special keys
 * from their own sources and every other key from those preferences, caching what it reads in
 * three maps that clearRedPoint and clearCache drop. A preference-driven badge shows only when its
 * value is non-empty, the current time falls inside its window if one is set, and its style file
 * exists if one is set.
 */
package com.baidu.alredor.common.redpoint;

import android.content.Context;
import android.text.TextUtils;

import app.context.FeatureGate;
import app.emoji.flag.EmojiFlags;
import app.sticker.tips.ClickTipManager;

import com.android.inputmethod.dictionarypack.DictionaryLocaleUtils;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.simeji.common.upgrade.UpgradeManager;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.alredor.KeyboardEvents;
import app.base.core.time.LayoutModeChecker;

public final class RedPointManager {

    /**
     * Eagerly created singleton; every caller shares its caches.
     */
    private static final RedPointManager INSTANCE = new RedPointManager();

    /**
     * Fallbacks for keys with no stored value: "show" makes the badge visible until it is cleared,
     * and "" keeps it hidden.
     */
    private static final Map<String, String> DEFAULT_VALUES = new HashMap<>();
    static {
        DEFAULT_VALUES.put("candidate_emoji", "show");
        DEFAULT_VALUES.put("candidate_theme", "");
        DEFAULT_VALUES.put("subcandidate_custom_theme_add", "show");
        DEFAULT_VALUES.put("key_emoji", "");
        DEFAULT_VALUES.put("candidate_mushroom", "");
        DEFAULT_VALUES.put("subcandidate_mushroom_emoji", "");
        DEFAULT_VALUES.put("subcandidate_mushroom_auto_punctuation", "");
    }

    /**
     * Filled on a key's first preference lookup. A boolCache entry marks the key as loaded, while
     * timeCache and styleCache hold only non-empty values. Preferences written later, for example
     * by applyBeans, are not seen for that key until clearRedPoint or clearCache drops it.
     */
    private Map<String, Boolean> boolCache = new HashMap<>();
    private Map<String, String> timeCache = new HashMap<>();
    private Map<String, String> styleCache = new HashMap<>();

    private RedPointManager() {
    }

    public static RedPointManager getInstance() {
        return INSTANCE;
    }

    public static void applyBeans(Context context, RedPointBean bean) {
        if (bean == null) {
            return;
        }
        List<RedPointBean.DataBean> list = bean.getData();
        for (RedPointBean.DataBean item : list) {
            if (item == null) {
                continue;
            }
            String key = item.getKey();
            String value = item.getValue();
            String styleUrl = item.getStyle();
            String time = item.getTime();
            String styleDir = item.getContainer();
            String path = null;
            // A style path is built only when both the container and the URL are given; for
            // example, container "a" gives <red dir>/a/red_point.png.
            if (!TextUtils.isEmpty(styleDir) && !TextUtils.isEmpty(styleUrl)) {
                String redDir = String.valueOf(ExternalStrageUtil.getExternalFilesDir(FeatureGate.appContext, "red"));
                String stylePath = redDir + "/" + styleDir + "/red_point.png";
                // The container name comes from the incoming data, so a value such as "../x" could
                // resolve outside the red directory; the canonical-path check rejects that, and no
                // style is saved.
                if (isInsideDir(redDir, stylePath)) {
                    path = stylePath;
                }
            }
            if (path != null) {
                // The path is saved before the asynchronous download finishes, so until the file
                // exists isStyleFileReady returns false and the badge stays hidden.
                AlredorMultiProcessPreference.saveStringPreference(context, "red_point_style" + key, path);
                NetworkUtils.DownloadInfo downloadInfo = new NetworkUtils.DownloadInfo();
                downloadInfo.link = styleUrl;
                downloadInfo.path = path;
                NetworkUtils.asyncDownload(downloadInfo);
            } else {
                // Overwrites any earlier style path for this key with null.
                AlredorMultiProcessPreference.saveStringPreference(context, "red_point_style" + key, null);
            }
            if (!TextUtils.isEmpty(time)) {
                AlredorMultiProcessPreference.saveStringPreference(context, "red_point_time" + key, time);
            } else {
                AlredorMultiProcessPreference.saveStringPreference(context, "red_point_time" + key, null);
            }
            if (!TextUtils.isEmpty(key)) {
                AlredorMultiProcessPreference.saveStringPreference(context, "red_point_" + key, value);
                // A "Gallery" value is copied to candidate_theme, so the theme candidate badge
                // follows it.
                if (key.equals("Gallery")) {
                    AlredorMultiProcessPreference.saveStringPreference(context, "red_point_" + "candidate_theme", value);
                }
            }
        }
    }

    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static void applyJsonArray(Context context, JSONArray array) {
        Gson gson = new Gson();

        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            // optString gives "" for missing fields, so entries without a key are skipped and a
            // missing value stores "", which hides the badge; this path writes no time window or
            // style.
            String key = object.optString("key");
            String value = object.optString("value");

            if (!TextUtils.isEmpty(key)) {
                AlredorMultiProcessPreference.saveStringPreference(context, "red_point_" + key, value);
                if (key.equals("Gallery")) {
                    AlredorMultiProcessPreference.saveStringPreference(context, "red_point_" + "candidate_theme", value);
                }
            }
        }
    }

    public final void clearRedPoint(Context context, String key) {
        if (key == null) {
            return;
        }
        // The key_theme_new counter is set to 0 only while this badge is showing, which turns
        // hasPositiveCount false for it.
        if (key.equals("subcandidate_theme_add")) {
            boolean shouldClear = INSTANCE.isRedPointVisible(FeatureGate.appContext, "subcandidate_theme_add");
            if (shouldClear) {
                AlredorMultiProcessPreference.saveIntPreference(FeatureGate.appContext, "key_theme_new", 0);
            }
        }

        if (key.equals("candidate_mushroom")) {
            // Today's date is stored both in the preference and on UpgradeManager.mushroomRedPointDate.
            String currentDate = LayoutModeChecker.getCurrentDate();
            UpgradeManager.getInstance().mushroomRedPointDate = currentDate;
            AlredorMultiProcessPreference.saveStringPreference(FeatureGate.appContext, "mushroom_show_red_point_date", currentDate);
        }
        // An empty value hides a preference-driven badge; dropping the cache entries makes the
        // next check read the preferences again.
        AlredorMultiProcessPreference.saveStringPreference(context, "red_point_" + key, "");
        boolCache.remove(key);
        timeCache.remove(key);
        styleCache.remove(key);
    }

    public final boolean isRedPointVisible(Context context, String key) {
        if (key == null) {
            return false;
        }
        // Special keys are checked first and answer from their own sources, bypassing preferences
        // and caches.
        if (key.equals("subcandidate_mushroom_upgrade")) {
            return UpgradeManager.getInstance().hasUpgrade();
        }
        if (key.equals("candidate_sticker")) {
            // Any one of these three sources shows the sticker badge; if none does, the key falls
            // through to its stored value.
            if (hasPositiveCount("key_sticker_download")
                    || ClickTipManager.getInstance().shouldShowStickerTip()
                    || hasPositiveCount("key_keyboard_sticker_new_suggest")) {
                return true;
            }
        }

        if ("key_emoji".equals(key)) {
            return ClickTipManager.getInstance().shouldShowEmojiTip();
        }

        if (key.equals("subcandidate_custom_theme_add")) {
            boolean isUserEnterCustomThemeLayout = AlredorMultiProcessPreference.getBooleanPreference(
                    FeatureGate.appContext,
                    "key_user_enter_custom_thme_layout",
                    false);
            // Once the user has entered the custom theme layout, the badge stays hidden whatever
            // the counter says.
            if (isUserEnterCustomThemeLayout) {
                return false;
            }
            return hasPositiveCount("key_custom_theme_enter");
        }
        if (key.equals("subcandidate_theme_add")) {
            return hasPositiveCount("key_theme_new");
        }

        if (key.equals("hahamoji_new_content")) {
            // Shown only when sharing is enabled, GIF data exists, the tab hint has not been
            // shown, and the new-content flag is still set (it defaults to true).
            return EmojiFlags.getInstance().isHahamojiShareEnabled() &&
                    EmojiFlags.getInstance().hasGifData() &&
                    !MainProcessPreference.getBoolean(FeatureGate.appContext, "hahamoji_tab_hint_shown", false) &&
                    MainProcessPreference.getBoolean(FeatureGate.appContext, "hahamoji_tab_new_shown", true);
        }

        if (key.equals("candidate_mushroom")) {
            return KeyboardEvents.getInstance().bridge.shouldShowMushroomRedPoint();
        }

        if (key.equals("subcandidate_mushroom_update")) {
            return KeyboardEvents.getInstance().bridge.hasNewUpdate();
        }

        if (boolCache.containsKey(key)) {
            // The time window and style file are checked again on every call, because the clock
            // moves and a download may have finished since the key was cached.
            boolean validStyle = isStyleFileReady(key);
            boolean validate = isWithinTimeWindow(key);
            return validate && validStyle && boolCache.get(key);
        }

        String value = AlredorMultiProcessPreference.getStringPreference(context, "red_point_" + key,
                defaultValueFor(key));
        String time = AlredorMultiProcessPreference.getStringPreference(context, "red_point_time" + key,
                null);
        String style = AlredorMultiProcessPreference.getStringPreference(context, "red_point_style" + key,
                null);
        // Any non-empty string counts as visible, not only "show".
        boolean isVisible = !TextUtils.isEmpty(value);
        boolCache.put(key, isVisible);
        if (!TextUtils.isEmpty(time)) {
            timeCache.put(key, time);
        }
        if (!TextUtils.isEmpty(style)) {
            styleCache.put(key, style);
        }
        boolean validStyle = isStyleFileReady(key);
        boolean validate = isWithinTimeWindow(key);
        return isVisible && validStyle && validate;
    }

    public static boolean hasPositiveCount(String key) {
        int value = AlredorMultiProcessPreference.getIntPreference(FeatureGate.appContext, key, 0);
        if (key.equals("key_theme_new") && DebugLog.DEBUG) {
            DebugLog.d("hk-redpoint", "check as " + value);
        }
        return value > 0;
    }

    // The time value is a "start-end" range
    private boolean isWithinTimeWindow(String key) {
        if (timeCache.containsKey(key)) {
            String time = timeCache.get(key);
            if (!TextUtils.isEmpty(time)) {
                // The two halves are parsed with the locale of the current subtype, and both ends
                // are inclusive.
                String[] times = time.split("-");
                Locale locale = DictionaryLocaleUtils.toLocale(SubtypeManager.getCurrentSubtype().name);
                long currentMillis = System.currentTimeMillis();
                long staticMills = LayoutModeChecker.parseTimeMillis(times[0], locale);
                long endMillis = LayoutModeChecker.parseTimeMillis(times[1], locale);
                return currentMillis >= staticMills && currentMillis <= endMillis;
            }
        }
        // A key with no cached window counts as always inside it.
        return true;
    }

    private boolean isStyleFileReady(String key) {
        if (styleCache.containsKey(key)) {
            String stylePath = styleCache.get(key);
            return !TextUtils.isEmpty(stylePath) && FileUtils.checkFileExist(stylePath);
        }
        // A key with no cached style has no file requirement.
        return true;
    }

    private static String defaultValueFor(String key) {
        if (DEFAULT_VALUES.containsKey(key)) {
            return DEFAULT_VALUES.get(key);
        }
        return "";
    }

    /**
     * The next visibility checks will read the preferences again.
     */
    public final void clearCache() {
        boolCache.clear();
        timeCache.clear();
        styleCache.clear();
    }

    /**
     * The timer preference acts as a state: 0 means not started and stores the current time, 1
     * means finished, and any other value is the start time. Once more than 7,200,000 ms (2 hours)
     * have passed, if the sticker value is still "no" or absent, it is set to "show" and the timer
     * is set to 1 so this never runs again. For example, a first call at T followed by a call at
     * T+3h shows the badge. Every call also advances the two sticker counters.
     */
    public static void updateStickerTimer() {
        Context context = FeatureGate.appContext;
        long timer = AlredorMultiProcessPreference.getLongPreference(context, "red_point_candidate_sticker_timer",
                0);
        if (timer == 0) {
            AlredorMultiProcessPreference.saveLongPreference(context, "red_point_candidate_sticker_timer",
                    System.currentTimeMillis());
        } else if (timer != 1) {
            if (System.currentTimeMillis() - timer > 7200000) {
                boolean isShowing = AlredorMultiProcessPreference.getStringPreference(context,
                        "red_point_candidate_sticker", "no").equals("no");
                if (isShowing) {
                    AlredorMultiProcessPreference.saveLongPreference(context, "red_point_candidate_sticker_timer", 1);
                    AlredorMultiProcessPreference.saveStringPreference(context, "red_point_candidate_sticker", "show");
                }
            }
        }

        increaseCounter(context, "key_keyboard_sticker_new_suggest");
        increaseCounter(context, "key_sticker_download");
    }

    public static void increaseCounter(Context context, String key) {
        int counter = AlredorMultiProcessPreference.getIntPreference(context, key, 0);
        if (counter > 0) {
            // A counter of 0 stays 0; positive values step 1→2→3→0, and anything above 3 resets to
            // 0. A badge that starts at 1 therefore stays on for two more calls and turns off on
            // the third.
            counter = counter >= 3 ? 0 : counter + 1;
            AlredorMultiProcessPreference.saveIntPreference(context, key, counter);
            if (key.equals("key_theme_new") && DebugLog.DEBUG) {
                DebugLog.d("hk-redpoint", "increase as " + counter);
            }
        }
    }

    public final void reportIfVisible(Context context, String key) {
        // Logs the same event id that RedPointCandidateView logs when it draws its badge.
        boolean show = isRedPointVisible(context, key);
        if (show) {
            StatisticLogger.logEvent(200197, key);
        }
    }

}
