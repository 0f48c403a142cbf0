/*
 * Tracks the keyboard's current theme and the persisted theme type, theme id, previous theme id
 * and need-change flag. Each of these is cached in a volatile field and mirrored in multi-process
 * preferences. loadCurrentTheme reads the stored type and id, builds a theme through
 * resolveCurrentTheme, and falls back to a SkinTheme when none is found. It then hands the theme
 * to applyTheme. applyTheme loads the theme's config on a worker thread, then on the UI thread
 * releases the old theme, installs the new one, notifies listeners, refreshes input views and
 * schedules a backup. updateNightMode swaps SkinThemes to and from "black" as the system night
 * mode changes.
 */
package com.baidu.alredor.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.baidu.global.lib.task.Task2;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.inputview.KeyboardRegion;
import com.baidu.alredor.preferences.MultiPreferenceCache;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.skins.entry.ResourceSkinEntry;
import com.baidu.alredor.theme.recover.CustomSkinBackupHelper;
import com.baidu.alredor.theme.recover.DownloadSkinRecoverHelper;
import com.baidu.simeji.theme.DynamicTheme;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.HandlerUtils;
import com.c.c.ThemeManagerSub;

import app.context.FeatureGate;
import app.suggestion.InputViewRegistry;
import app.gallery.path.GalleryFilePaths;
import app.gallery.path.GalleryPathResolver;
import debug.DebugConfig;

import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeManager2 implements ThemeManagerSub {
    /**
     * Lazily filled caches: null means the preference has not been read yet, and the reload
     * methods force a fresh read, for example after another process wrote the preference.
     */
    private volatile String preThemeId;
    private volatile String themeId;
    private volatile Integer themeType;
    /**
     * Replaced only inside the UI-thread runnable of applyTheme, but read from any thread,
     * including the worker and Task2 threads.
     */
    public ThemeApi currentTheme;
    /**
     * Keyboard style code from getThemeId, recomputed after each applied theme and returned as-is
     * by getColorScheme.
     */
    private int keyboardStyle;
    private static volatile ThemeManager2 instance;
    /**
     * Null until the preference is first read by isNeedChangeTheme.
     */
    public volatile Boolean needChangeTheme;
    /**
     * True after updateNightMode switched to "black", so a repeated night-mode event does nothing
     * and leaving night mode knows there is a theme to restore.
     */
    public boolean nightModeApplied;
    public volatile boolean nightMode;
    /**
     * Copy-on-write, so a listener that removes itself inside onThemeChanged does not break the
     * running notifyThemeChanged loop.
     */
    private final CopyOnWriteArrayList<ThemeChangeListener> listeners = new CopyOnWriteArrayList<>();

    private ThemeManager2() {
    }

    /**
     * Double-checked creation; the volatile field lets callers outside the lock see a fully
     * constructed manager.
     */
    public static ThemeManager2 getInstance() {
        if (instance == null) {
            synchronized (ThemeManager2.class) {
                if (instance == null) {
                    instance = new ThemeManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the theme on a worker thread and makes it the current theme on the UI thread.
     */
    public final void applyTheme(ThemeApi theme) {
        // Identity check on the caller's thread. currentTheme changes only later on the UI thread,
        // so two quick calls with the same new object can both go on to load it.
        if (currentTheme == theme) { return; }

        // The trace is labelled with the class-based name from getThemeName, for example
        // "ZipCustomTheme".
        ThemeManager.getInstance().beginTrace(getThemeName(theme));
        // OpenGL skins are notified right away on the calling thread, before the asynchronous load
        // starts.
        if (SkinTheme.isOpenGlTheme(theme)) {
            SkinTheme.notifyThemeUpdate();
        }
        // Captured before queuing so the worker can measure how long the task waited in the pool.
        long startTime = System.currentTimeMillis();
        ThemeManager.getInstance().appendTrace(2);
        WorkerThreadPool.getInstance().executeImmediate(new Runnable() {

            @Override
            public final void run() {
                // load theme asynchronously, it will takes time
                long waitTotalTs = System.currentTimeMillis() - startTime;
                if (DebugLog.DEBUG) {
                    DebugLog.d("ThemeManager", "waitTotalTs = " + waitTotalTs);
                }
                // Logs the wait in 20 ms buckets by integer division, for example 75 ms becomes
                // "3".
                StatisticLogger.logEvent(200613, String.valueOf(waitTotalTs / 20));
                // When the theme is null or already released (isReleased() returns the released
                // flag), nothing below runs: it does not become current and listeners are not
                // notified.
                if (theme != null && !theme.isReleased()) {
                    long startPrepare = System.currentTimeMillis();
                    ThemeManager.getInstance().appendTrace(3);
                    theme.loadConfig();
                    long prepareTotalTs = System.currentTimeMillis() - startPrepare;
                    if (DebugLog.DEBUG) {
                        DebugLog.d("ThemeManager", "prepareTotalTs = " + prepareTotalTs);
                    }
                    // Config load time in 50 ms buckets, for example 120 ms becomes "2".
                    StatisticLogger.logEvent(200614, String.valueOf(prepareTotalTs / 50));

                    // The ids and change source are read on the worker before posting, so the UI
                    // runnable uses the values current at load time rather than at run time.
                    final String prevThemeId = ThemeManager2.this.getPreThemeId();
                    final String currentThemeId = ThemeManager2.getInstance().getCurrentThemeId();
                    // 0 when unset; loadCurrentTheme writes 0 here before loading.
                    final int themeSource = MultiPreferenceCache.getInt(FeatureGate.appContext, "alredor_multi_preference", "key_change_theme_source", 0);

                    ThemeManager.getInstance().appendTrace(4);

                    // apply theme in UI Thread
                    HandlerUtils.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // release the previous theme's resources before setting the new theme
                            if (currentTheme != null) {
                                // The old theme is released before the new one is stored, so
                                // nothing keeps using the released theme through currentTheme.
                                currentTheme.release();
                                currentTheme = null;
                            }
                            currentTheme = theme;
                            // Listeners run before keyboardStyle is recomputed on the next lines,
                            // so a listener that calls getColorScheme during this call gets the
                            // previous theme's style.
                            notifyThemeChanged();

                            final ThemeManager manager = ThemeManager.getInstance();
                            manager.appendTrace(5);
                            keyboardStyle = getThemeId();

                            // A switch into or out of a piano theme, for example from "blue" to
                            // "x:piano", invalidates the cached layout set ids.
                            if (isPianoTheme(prevThemeId) || isPianoTheme(currentThemeId)) {
                                com.android.inputmethod.keyboard.LayoutSetIds.invalidate();
                            }

                            InputViewRegistry.notifyInputChanged();
                            InputViewRegistry.refreshInputViews();

                            ThemeManager.getInstance().appendTrace(6);

                            // the first application of a theme id is recorded in preferences
                            String themeId = currentThemeId;
                            int source = themeSource;

                            Context context = FeatureGate.appContext;
                            // The first apply of an id sets key_theme_applied_<id> to true. Later
                            // applies reach the switch, where only sources 2 and 4 have a case and
                            // any other source does nothing.
                            if (!AlredorMultiProcessPreference.getBooleanPreference(context, "key_theme_applied_" + themeId, false)) {
                                KeyboardRegion.deprecatedNoOp();
                                AlredorMultiProcessPreference.saveBooleanPreference(context, "key_theme_applied_" + themeId, true);
                            } else {
                                switch (source) {
                                    case 2:
                                        KeyboardRegion.deprecatedNoOp();
                                        break;
                                    case 4:
                                        KeyboardRegion.deprecatedNoOp();
                                        break;
                                }
                            }

                            ThemeManager traceManager = ThemeManager.getInstance();
                            // When the feature gate is on, pending message 1 is dropped from the
                            // trace manager's handler once the apply has finished.
                            if (FeatureGate.isEnabled() && traceManager.handler != null) {
                                traceManager.handler.removeMessages(1);
                            }
                            // 检查当前主题是否为自定义主题，是的话尝试备份
                            Task2.submit(new Callable<Object>() {
                                @Override
                                public final Object call() {
                                    backupTheme(currentTheme);
                                    return null;
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks run in the order shown, so an object matching several types gets the first name. Null
     * or any other type gives an empty string.
     */
    private static String getThemeName(ThemeApi theme) {
        if (theme != null) {
            if (theme instanceof ZipCustomTheme) {
                return "ZipCustomTheme";
            } else if (theme instanceof DynamicTheme) {
                return "ZipTheme";
            } else if (theme instanceof SkinTheme) {
                return "DefaultTheme";
            } else if (theme instanceof ApkTheme) {
                return "ApkTheme";
            } else if (theme instanceof FileTheme) {
                return "FileTheme";
            }
        }
        return "";
    }

    /**
     * Switches to the black theme when the system enters night mode and back to the
     * previous theme when it leaves night mode, only while the current theme is a SkinTheme.
     */
    public final synchronized void updateNightMode(Context ctx, int newConfig) {
        // Night-mode switching only applies while a SkinTheme is current; other theme types ignore
        // configuration changes.
        if (!(currentTheme instanceof SkinTheme)) {
            return;
        }
        // Keeps only the night bits, for example UI_MODE_NIGHT_YES combined with a type flag
        // becomes UI_MODE_NIGHT_YES. UI_MODE_NIGHT_UNDEFINED matches neither case and changes
        // nothing.
        int config = newConfig & Configuration.UI_MODE_NIGHT_MASK;

        String themeName = null;
        switch (config) {
            case Configuration.UI_MODE_NIGHT_NO:
                // Leaving night mode restores the saved previous theme only if black was applied
                // by this method and key_changed_in_night_mode is still false (it was set false on
                // entering). It also needs the previous id to be non-empty.
                if (nightModeApplied) {
                    nightModeApplied = false;
                    if (!AlredorMultiProcessPreference.getBooleanPreference(ctx, "key_changed_in_night_mode", false)) {
                        String preTheme = getPreThemeId();
                        if (!TextUtils.isEmpty(preTheme)) {
                            themeName = preTheme;
                        }
                    }
                }
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                // Already switched, so a repeated night event does not re-apply black or overwrite
                // the saved previous id.
                if (nightModeApplied) {
                    return;
                }
                themeName = "black";
                String curName = SkinTheme.currentThemeName();
                nightModeApplied = true;
                AlredorMultiProcessPreference.saveBooleanPreference(ctx, "key_changed_in_night_mode", false);
                // The current id is saved as the previous one so leaving night mode can restore
                // it. When the id is empty and the current SkinTheme's name equals
                // SkinTheme.currentThemeName(), that name is stored as the current id instead.
                String curThemeId = getCurrentThemeId();
                if (!TextUtils.isEmpty(curThemeId)) {
                    setPreThemeId(curThemeId);
                } else if (currentTheme != null && currentTheme instanceof SkinTheme && TextUtils.equals(((SkinTheme) currentTheme).themeName, curName)) {
                    setThemeId(((SkinTheme) currentTheme).themeName);
                }
                break;
        }

        // A non-empty target is applied through ResourceSkinEntry with stats, and
        // operation_keyboard_pick_up is set.
        if (!TextUtils.isEmpty(themeName)) {
            new ResourceSkinEntry(themeName, 0, 0, 0, "").applyThemeWithStat(FeatureGate.appContext, 0, false);
            AlredorMultiProcessPreference.saveBooleanPreference(FeatureGate.appContext, "operation_keyboard_pick_up", true);
        }
    }

    public static boolean isPianoTheme(String themeId) {
        // For example "abc:piano" is true, while "abc" and null or empty ids are false.
        return !TextUtils.isEmpty(themeId) && themeId.endsWith(":piano");
    }

    /**
     * is SpeedTheme
     */
    public static boolean isSpeedTheme(ThemeApi currentTheme) {
        // A theme counts as a speed theme exactly when it provides the
        // candidate/background_on_emoji drawable.
        return currentTheme != null && currentTheme.getDrawable("candidate", "background_on_emoji") != null;
    }

    public final boolean isThemeApplied() {
        return currentTheme != null;
    }

    /**
     * Drops the current theme's cached drawables and tells the listeners, so that views read the
     * theme again.
     */
    @MainThread
    public final void refreshTheme() {
        // Listeners are notified even without a current theme, in which case they receive null.
        if (currentTheme != null) {
            currentTheme.reset();
        }
        notifyThemeChanged();
    }

    @MainThread
    public final void addThemeChangeListener(ThemeChangeListener l, boolean activeCallback) {
        listeners.add(l);
        if (activeCallback) {
            l.onThemeChanged(currentTheme);
        }
    }

    @MainThread
    public final void removeThemeChangeListener(ThemeChangeListener l) {
        listeners.remove(l);
    }

    /**
     * Notify all the listeners that theme has changed
     */
    @MainThread
    public final void notifyThemeChanged() {
        // Iterates a snapshot of the list and skips null entries; each listener gets the same
        // currentTheme.
        for (ThemeChangeListener l : listeners) {
            if (l != null) {
                l.onThemeChanged(currentTheme);
            }
        }
    }

    /**
     * Loads the theme stored in preferences, falling back to the default theme when it is missing.
     */
    public final void loadCurrentTheme(Context ctx) {
        // Clears the need-change flag and resets the change source to 0 before resolving, so
        // applyTheme later reads source 0.
        setNeedChangeTheme(false);
        AlredorMultiProcessPreference.saveIntPreference(ctx, "key_change_theme_source", 0);
        ThemeApi theme = resolveCurrentTheme(ctx);
        // The stored theme resolved but its content is gone: the default skin is applied through
        // ResourceSkinEntry, and this method returns without calling applyTheme itself.
        if (theme != null && !theme.exists()) {
            new ResourceSkinEntry(SkinTheme.currentThemeName(), 0, 0, 0, "").applyThemeWithStat(ctx, 0, true);
            return;
        }

        // The log uses the same defaults as getThemeType and getCurrentThemeId. The fallback SkinTheme
        // is applied below and also stored through ResourceSkinEntry.
        if (theme == null) {
            // The logged type and id use the same defaults as getThemeType and getCurrentThemeId.
            StatisticLogger.logEvent(200397, "theme is null type=" + AlredorMultiProcessPreference.getIntPreference(ctx, "key_current_theme_type", 1) + "&id=" + AlredorMultiProcessPreference.getStringPreference(ctx, "key_current_theme_id", SkinTheme.currentThemeName()));
            theme = createDefaultTheme(ctx, SkinTheme.currentThemeName());
            new ResourceSkinEntry(SkinTheme.currentThemeName(), 0, 0, 0, "").applyThemeWithStat(ctx, 0, true);
        }

        applyTheme(theme);
    }

    private static ThemeApi createDefaultTheme(Context ctx, String themeName) {
        return new SkinTheme(ctx, themeName);
    }

    /**
     * Maps the stored type to a theme class: 2 file, 3 APK, 4 downloaded zip, 5 custom zip, and
     * anything else a SkinTheme. Types 2 to 5 return null when their files or sources are missing.
     */
    public final ThemeApi resolveCurrentTheme(Context ctx) {
        int type = getThemeType();
        String themeId = getCurrentThemeId();
        ThemeApi currentTheme = null;
        switch (type) {
            case 2: {
                String fileThemePath = GalleryFilePaths.getExternalFilePath(themeId);
                if (FileUtils.checkPathExist(fileThemePath)) {
                    currentTheme = createFileTheme(ctx, themeId);
                }
            }
            break;
            case 3: {
                // Type 3 ids have the form "package:theme", for example "com.x:blue" gives package
                // "com.x" and theme "blue". Any other part count, such as "a:b:c" or no colon,
                // leaves the result null.
                String[] themeSrc = themeId.split("\\:");
                if (themeSrc.length == 2) {
                    currentTheme = createApkTheme(ctx, themeSrc[0], themeSrc[1]);
                }
            }
            break;
            case 4:
                // In debug mode the zip theme is created without checking for its files. Otherwise
                // the external gallery directory is tried first, then the internal files gallery
                // directory.
                if (DebugConfig.isDebugMode()) {
                    currentTheme = createZipTheme(ctx, themeId);
                } else if (FileUtils.checkPathExist(ExternalStrageUtil.getExternalFilesDir(ctx, "gallery").toString() + "/" + themeId)) {
                    currentTheme = createZipTheme(ctx, themeId);
                } else if (FileUtils.checkPathExist(ExternalStrageUtil.getFilesDir(ctx, "gallery") + "/" + themeId)) {
                    currentTheme = createZipTheme(ctx, themeId);
                }
                break;
            case 5:
                // A custom theme is built if any one of the gallery, backup or last-UGC sources
                // has it.
                if (GalleryPathResolver.existsInGallery(themeId) || CustomSkinBackupHelper.isSkinAvailable(themeId) || GalleryPathResolver.existsInLastUgcTheme(themeId)) {
                    currentTheme = createCustomZipTheme(ctx, themeId);
                }
                break;
            default:
                // Covers type 1, the preference default, and any unknown type value.
                currentTheme = createDefaultTheme(ctx, themeId);
                break;
        }

        return currentTheme;
    }

    private static ThemeApi createApkTheme(Context ctx, String packageName, String themeId) {
        return new ApkTheme(ctx, packageName, themeId);
    }

    private static ThemeApi createFileTheme(Context ctx, String themeId) {
        return new FileTheme(ctx, themeId);
    }

    private static ThemeApi createZipTheme(Context ctx, String themeId) {
        return new DynamicTheme(ctx, themeId);
    }

    private static ThemeApi createCustomZipTheme(Context ctx, String themeId) {
        return new ZipCustomTheme(ctx, themeId);
    }

    @Override
    public final int getThemeId() {
        if (currentTheme == null) {
            return 0;
        }

        if (currentTheme instanceof SkinTheme) {
            if (((SkinTheme) currentTheme).black || ((SkinTheme) currentTheme).white) {
                return 1;
            } else {
                return 2;
            }
        } else if (currentTheme instanceof ZipCustomTheme) {
            try {
                AbstractTheme.ResourceHolder<Integer> buttonType = ((ZipCustomTheme) currentTheme).loadInt("keyboard", "keyboard_button_type");
                // A missing button type counts as 0 and falls through to the background checks.
                int v = buttonType == null ? 0 : (Integer) buttonType.value;
                if (v != 0) {
                    return v;
                }

                // get background
                String bgFlat = null;
                JSONArray jsonArray = ((ZipCustomTheme) currentTheme).getArray("keyboard_10_9_9");
                if (jsonArray != null) {
                    // Reads the background of the first object in the first nested array. A
                    // missing entry throws inside the try, and the method returns 0.
                    JSONObject jsonObj = jsonArray.optJSONArray(0).optJSONObject(0);
                    bgFlat = jsonObj.optString("background");
                }

                // get key background
                String normalBg = "@null";
                ThemeConfig.ThemeConfigItem tci = ((ZipCustomTheme) currentTheme).findConfigItem("keyboard", "key_background");
                if (tci != null) {
                    normalBg = tci.value;
                }

                if (DebugConfig.isDebugMode()) {
                    tci = ((ZipCustomTheme) currentTheme).findConfigItem("keyboard", "key_background");
                    normalBg = tci.value;
                }

                // 4 only when there is no background and the key background is "@null" or
                // skin_base_keyboard_function_key_background, otherwise 3. For example a
                // background "#000" gives 3, and an empty background with key_background "@null"
                // gives 4.
                if (TextUtils.isEmpty(bgFlat)) {
                    if (normalBg.equals("@null") || normalBg.equals("skin_base_keyboard_function_key_background")) {
                        return 4;
                    } else {
                        return 3;
                    }
                } else {
                    return 3;
                }
            } catch (Exception ee) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public final int getColorScheme() {
        // Returns the style cached at the last apply without recomputing it.
        return keyboardStyle;
    }

    public final int getThemeType() {
        // First read falls back to type 1; later calls use the cache until setThemeType or
        // reloadThemeType.
        if (themeType == null) {
            themeType = AlredorMultiProcessPreference.getIntPreference(FeatureGate.appContext, "key_current_theme_type", 1);
        }
        return themeType;
    }

    public final void setThemeType(int themeType) {
        // Updates the cache and the preference together so both stay in step.
        this.themeType = themeType;
        AlredorMultiProcessPreference.saveIntPreference(FeatureGate.appContext, "key_current_theme_type", themeType);
    }

    public final void reloadThemeType() {
        themeType = AlredorMultiProcessPreference.getIntPreference(FeatureGate.appContext, "key_current_theme_type", 1);
    }

    public final String getCurrentThemeId() {
        if (themeId == null) {
            // When no id is stored, the current skin name from SkinTheme is used.
            themeId = AlredorMultiProcessPreference.getStringPreference(FeatureGate.appContext, "key_current_theme_id", SkinTheme.currentThemeName());
        }
        return themeId;
    }

    public final void setThemeId(String themeId) {
        this.themeId = themeId;
        AlredorMultiProcessPreference.saveStringPreference(FeatureGate.appContext, "key_current_theme_id", themeId);
    }

    public final void reloadThemeId() {
        themeId = AlredorMultiProcessPreference.getStringPreference(FeatureGate.appContext, "key_current_theme_id", SkinTheme.currentThemeName());
    }

    /**
     * True only for a BitmapDrawable with a bitmap or a StateListDrawable with a current drawable.
     * Other drawable types, a missing drawable or no theme give false.
     */
    public static boolean hasSearchIcon() {
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        Drawable drawable = (theme != null) ? theme.getDrawable("candidate", "candidate_icon_search") : null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() != null) {
                    return true;
                }
            }
            if (drawable instanceof StateListDrawable) {
                final StateListDrawable stateListDrawable = (StateListDrawable) drawable;
                if (stateListDrawable.getCurrent() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public final String getPreThemeId() {
        if (preThemeId == null) {
            // The default is null, so while no previous id is stored the cache stays null and
            // every call reads the preference again.
            preThemeId = AlredorMultiProcessPreference.getStringPreference(FeatureGate.appContext, "key_pre_theme_id", null);
        }
        return preThemeId;
    }

    public final void reloadPreThemeId() {
        preThemeId = AlredorMultiProcessPreference.getStringPreference(FeatureGate.appContext, "key_pre_theme_id", null);
    }

    public final void setPreThemeId(String preThemeId) {
        this.preThemeId = preThemeId;
        AlredorMultiProcessPreference.saveStringPreference(FeatureGate.appContext, "key_pre_theme_id", preThemeId);
    }

    public final boolean isNeedChangeTheme() {
        // First read defaults to false; setNeedChangeTheme keeps cache and preference in step.
        if (needChangeTheme == null) {
            needChangeTheme = AlredorMultiProcessPreference.getBooleanPreference(FeatureGate.appContext, "key_need_change_theme", false);
        }
        return needChangeTheme;
    }

    public final void setNeedChangeTheme(boolean needChangeTheme) {
        this.needChangeTheme = needChangeTheme;
        AlredorMultiProcessPreference.saveBooleanPreference(FeatureGate.appContext, "key_need_change_theme", needChangeTheme);
    }

    /**
     * Backs up a custom or downloaded zip theme if no backup is available yet.
     */
    private static void backupTheme(ThemeApi theme) {
        if (theme != null) {
            if (theme instanceof ZipCustomTheme) {
                String zipCustomThemeName = ((ZipCustomTheme) theme).getSkinName();
                if (!CustomSkinBackupHelper.isSkinAvailable(zipCustomThemeName)) {
                    CustomSkinBackupHelper.backupSkin(zipCustomThemeName);
                    if (DebugLog.DEBUG) {
                        DebugLog.d("ThemeManager", "backUp ZipCustomTheme : " + zipCustomThemeName);
                    }
                }
            } else if (theme instanceof DynamicTheme) {
                String zipThemeName = ((DynamicTheme) theme).getSkinName();
                if (!DownloadSkinRecoverHelper.isDownloadSkinAvailable(zipThemeName)) {
                    DownloadSkinRecoverHelper.backupDownloadSkin(zipThemeName);
                    if (DebugLog.DEBUG) {
                        DebugLog.d("ThemeManager", "backUp ZipTheme : " + zipThemeName);
                    }
                }
            }
        }
    }

    /**
     * Called from notifyThemeChanged with the current theme, which can be null.
     */
    public interface ThemeChangeListener {
        void onThemeChanged(ThemeApi theme);
    }

}
