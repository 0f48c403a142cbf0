/*
 * Computes and caches the keyboard's portrait and landscape heights as fractions of the screen's
 * shorter side, within base, max and min bounds, and persists the user's chosen height in
 * multi-process preferences as both pixels and a ratio to the base. All state is static:
 * requestUpdate and requestReinit only raise flags, and the synchronized updateKeyboardHeight does
 * the actual work lazily, on the first getter that calls refreshOrientation or
 * updateKeyboardHeight afterwards. setKeyboardHeight clamps a new height for the current
 * orientation, scales the other orientation by the same factor, and saves both. Getters add a 1.1
 * scaling of the main height when the layout mode checker is active or the dynamic keyboard
 * preference is on.
 */
package com.baidu.alredor.inputview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import app.context.FeatureGate;
import app.base.context.layout.LayoutModeChecker;
import app.view.state.ViewAttachState;
import app.suggestion.InputViewRegistry;
import com.android.inputmethod.keyboard.LayoutSetIds;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.abtest.AbTestManager;
import com.appcontext.AppContextProvider;

/**
 * 键盘高度管理器
 */
public final class KeyboardHeightManager {

    // 尺寸档位（像素）
    private static final int[] sizeBuckets = {
            480, 540, 720, 1080
    };

    // 横屏比例 [base, max, min, padding]
    private static final float[] landscapeRatios = {
            0.5444f, 0.5989f, 0.4628f, 0.1111f
    };

    // 竖屏比例
    private static final float[] portraitRatios = {
            0.3896f, 0.4427f, 0.315798f, 0.059375f
    };

    // 竖屏 padding
    private static final float[] portraitPaddingRatios = {
            0.3896f, 0.4427f, 0.315798f, 0.055375f
    };

    // 兜底比例（AB实验读取）
    private static final float[] fallbackRatios;

    static {
        // Read once at class load; its first three entries serve as the portrait base, max and min
        // ratios whenever the dynamic-height resolution match in computeBaseHeights does not
        // apply.
        AbTestManager.getInstance();
        fallbackRatios = AbTestManager.getPortKeyboardHeight();
    }

    // 状态
    private static int keyboardMode = 0;

    /**
     * Display density captured at initialization, later compared with the current density to
     * decide whether base heights must be recomputed.
     */
    private static float baseWidth;

    /**
     * Both flags start true, so the first getter call runs a full initialization followed by an
     * update pass.
     */
    private static volatile boolean needsUpdate = true;
    private static volatile boolean needsInit = true;
    /**
     * Zero means no update pass has run yet. In landscape with a navigation bar it is overwritten
     * with the real screen width minus the navigation bar height.
     */
    private static int lastScreenWidth = 0;

    // 已计算的高度
    private static int totalHeight = 0;
    /**
     * Current-orientation height split into key area and bottom padding; mainHeight +
     * bottomPadding always equals the current orientation's stored height.
     */
    private static int mainHeight = 0;
    private static int bottomPadding = 0;

    // 当前高度
    private static int portraitHeight;
    /**
     * User-chosen heights in pixels for each orientation; setKeyboardHeight keeps them within the
     * matching min and max.
     */
    private static int landscapeHeight;

    // 基准高度
    private static int portraitBaseHeight;
    /**
     * Bounds used to clamp setKeyboardHeight; they are recomputed from ratios whenever
     * computeBaseHeights runs.
     */
    private static int portraitMaxHeight;
    private static int portraitMinHeight;
    private static int landscapeBaseHeight;
    private static int landscapeMaxHeight;
    private static int landscapeMinHeight;

    // 高度比例
    private static float heightRatio = 0f;

    // 全面屏标识
    private static boolean fullHeightMode = false;

    private static int cachedPadding = 0;
    private static int cachedMainHeight = 0;
    private static int cachedTotalHeight = 0;
    private static int cachedBottomPadding = 0;
    private static float cachedRatio = 0f;

    // 动态按键/字体
    private static Float keyboardFontSize;
    /**
     * Null until first read; it stays cached only while FeatureGate is enabled, and
     * reloadDynamicKeyboard refreshes it.
     */
    private static Boolean dynamicKeyboard;

    /**
     * Amount removed from every portrait height value when fullHeightMode is set during an update
     * pass.
     */
    public static int twentyDp = DisplayUtils.dipToPx(FeatureGate.appContext, 20f);

    // --- 缓存刷新触发 ---

    public static void requestUpdate() {
        // Marks derived heights stale without rereading base heights; the next getter recomputes
        // them.
        needsUpdate = true;
    }

    public static void requestReinit() {
        // Also forces computeBaseHeights and a reread of saved preferences on the next update.
        needsInit = true;
        needsUpdate = true;
    }

    // --- 高度更新入口 ---

    public static void updateAsync(Context context) {
        // Runs on a pool thread; because updateKeyboardHeight is synchronized, getters on other
        // threads wait for the pass to finish rather than read half-updated fields.
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                requestUpdate();
                refreshOrientation(context);
            }
        });
    }

    /**
     * Entry point used by nearly every getter; it does work only when needsInit or needsUpdate is
     * set.
     */
    private static void refreshOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        updateKeyboardHeight(context);
    }

    // --- 基准高度计算 ---

    private static void computeBaseHeights(Context context) {
        int screenW = DisplayUtils.getScreenWidth();
        int screenH = DisplayUtils.getScreenHeight();
        // portraitW holds the longer screen side and portraitH the shorter; every height below
        // scales the shorter side.
        int portraitW = Math.max(screenW, screenH);
        int portraitH = Math.min(screenW, screenH);

        // Longer side of the window (as opposed to the screen), used only to match the three exact
        // resolution pairs below.
        int windowMax = Math.max(DisplayUtils.getWindowWidth(), DisplayUtils.getWindowHeight());
        boolean adaptive = false;

        AbTestManager.getInstance();
        if (AbTestManager.isDynamicHeight()) {
            // 检查特定分辨率适配：720x1184, 480x800, 1080x1920
            if ((portraitH == 720 && windowMax == 1184)
                    || (portraitH == 480 && windowMax == 800)
                    || (portraitH == 1080 && windowMax == 1920)) {
                adaptive = true;
            }
        }

        float[] ratios;
        // One ratio set per matched resolution, ordered base, max, min, padding like the
        // class-level arrays; only the first three entries are read here.
        if (adaptive) {
            if (portraitH == 720 && windowMax == 1184) {
                ratios = new float[]{0.6222f, 0.7708f, 0.5498f, 0.1225f};
            } else if (portraitH == 480 && windowMax == 800) {
                ratios = new float[]{0.6888f, 0.7833f, 0.5587f, 0.1225f};
            } else if (portraitH == 1080 && windowMax == 1920) {
                ratios = new float[]{0.7f, 0.7954f, 0.5674f, 0.1225f};
            } else {
                ratios = new float[]{0.7333f, 0.8333f, 0.5944f, 0.1225f};
            }

            // Truncating multiply: with a shorter side of 1080 and ratio 0.7 the base is 756.
            portraitBaseHeight = (int) (portraitH * ratios[0]);
            portraitMaxHeight = (int) (portraitH * ratios[1]);
            // When the longer side is under 961 pixels the base ratio is used as the minimum, so
            // the keyboard cannot shrink below its base height.
            portraitMinHeight = (int) (portraitH * (portraitW < 961 ? ratios[0] : ratios[2]));
        } else {
            portraitBaseHeight = (int) (portraitH * fallbackRatios[0]);
            portraitMaxHeight = (int) (portraitH * fallbackRatios[1]);
            portraitMinHeight = (int) (portraitH * (portraitW < 961 ? fallbackRatios[0] : fallbackRatios[2]));
        }

        // Landscape bounds also scale the shorter side; 1080 × 0.5444 gives a landscape base of
        // 587.
        landscapeBaseHeight = (int) (portraitH * landscapeRatios[0]);
        landscapeMaxHeight = (int) (portraitH * landscapeRatios[1]);
        landscapeMinHeight = (int) (portraitH * (portraitW < 961 ? landscapeRatios[0] : landscapeRatios[2]));

        // 从偏好中恢复保存的高度
        portraitHeight = AlredorMultiProcessPreference.getIntPreference(context,
                "key_keyboard_input_height_portrait", portraitBaseHeight);
        landscapeHeight = AlredorMultiProcessPreference.getIntPreference(context,
                "key_keyboard_input_height_landscape", landscapeBaseHeight);

        // A positive saved ratio overrides the saved pixel height, so the height follows the new
        // base after a resolution change: base 756 with ratio 1.1 gives 831. The default −1 means
        // nothing was saved.
        float portraitRatio = AlredorMultiProcessPreference.getFloatPreference(context,
                "key_keyboard_input_height_ratio_portrait", -1f);
        float landscapeRatio = AlredorMultiProcessPreference.getFloatPreference(context,
                "key_keyboard_input_height_ratio_landscape", -1f);

        if (landscapeRatio > 0) {
            landscapeHeight = (int) (landscapeBaseHeight * landscapeRatio);
        }
        if (portraitRatio > 0) {
            portraitHeight = (int) (portraitBaseHeight * portraitRatio);
        }
    }

    // --- 核心高度更新 ---

    private static synchronized void updateKeyboardHeight(Context context) {
        // Set when this call performed initialization, so the width-change check below cannot fire
        // on that same pass.
        boolean firstInit = false;

        // ---- 基准重算 ----
        if (needsInit) {
            // Cleared before the recompute so that a requestReinit arriving during it triggers
            // another pass.
            needsInit = false;
            computeBaseHeights(context);

            int savedPortrait = portraitHeight;

            // 全面屏适配（API 17+）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                AppContextProvider.getInstance().refresh();
                fullHeightMode = false;
            } else {
                portraitHeight = savedPortrait;
            }

            // Stores density, not a width; the change check below compares densities.
            baseWidth = DisplayUtils.getDensity(context);
            firstInit = true;
        }

        // Initialization can happen without an update pass only if needsUpdate was already
        // cleared; otherwise the derived heights are recomputed below.
        if (!needsUpdate) return;

        needsUpdate = false;
        ViewAttachState.isAvailable();

        Resources res = context.getResources();

        // ---- 判断屏幕宽度变化 ----
        boolean screenWidthChanged = false;
        // A recompute needs a previous measurement, a different pixel width, no initialization in
        // this call, and a changed density; a rotation alone, with the same density, does not
        // qualify.
        if (lastScreenWidth != 0
                && lastScreenWidth != res.getDisplayMetrics().widthPixels
                && !firstInit
                && baseWidth != DisplayUtils.getDensity(context)) {
            screenWidthChanged = true;
        }

        // ---- 宽度变化时 refresh ----
        if (screenWidthChanged) {
            // Base heights and saved heights are reread for the new metrics, and the current theme
            // is reset so it picks up the new sizes.
            baseWidth = DisplayUtils.getDensity(context);
            computeBaseHeights(context);
            ThemeManager2 tm = ThemeManager2.getInstance();
            if (tm.currentTheme != null) {
                tm.currentTheme.reset();
            }
        }

        // Recorded before the landscape branch, which may replace it with the width excluding the
        // navigation bar.
        lastScreenWidth = res.getDisplayMetrics().widthPixels;

        // ---- 全面屏处理 ----
        if (screenWidthChanged) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                AppContextProvider.getInstance().refresh();
                fullHeightMode = false;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                AppContextProvider.getInstance().refresh();
                if (fullHeightMode) {
                    portraitBaseHeight -= twentyDp;
                    portraitMaxHeight -= twentyDp;
                    portraitMinHeight -= twentyDp;
                    portraitHeight -= twentyDp;
                    LayoutSetIds.reset();
                }
                fullHeightMode = false;
            }
        }

        // Persisted on every update pass so that other processes reading this preference see the
        // current flag.
        AlredorMultiProcessPreference.saveBooleanPreference(context,
                "key_keyboard_input_height_portrait_is_full", fullHeightMode);

        // ---- 计算主键盘 & padding 高度 ----
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            int longerSide = Math.max(DisplayUtils.getScreenHeight(), DisplayUtils.getScreenWidth());
            AbTestManager.getInstance();
            // Padding scales the longer side: 1920 × 0.055375 gives 106, leaving a main height of
            // 756 − 106 = 650.
            bottomPadding = (int) (longerSide * portraitPaddingRatios[3]);
            mainHeight = portraitHeight - bottomPadding;
        } else {
            // 横屏
            int shorterSide = Math.min(DisplayUtils.getScreenHeight(), DisplayUtils.getScreenWidth());
            // Landscape padding uses the shorter side: 1080 × 0.1111 gives 119.
            bottomPadding = (int) (shorterSide * landscapeRatios[3]);
            mainHeight = landscapeHeight - bottomPadding;

            // Only landscape adjusts the reported width for a navigation bar; portrait keeps the
            // raw display width.
            if (DisplayUtils.hasNavigationBar(FeatureGate.appContext)) {
                lastScreenWidth = DisplayUtils.getRealScreenWidth(FeatureGate.appContext)
                        - DisplayUtils.getNavigationBarHeight(FeatureGate.appContext);
            }
        }

        totalHeight = mainHeight + bottomPadding;

        // ---- 计算 heightRatio ----
        boolean portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portrait) {
            // Ratio of the current height to its base, e.g. 831 / 756 ≈ 1.099; 1.0 means the
            // default height.
            heightRatio = (totalHeight * 1.0f) / portraitBaseHeight;
        } else {
            heightRatio = (totalHeight * 1.0f) / landscapeBaseHeight;
        }
    }

    // --- 外部高度调整 ---

    public static void setKeyboardHeight(Context context, int targetHeight) {
        boolean hasDynamic = isDynamicKeyboard();
        if (LayoutModeChecker.isActive(FeatureGate.appContext) || hasDynamic) {
            // Undoes the 1.1 scaling that getters apply to the main height in layout mode or with
            // the dynamic keyboard: target 800 with padding 106 gives (694 / 1.1) → 630, plus 106
            // plus 1, which is 737.
            targetHeight = (int) ((targetHeight - getBottomPadding(context)) / 1.1f) + getBottomPadding(context) + 1;
        }

        ViewAttachState.isAvailable();

        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (portrait) {
            // 调整竖屏高度
            if (targetHeight > portraitMaxHeight) {
                targetHeight = portraitMaxHeight;
            } else if (targetHeight < portraitMinHeight) {
                targetHeight = portraitMinHeight;
            }
            // Factor from the old height to the new one, applied to the other orientation so both
            // change proportionally.
            float ratio = targetHeight / (float) portraitHeight;
            portraitHeight = targetHeight;

            // Landscape scales by the same factor, then is clamped to its own bounds; 587 × 1.1
            // gives 645, kept only if it is within landscapeMaxHeight.
            int newLandscape = (int) (landscapeHeight * ratio);
            if (newLandscape > landscapeMaxHeight) {
                newLandscape = landscapeMaxHeight;
            } else if (newLandscape < landscapeMinHeight) {
                newLandscape = landscapeMinHeight;
            }
            landscapeHeight = newLandscape;
        } else {
            // 调整横屏高度
            if (targetHeight > landscapeMaxHeight) {
                targetHeight = landscapeMaxHeight;
            } else if (targetHeight < landscapeMinHeight) {
                targetHeight = landscapeMinHeight;
            }
            float ratio = targetHeight / (float) landscapeHeight;
            landscapeHeight = targetHeight;

            int newPortrait = (int) (portraitHeight * ratio);
            if (newPortrait > portraitMaxHeight) {
                newPortrait = portraitMaxHeight;
            } else if (newPortrait < portraitMinHeight) {
                newPortrait = portraitMinHeight;
            }
            portraitHeight = newPortrait;
        }

        // Both ratios and pixel heights are saved; on the next computeBaseHeights the positive
        // ratios win.
        saveRatios();
        AlredorMultiProcessPreference.saveIntPreference(context, "key_keyboard_input_height_portrait", portraitHeight);
        AlredorMultiProcessPreference.saveIntPreference(context, "key_keyboard_input_height_landscape", landscapeHeight);
        // Only the derived heights are marked stale; base bounds stay as they are.
        requestUpdate();
    }

    public static void resetHeight() {
        // Both heights return to base, so saveRatios stores 1.0 for each orientation.
        portraitHeight = portraitBaseHeight;
        landscapeHeight = landscapeBaseHeight;
        saveRatios();
        AlredorMultiProcessPreference.saveIntPreference(FeatureGate.appContext,
                "key_keyboard_input_height_portrait", portraitHeight);
        AlredorMultiProcessPreference.saveIntPreference(FeatureGate.appContext,
                "key_keyboard_input_height_landscape", landscapeHeight);
        requestUpdate();
    }

    private static void saveRatios() {
        // Float division, so a height equal to its base yields exactly 1.0.
        float pRatio = (float) portraitHeight / portraitBaseHeight;
        float lRatio = (float) landscapeHeight / landscapeBaseHeight;
        AlredorMultiProcessPreference.saveFloatPreference(FeatureGate.appContext,
                "key_keyboard_input_height_ratio_portrait", pRatio);
        AlredorMultiProcessPreference.saveFloatPreference(FeatureGate.appContext,
                "key_keyboard_input_height_ratio_landscape", lRatio);
    }

    // --- 查询接口 ---

    public static boolean isDefaultHeight(int height) {
        // Reads orientation from the app context and compares against the stored base without
        // triggering an update, so the base must already have been computed by an earlier getter.
        if (FeatureGate.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return height == portraitBaseHeight;
        }
        return height == landscapeBaseHeight;
    }

    /**
     * Runs a pending update before returning; in landscape with a navigation bar the value
     * excludes the bar.
     */
    public static int getScreenWidth(Context context) {
        refreshOrientation(context);
        ViewAttachState.isAvailable();
        return lastScreenWidth;
    }

    /**
     * Same result as getScreenWidth, calling the synchronized update directly.
     */
    public static int getCurrentScreenWidth(Context context) {
        updateKeyboardHeight(context);
        ViewAttachState.isAvailable();
        return lastScreenWidth;
    }

    /**
     * Like getPaddedKeyboardHeight, plus the sub-view height from InputViewRegistry; the scaled
     * branch returns the 1.1-scaled main height plus padding instead of totalHeight.
     */
    public static int getKeyboardHeightWithPadding(Context context) {
        refreshOrientation(context);
        boolean hasDynamic = isDynamicKeyboard();
        int result;

        if (LayoutModeChecker.isActive(FeatureGate.appContext) || hasDynamic) {
            int main = getMainKeyboardHeight(context);
            int pad = getBottomPadding(context);
            result = main + pad;
        } else {
            ViewAttachState.isAvailable();
            result = totalHeight;
        }

        InputViewRegistry.getInstance();
        return result + InputViewRegistry.getSubViewHeight();
    }

    /**
     * Without layout mode or the dynamic keyboard this is the stored height of the current
     * orientation.
     */
    public static int getPaddedKeyboardHeight(Context context) {
        updateKeyboardHeight(context);
        boolean hasDynamic = isDynamicKeyboard();

        if (LayoutModeChecker.isActive(FeatureGate.appContext) || hasDynamic) {
            int main = getMainKeyboardHeight(context);
            int pad = getBottomPadding(context);
            return main + pad;
        }

        ViewAttachState.isAvailable();
        return totalHeight;
    }

    /**
     * Unscaled main height plus padding, ignoring layout mode and the dynamic keyboard.
     */
    public static int getTotalHeight(Context context) {
        refreshOrientation(context);
        ViewAttachState.isAvailable();
        return totalHeight;
    }

    /**
     * Each bound getter first runs any pending update, so the bound reflects a requested reinit.
     */
    public static int getPortraitMaxHeight(Context context) {
        refreshOrientation(context);
        return portraitMaxHeight;
    }

    public static int getPortraitMinHeight(Context context) {
        refreshOrientation(context);
        return portraitMinHeight;
    }

    public static int getLandscapeMaxHeight(Context context) {
        refreshOrientation(context);
        return landscapeMaxHeight;
    }

    public static int getLandscapeMinHeight(Context context) {
        refreshOrientation(context);
        return landscapeMinHeight;
    }

    public static int getPortraitBaseHeight(Context context) {
        refreshOrientation(context);
        return portraitBaseHeight;
    }

    public static int getLandscapeBaseHeight(Context context) {
        refreshOrientation(context);
        return landscapeBaseHeight;
    }

    /**
     * Stored and returned only; no height calculation in this class reads it.
     */
    public static void setKeyboardMode(int mode) {
        keyboardMode = mode;
    }

    public static int getKeyboardMode() {
        return keyboardMode;
    }

    /**
     * The flag selects the 1.1-scaled main height; padding is never scaled.
     */
    public static int getHeightWithPadding(Context context, boolean withNumberRow) {
        refreshOrientation(context);
        return getScaledMainHeight(context, withNumberRow) + getBottomPadding(context);
    }

    /**
     * Value computed during the last update pass for the orientation active at that time.
     */
    public static float getHeightRatio(Context context) {
        refreshOrientation(context);
        ViewAttachState.isAvailable();
        return heightRatio;
    }

    /**
     * Layout mode requests the scaled height; otherwise scaling still happens when the dynamic
     * keyboard is on.
     */
    public static int getMainKeyboardHeight(Context context) {
        boolean hasNumberRow;
        if (!LayoutModeChecker.isActive(FeatureGate.appContext)) {
            ViewAttachState.isAvailable();
            hasNumberRow = false;
        } else {
            hasNumberRow = true;
        }
        return getScaledMainHeight(context, hasNumberRow);
    }

    /**
     * Example: a main height of 650 becomes 715 when scaled or when the dynamic keyboard is on.
     */
    public static int getScaledMainHeight(Context context, boolean scaled) {
        refreshOrientation(context);
        boolean hasDynamic = isDynamicKeyboard();
        ViewAttachState.isAvailable();

        int h = mainHeight;
        if (scaled || hasDynamic) {
            return (int) (h * 1.1f);
        }
        return h;
    }

    /**
     * Same rule as getMainKeyboardHeight, but it calls the synchronized update directly.
     */
    public static int getMainHeightForLayout(Context context) {
        updateKeyboardHeight(context);
        boolean hasDynamic = isDynamicKeyboard();
        ViewAttachState.isAvailable();

        int h = mainHeight;
        if (LayoutModeChecker.isActive(FeatureGate.appContext) || hasDynamic) {
            return (int) (h * 1.1f);
        }
        return h;
    }

    /**
     * Both preferences are read on every call, uncached, and either one selects the scaled height.
     */
    public static int getHeightWithNumberRow(Context context) {
        boolean numberRow = AlredorMultiProcessPreference.getBooleanPreference(FeatureGate.appContext,
                "key_number_row_enabled", false);
        boolean dynamic = AlredorMultiProcessPreference.getBooleanPreference(FeatureGate.appContext,
                "key_keyboard_dynamic", false);
        return getHeightWithPadding(context, numberRow || dynamic);
    }

    /**
     * Padding for the orientation active at the last update pass.
     */
    public static int getBottomPadding(Context context) {
        refreshOrientation(context);
        ViewAttachState.isAvailable();
        return bottomPadding;
    }

    /**
     * Same value as getBottomPadding, reached through the synchronized update directly.
     */
    public static int getUpdatedBottomPadding(Context context) {
        updateKeyboardHeight(context);
        ViewAttachState.isAvailable();
        return bottomPadding;
    }

    /**
     * Returns a factor below 1 only in landscape when the padded height is under the landscape
     * base, e.g. 530 / 587 ≈ 0.903; otherwise 1.0, so it never enlarges.
     */
    public static float getLandscapeScale(Context context) {
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            refreshOrientation(context);
            if (landscapeBaseHeight > getPaddedKeyboardHeight(context)) {
                float paddedH = getPaddedKeyboardHeight(context);
                refreshOrientation(context);
                return paddedH / landscapeBaseHeight;
            }
        }
        return 1.0f;
    }

    // --- 资源后缀 ---

    public static String getResourceSuffix(Context context) {
        // Orientation is taken from the given context, not from the state of the last update pass.
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return buildResourceSuffix(context, landscape);
    }

    /**
     * Yields strings such as "_port_1080", built from the size bucket table.
     */
    public static String buildResourceSuffix(Context context, boolean landscape) {
        int idx = getSizeBucketIndex(context);
        return (landscape ? "_land_" : "_port_") + sizeBuckets[idx];
    }

    public static String getOrientationSuffix(Context context) {
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return landscape ? "_land" : "_port";
    }

    private static int getSizeBucketIndex(Context context) {
        Resources res = context.getResources();
        int shorter = Math.min(
                res.getDisplayMetrics().widthPixels,
                res.getDisplayMetrics().heightPixels);
        int lastIdx = sizeBuckets.length - 1;
        for (int i = 0; i < sizeBuckets.length; i++) {
            if (shorter < sizeBuckets[i]) {
                lastIdx = i;
            }
        }
        return lastIdx;
    }

    // --- 动态配置 ---

    public static float getKeyboardFontSize() {
        // Cached on first read while FeatureGate is enabled and never reloaded here; −1 means no
        // size is set or the gate is off.
        if (FeatureGate.isEnabled()) {
            if (keyboardFontSize == null) {
                keyboardFontSize = AlredorMultiProcessPreference.getFloatPreference(
                        FeatureGate.appContext, "key_keyboard_font_size", -1f);
            }
            return keyboardFontSize;
        }
        return -1f;
    }

    /**
     * With FeatureGate disabled the preference is read on every call; with it enabled, the first
     * read is cached until reloadDynamicKeyboard.
     */
    private static boolean isDynamicKeyboard() {
        if (FeatureGate.isEnabled()) {
            if (dynamicKeyboard == null) {
                dynamicKeyboard = AlredorMultiProcessPreference.getBooleanPreference(
                        FeatureGate.appContext, "key_keyboard_dynamic", false);
            }
            return dynamicKeyboard;
        }
        return AlredorMultiProcessPreference.getBooleanPreference(
                FeatureGate.appContext, "key_keyboard_dynamic", false);
    }

    /**
     * Refreshes the cache unconditionally; it must be called after the preference changes for
     * gated reads to see the new value.
     */
    public static void reloadDynamicKeyboard() {
        dynamicKeyboard = AlredorMultiProcessPreference.getBooleanPreference(
                FeatureGate.appContext, "key_keyboard_dynamic", false);
    }
}
