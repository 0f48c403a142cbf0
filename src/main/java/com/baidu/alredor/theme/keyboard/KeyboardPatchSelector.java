/*
 * Picks the key layout JSON for a keyboard name from a ThemeDataSource, and falls back to a
 * patched keyboard_12_12_12_12 template when there is no exact match. The numbers after keyboard_
 * are parsed as row sizes. Three sizes drop the first template row, five sizes duplicate it, and
 * other counts keep the rows as they are. The last key of the row for the last size is then
 * written at that row's final size position, or over the first key of the first row for dvorak. An
 * unusable name or any failure yields null.
 */
package com.baidu.alredor.theme.keyboard;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.theme.ThemeDataSource;
import com.baidu.alredor.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KeyboardPatchSelector {
    static final class PatchMode {
        public static final int MODE_DEFAULT = 1;
        private static final int[] MODES = new int[]{1, 2, 3};
        public static final int MODE_SHIFT_DOWN = 3;
        public static final int MODE_SHIFT_UP = 2;

        protected PatchMode() {
        }
    }

    public static JSONArray getPatchedLayout(ThemeDataSource dataSource, String originName, boolean isSimpleMode, String layoutSet) {
        if (TextUtils.isEmpty(originName)) {
            return null;
        }
        // layoutSetId is the layout set name without its keyboard_layout_set_ prefix, and is used
        // only for the per-layout checks below.
        String layoutSetId = layoutSet.replace("keyboard_layout_set_", "");
        String name = originName;
        // For the hi subtype, hindi_pages is handled as hindi.
        if ("hi".equals(SubtypeManager.getCurrentSubtype().name) && "hindi_pages".equals(layoutSetId)) {
            layoutSetId = "hindi";
        }
        // In simple mode, unless isKeyboardLayoutSupported(layoutSet) holds, the first "_" and the digits after it are
        // removed, e.g. "keyboard_10_9_7" becomes "keyboard_9_7".
        if (!(!isSimpleMode || com.android.inputmethod.keyboard.KeyboardLayoutUtils.isKeyboardLayoutSupported(layoutSet))) {
            name = name.replaceFirst("_[0-9]*", "");
        }
        JSONArray array = dataSource.getArray(name);
        // These layout sets never use the theme's own array and always go through the template
        // patch below.
        if ("bepo".equals(layoutSetId) || "hindi_qwerty".equals(layoutSetId) || "east_slavic".equals(layoutSetId) || "macedonian".equals(layoutSetId) || "bengali_akkhor".equals(layoutSetId) || "nepali_traditional".equals(layoutSetId) || "sinhala".equals(layoutSetId)) {
            array = null;
        }
        if (array != null) {
            return array;
        }
        try {
            if (!name.startsWith("keyboard_")) {
                return null;
            }
            // keyboard_ is 9 characters long, so a bare prefix yields null.
            if (name.length() <= 9) {
                return null;
            }
            // Example: keyboard_10_9_7 gives the tokens 10, 9 and 7, three sizes, so
            // MODE_SHIFT_UP.
            String[] sizeTokens = name.substring(9).split("_");
            // A bare underscore after the prefix splits to nothing, and more than five sizes is
            // rejected.
            if (sizeTokens.length == 0 || sizeTokens.length > 5) {
                return null;
            }
            int patchMode = sizeTokens.length == 3 ? PatchMode.MODE_SHIFT_UP : sizeTokens.length == 5 ? PatchMode.MODE_SHIFT_DOWN : PatchMode.MODE_DEFAULT;
            int[] sizes = parseSizes(sizeTokens);
            if (sizes == null || sizes.length == 0) {
                return null;
            }
            int i = 0;
            while (i < sizes.length) {
                // Any row size under 8 rejects the whole name.
                if (sizes[i] < 8) {
                    return null;
                }
                i++;
            }
            // The template is the only fallback, and its absence gives null.
            JSONArray keyboard = dataSource.getArray("keyboard_12_12_12_12");
            if (keyboard == null) {
                return null;
            }
            if (patchMode == PatchMode.MODE_SHIFT_UP) {
                // JSONArray.remove exists only from API 19, so older versions rebuild the array
                // from index 1 instead. Both paths drop row 0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    JSONArray shiftedRows = new JSONArray();
                    for (i = 1; i < keyboard.length(); i++) {
                        shiftedRows.put(i - 1, keyboard.optJSONArray(i));
                    }
                    keyboard = shiftedRows;
                } else {
                    keyboard.remove(0);
                }
            } else if (patchMode == PatchMode.MODE_SHIFT_DOWN) {
                // Row 0 is placed twice, at 0 and again at 1, followed by the other rows shifted
                // down by one, so a four-row template becomes five rows.
                array = new JSONArray();
                array.put(0, keyboard.optJSONArray(0));
                i = 0;
                while (i < keyboard.length()) {
                    array.put(i + 1, keyboard.optJSONArray(i));
                    i++;
                }
                keyboard = array;
            }
            // The row is chosen by the count of sizes, e.g. three sizes use row 2 of the shifted
            // template.
            JSONArray last = keyboard.optJSONArray(sizes.length - 1);
            if (last != null) {
                JSONObject space = last.optJSONObject(last.length() - 1);
                if ("dvorak".equals(layoutSetId)) {
                    keyboard.optJSONArray(0).put(0, space);
                } else {
                    // Example: a last size of 9 writes the key into slot 8 of that row, replacing
                    // what was there. The key also stays in its old slot, and a slot past the
                    // row's end pads the row with nulls.
                    last.put(sizes[sizes.length - 1] - 1, space);
                }
            }
            // For hebrew and urdu, the second key of that row is also written over its first.
            if ("hebrew".equals(layoutSetId) || "urdu".equals(layoutSetId)) {
                try {
                    last = keyboard.optJSONArray(sizes.length - 1);
                    JSONObject key = last.optJSONObject(1);
                    last.put(0, key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (DebugLog.DEBUG) {
                DebugLog.d("KeyboardPatchSelector", "compat originName:" + originName + " -> keyboard_12_12_12_12");
                DebugLog.d("KeyboardPatchSelector", "compat name:" + name + " -> keyboard_12_12_12_12");
            }
            return keyboard;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null if any token is not an integer, e.g. the empty token left by a doubled
     * underscore.
     */
    private static int[] parseSizes(String[] sizeTokens) {
        int[] sizes = new int[sizeTokens.length];
        try {
            for (int i = 0; i < sizeTokens.length; i++) {
                sizes[i] = Integer.parseInt(sizeTokens[i]);
            }
            return sizes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
