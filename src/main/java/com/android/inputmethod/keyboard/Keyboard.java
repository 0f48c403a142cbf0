/*
 * Holds a finished keyboard layout. The constructor copies the metrics and key lists out of a
 * KeyboardBuilderParams and keeps only a weak reference to the params. The KeyGrid used for touch
 * lookup is built from those params on a worker thread right after construction, or by the first
 * getNearbyKeys call if that comes first. applyTheme rescales the shared KeyStyle metrics, then
 * styles each key from the theme's JSON arrays by row and column, or resets the styles when no
 * array applies. getKeyByCode and containsKey share one code-to-key cache.
 */
package com.android.inputmethod.keyboard;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.inputmethod.dictionarypack.DictionaryLocaleUtils;
import com.android.inputmethod.keyboard.internal.KeyStyle;
import com.android.inputmethod.keyboard.internal.KeyStyle2;
import com.android.inputmethod.keyboard.internal.KeyboardBuilderParams;
import com.android.inputmethod.keyboard.internal.RowParams;
import com.android.inputmethod.latin.InputTextUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.keyboard.emoji.EmojiKey;
import com.baidu.simeji.skins.data.SkinConfigBean;
import com.baidu.alredor.theme.ThemeDataSource;
import com.google.gson.Gson;
import com.lantavel.host.HostHolder;
import com.lantavel.Kpswitch;
import com.lantavel.ThemeResources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Keyboard {

    public final KeyboardId keyboardId;
    public final int mainKeyHeight, width;
    /**
     * Set from the occupied height and width, not from counts; getNearbyKeys clamps touch
     * coordinates to them and the grid is built with them.
     */
    public final int rowCount, columnCount;
    public final List<Key2> keys;
    public final List<Key2> specialKeys;
    public final List<Key2> hiddenKeys;
    public final int keyHeight, keyWidth;
    public final KeyStyle2 keyStyle;
    public final int horizontalGap;
    public final int verticalGap;
    public final int topPadding;
    public final int bottomPadding;
    public final int paddingLeft, paddingRight;
    public final int gapSize, rowGap;
    public final int rowHeight;
    public final List<RowParams> rows;
    public final boolean compact;
    /** Declared dynamic in its XML: the letters of its script combine (Indic layouts). */
    public final boolean restricted;
    /**
     * Read only by isShiftKeyVisible.
     */
    private final boolean cacheEnabled;
    /**
     * Code-to-key cache; a null value records a code that has no key. getKeyByCode locks on this
     * map.
     */
    private final SparseArray<Key2> keysByCode = new SparseArray<>();
    /**
     * Built lazily by ensureCachedParams; stays null while the params are unavailable.
     */
    private KeyGrid keyGrid;
    /**
     * Weakly held last theme, so applyTheme can skip restyling for the same theme when it is not
     * customized.
     */
    private WeakReference<ThemeResources> appliedTheme;
    /**
     * Weak so the keyboard does not keep the builder params alive; ensureCachedParams builds
     * nothing once they are collected.
     */
    private WeakReference<KeyboardBuilderParams> paramsRef;
    public String themeName;
    public final int height;
    public final int fullHeight;
    public final int bottomGap;
    public final FileValidator validator;
    /** Key counts of the layout rows, such as "keyboard_10_9_7". */
    public String layoutId;
    /** The XML keyboard this keyboard was parsed from. */
    public int layoutResId;
    /** The XML keyboard, without keys, that a key's more keys panel is laid out from. */
    public final int moreKeysTemplate;

    /**
     * The key list is copied in sorted order before wrapping, while hidden keys, rows and special
     * keys are read-only views over the params' own lists, so later changes to those lists show
     * through.
     */
    public Keyboard(KeyboardBuilderParams params) {
        this.keyboardId = params.keyboardId;
        this.width = params.occupiedWidth;
        this.compact = params.compact;
        this.restricted = params.dynamicKeyboard;
        this.rowCount = params.occupiedHeight;
        this.columnCount = params.occupiedWidth;
        this.keyHeight = params.keyHeight;
        this.keyWidth = params.keyWidth;
        this.rowHeight = params.defaultRowHeight;
        this.horizontalGap = params.horizontalGap;
        this.verticalGap = params.verticalGap;
        this.mainKeyHeight = params.mainKeyHeight;
        this.keyStyle = params.keyVisualAttributes;
        this.topPadding = params.topPadding;
        this.bottomPadding = params.bottomPadding;
        this.paddingLeft = params.leftPadding;
        this.paddingRight = params.rightPadding;
        this.gapSize = params.gapSize;
        this.rowGap = params.rowGap;
        this.height = params.occupiedHeight;
        this.fullHeight = params.occupiedHeight;
        this.bottomGap = params.bottomPadding;
        this.validator = new FileValidator(params.keyboardId, params.compact, params.themeId);
        this.moreKeysTemplate = params.moreKeysTemplate;

        this.keys = Collections.unmodifiableList(new ArrayList<>(params.sortedKeys));
        this.hiddenKeys = Collections.unmodifiableList(params.hiddenKeys);
        this.rows = Collections.unmodifiableList(params.rows);
        this.specialKeys = Collections.unmodifiableList(params.specialKeys);
        paramsRef = new WeakReference<>(params);
        // Starts the grid build on the worker pool; the task holds the keyboard only weakly.
        WorkerThreadPool.getInstance().execute(new LayoutInitTask(this));
        this.cacheEnabled = params.cacheEnabled;
    }

    /**
     * The first pass finds the highest column among keys in the last skin row. The second pass
     * picks a skin entry for each key. Layout-dependent keys use skin row 1 on dvorak layouts and
     * 0 otherwise. Symbol layouts with a number row on an unsupported layout map key row r to skin
     * row r - 1. In the last row, space and spacers take entry 1. Column 0 takes entry 2 if the
     * row has at least 3 entries, code -11 entry 3 if at least 4, the rightmost key entry 4 if at
     * least 5, and any other key entry 0. With 5 entries, column 0 gets entry 2 and the rightmost
     * key entry 4.
     */
    private void applyLayoutStyles(ThemeDataSource dataSource, JSONArray buttons) {
        JSONObject keyObject;
        SkinConfigBean bean;
        if (buttons != null) {
            int totalRowCount = buttons.length();
            int maxRowCount = -1;
            for (Key2 key : keys) {
                int rowIndex;
                if (KeyboardId.isSymbolElement(keyboardId.elementId) && keyboardId.numberRowEnabled && !KeyboardLayoutUtils.isKeyboardLayoutSupported(keyboardId.layoutName)) {
                    rowIndex = key.row - 1;
                } else {
                    rowIndex = key.row;
                }
                if (rowIndex == totalRowCount - 1 && key.column > maxRowCount) {
                    maxRowCount = key.column;
                }
            }
            Gson gson = new Gson();

            for (Key2 key : keys) {
                int rowIndex;
                int keyIndex;
                if (key.layoutDependentRow) {
                    rowIndex = keyboardId.layoutName.indexOf("dvorak") != -1 ? 1 : 0;
                } else if (KeyboardId.isSymbolElement(keyboardId.elementId) && keyboardId.numberRowEnabled && !KeyboardLayoutUtils.isKeyboardLayoutSupported(keyboardId.layoutName)) {
                    rowIndex = key.row - 1;
                } else {
                    rowIndex = key.row;
                }

                JSONArray row = buttons.optJSONArray(rowIndex);
                if (row != null) {
                    int rowLength = row.length();
                    keyIndex = key.column;
                    if (rowIndex == totalRowCount - 1) {
                        keyIndex = 1;//space
                        if (!(key instanceof Key2.Spacer) && key.getCode() != 32) {
                            if (key.column == 0 && rowLength >= 3) {
                                keyIndex = 2;
                            } else if (key.getCode() == -11 && rowLength >= 4) {
                                keyIndex = 3;
                            } else if (key.column == maxRowCount && rowLength >= 5) {
                                keyIndex = 4;
                            } else {
                                keyIndex = 0;
                            }
                        }
                    }

                    // Emoji keys always use the first entry of their row, whatever the row.
                    if (key instanceof EmojiKey) {
                        keyIndex = 0;
                    }

                    keyObject = row.optJSONObject(keyIndex);
                    if (keyObject != null) {
                        bean = gson.fromJson(keyObject.toString(), SkinConfigBean.class);
                        // In 3- or 4-entry last rows the sound comes from the entry at the key's
                        // own column, not from the entry picked above.
                        if ((rowLength == 3 || rowLength == 4) && rowIndex == totalRowCount - 1) {
                            JSONObject columnEntry = row.optJSONObject(key.column);
                            if (columnEntry != null) {
                                bean.sound = columnEntry.optString("sound");
                            }
                        }

                        loadSound(dataSource, bean.sound);

                        Drawable icon = !TextUtils.isEmpty(bean.icon) ? dataSource.getDrawableByName(bean.icon) : null;
                        Drawable background = !TextUtils.isEmpty(bean.background) ? dataSource.getDrawableByName(bean.background) : null;
                        key.applyStyle(this, icon, background, bean.sound, bean.color,
                                bean.insetsLeft, bean.insetsRight, bean.insetsTop, bean.insetsBottom, bean.showIcon, bean.colorFilter);
                    }
                }
            }
        }
    }

    private static void loadSound(ThemeDataSource dataSource, String sound) {
        HostHolder.getInstance().soundLoader.load(dataSource, sound);
    }

    /**
     * Styles number, phone and symbol layouts. The fixed keyboard_10_9_9 array supplies two
     * fallback backgrounds. The first entry of its second-to-last row serves functional, modifier
     * and action keys; the third entry of its last row serves the rest. Keys then take their entry
     * from the theme's per-layout array by row and column, falling back to those backgrounds.
     * Without that array each key gets only a background. Returns false when the theme is not a
     * ThemeDataSource or the fixed array is absent, so applyTheme resets all styles.
     */
    private boolean applyThemeDataSource(ThemeResources theme) {
        if (!(theme instanceof ThemeDataSource)) {
            return false;
        }
        ThemeDataSource dataSource = (ThemeDataSource) theme;

        JSONArray buttons = dataSource.getArray("keyboard_10_9_9");

        if (buttons == null) {
            return false;
        }

        JSONArray functionalRow = buttons.optJSONArray(buttons.length() - 2);
        JSONObject functionalEntry = functionalRow.optJSONObject(0);
        String functionalBackground = functionalEntry.optString("background");

        JSONArray lastRow = buttons.optJSONArray(buttons.length() - 1);
        JSONObject lastRowEntry = lastRow.optJSONObject(2);
        String defaultBackground = lastRowEntry.optString("background");

        JSONArray jsonArray = dataSource.getJsonArray(themeName, false, keyboardId.layoutName);
        JSONObject jsonObject;
        JSONArray array;
        Gson gson = new Gson();
        // In plain mode the key backgrounds are dropped unless the theme keeps them
        boolean dropBackground = !Kpswitch.getInstance().keepsKeyBackground(theme) && keyboardId.isPlainMode();
        for (Key2 key : this.keys) {

            // Keys with no entry at their row and column keep their current style.
            if (jsonArray != null) {
                array = jsonArray.optJSONArray(key.row);
                if (array != null) {
                    jsonObject = array.optJSONObject(key.column);
                    if (jsonObject != null) {
                        SkinConfigBean bean = gson.fromJson(jsonObject.toString(), SkinConfigBean.class);
                        loadSound(dataSource, bean.sound);

                        Drawable icon = !TextUtils.isEmpty(bean.icon) ? dataSource.getDrawableByName(bean.icon) : null;
                        Drawable background = null;
                        if (!TextUtils.isEmpty(bean.background)) {
                            background = dataSource.getDrawableByName(bean.background);
                        } else if (key.isFunctional() || key.isModifier() || key.isAction()) {
                            String path = functionalBackground;
                            background = !TextUtils.isEmpty(path) ? dataSource.getDrawableByName(path) : null;
                        } else {
                            String path = defaultBackground;
                            background = !TextUtils.isEmpty(path) ? dataSource.getDrawableByName(path) : null;
                        }

                        if (dropBackground) {
                            background = null;
                        }

                        key.applyStyle(this, icon, background, bean.sound, bean.color,
                                bean.insetsLeft, bean.insetsRight, bean.insetsTop, bean.insetsBottom, bean.showIcon, bean.colorFilter);
                    }
                }
            } else {
                String path = "";
                if (key.isFunctional() || key.isModifier() || key.isAction()) {
                    path = functionalBackground;
                } else {
                    path = defaultBackground;
                }
                Drawable background = null;

                if (!TextUtils.isEmpty(path) && !dropBackground) {
                    background = dataSource.getDrawableByName(path);
                }
                key.applyStyle(this, null, background, null, null, null, null, null, null, null, null);
            }
        }
        return true;
    }

    /**
     * Only keys flagged showsHintLabel take the text; other keys keep their hint.
     */
    public final void setHintText(String text) {
        for (Key2 k : this.keys) {
            if (k.showsHintLabel) {
                k.hintLabel = text;
            }
        }
    }

    /**
     * The KeyStyle metrics are rescaled on every call, even when the key styling below is skipped.
     * A non-positive text size counts as 1; with scale 1.1 a scaled width of 45 gives (int) 49.5 =
     * 49. A theme without a typeface falls back to the bold typeface.
     */
    public final void applyTheme(@NonNull ThemeResources theme, @NonNull KeyStyle keyStyle) {
        Typeface typeface = theme.getTypeface();
        if (typeface != null) {
            keyStyle.typeface = typeface;
        } else {
            keyStyle.typeface = keyStyle.boldTypeface;
        }

        float scale = theme.getTextSize();
        if (scale <= 0) {
            scale = 1;
        }

        keyStyle.keyWidth = (int) (keyStyle.keyWidthScaled * scale);
        keyStyle.keyHeight = (int) (keyStyle.keyHeightScaled * scale);
        keyStyle.keyPaddingX = (int) (keyStyle.keyPaddingXScaled * scale);
        keyStyle.keyPaddingY = (int) (keyStyle.keyPaddingYScaled * scale);
        keyStyle.keyRadius = (int) (keyStyle.keyRadiusScaled * scale);
        keyStyle.keyTop = (int) (keyStyle.keyTopScaled * scale);
        keyStyle.keyBottom = (int) (keyStyle.keyBottomScaled * scale);
        keyStyle.keyLeft = (int) (keyStyle.keyLeftScaled * scale);

        if (appliedTheme != null
                && theme == appliedTheme.get()
                && !theme.isCustomized()) {
            return;
        }

        // The theme is recorded before styling, including when the styles end up reset below.
        appliedTheme = new WeakReference<>(theme);

        if (theme instanceof ThemeDataSource) {
            ThemeDataSource dataSource = (ThemeDataSource) theme;

            // If applyThemeDataSource returns false, control falls through to the reset below.
            if (keyboardId.isNumberLayout() || keyboardId.isPhoneLayout() || keyboardId.isSymbolLayout()) {
                if (applyThemeDataSource(theme)) {
                    return;
                }
            } else {
                JSONArray jsonArray = null;
                Subtype subtype = keyboardId.subtype;
                String layout = SubtypeManager.getActiveLayout(subtype);
                // East Slavic and Ukrainian layouts skip the language-specific theme layout
                if ("East_Slavic".equals(layout)
                        || "Ukrainian".equals(layout)) {
                    jsonArray = null;
                } else {
                    // The array name comes from the normalized subtype name; when that array is
                    // missing, the theme's per-layout array is tried next.
                    jsonArray = dataSource.getArray("keyboard_language_" + DictionaryLocaleUtils.normalizeLocale(subtype.name));
                }

                if (jsonArray == null) {
                    jsonArray = dataSource.getJsonArray(themeName,
                            KeyboardId.isSymbolElement(keyboardId.elementId) && keyboardId.numberRowEnabled, keyboardId.layoutName);
                }

                if (jsonArray != null) {
                    applyLayoutStyles(dataSource, jsonArray);
                    return;
                }
            }
        }

        // No theme layout applied: reset the key styles
        for (Key2 objLayout : this.keys) {
            objLayout.applyStyle(this, null, null, null, null, null, null, null, null, null, null);
        }
    }


    /**
     * False whenever caching was disabled in the params; otherwise true for element ids 0 and 2,
     * or when InputTextUtils.isLetterNotPi accepts the shift state.
     */
    public final boolean isShiftKeyVisible(int shiftState) {
        if (!cacheEnabled)
            return false;

        return keyboardId.elementId == 0 || keyboardId.elementId == 2 || InputTextUtils.isLetterNotPi(shiftState);
    }

    /**
     * Double-checked on keyGrid under the keyboard's own lock, so the worker task and a first
     * touch lookup cannot both build a grid.
     */
    final void ensureCachedParams() {
        if (keyGrid == null)
            synchronized (this) {
                if (keyGrid == null && paramsRef != null) {
                    final KeyboardBuilderParams params = paramsRef.get();
                    if (params != null) {
                        keyGrid = new KeyGrid(params.keyboardId
                                .locale.toString(),
                                params.gridWidth, params.gridHeight, columnCount,
                                rowCount, keyWidth, rowHeight, keys,
                                params.touchPositionCorrection);
                    }
                }
            }
    }

    /**
     * Builds the grid on the calling thread when the worker task has not done so yet.
     */
    private KeyGrid getCachedParams() {
        if (keyGrid == null)
            ensureCachedParams();
        return keyGrid;
    }

    /**
     * CODE_UNSPECIFIED is never looked up. Misses are cached as null, so a code without a key is scanned
     * only once.
     */
    public final Key2 getKeyByCode(int code) {
        if (code == Key2.CODE_UNSPECIFIED) {
            return null;
        }

        synchronized (keysByCode) {
            int idx = keysByCode.indexOfKey(code);
            if (idx >= 0) {
                return keysByCode.valueAt(idx);
            }

            // The scan caches and returns the earliest key in sorted order with this code.
            for (final Key2 k : keys) {
                if (k.getCode() == code) {
                    keysByCode.put(code, k);
                    return k;
                }
            }

            keysByCode.put(code, null);

            return null;
        }
    }

    /**
     * Matches by identity. A key found by the scan is cached under its code, replacing whatever
     * key was cached for that code.
     */
    public final boolean containsKey(Key2 key) {
        if (keysByCode.indexOfValue(key) >= 0)
            return true;

        for (final Key2 k : keys) {
            if (k == key) {
                keysByCode.put(k.getCode(), k);
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return keyboardId.toString();
    }

    /**
     * Coordinates are clamped to the keyboard's bounds first: with columnCount 1080, x = -5
     * becomes 0 and x = 1200 becomes 1079.
     */
    public final List<Key2> getNearbyKeys(int x, int y) {
        x = Math.max(0, Math.min(x, columnCount - 1));
        y = Math.max(0, Math.min(y, rowCount - 1));
        return getCachedParams().getNearbyKeys(x, y);
    }

    /**
     * True when rowIndex is the last index of rows: with 4 rows only index 3 qualifies; false when
     * rows is null.
     */
    public final boolean isLastRow(int rowIndex) {
        return rows != null && rows.size() == rowIndex + 1;
    }

    /**
     * Holds the keyboard weakly so a queued task does not keep it alive; does nothing if it was
     * collected.
     */
    static final class LayoutInitTask implements Runnable {
        WeakReference<Keyboard> keyboardRef;

        public LayoutInitTask(Keyboard keyboard) {
            keyboardRef = new WeakReference<>(keyboard);
        }

        @Override
        public final void run() {
            final Keyboard keyboard = keyboardRef.get();
            if (keyboard != null) {
                keyboard.ensureCachedParams();
            }
        }
    }
}
