/*
 * Answers whether a language code is in a fixed list of codes, and rearranges the arithmetic keys
 * of a layout that is still being built. addSlashKey works on a KeyboardBuilderParams before a
 * Keyboard is made from it. It shrinks the stacked +, - and * keys and appends a / key below them
 * through params.addKey.
 */
package com.android.inputmethod.keyboard;

import android.graphics.Rect;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.internal.KeyboardBuilderParams;

final public class IndicLanguages {

    private static final String[] LANGUAGES = {
            "hi",
            "bn",
            "te",
            "mr",
            "ta",
            "ur",
            "gu",
            "kn",
            "ml",
            "or",
            "pa",
            "si",
            "ne",
            "as",
            "mai",
            "sd",
            "sd-ar",
            "doi",
            "kok",
            "kok-ka",
            "ks",
            "brx",
            "sat",
            "mni",
            "sa",
            "hi-abc",
            "hi-en",
            "mni-me",
            "sat-ol",
            "my_ZG",//Zawgyi Myanmar language
            "my_MM",//Unicode Myanmar language
            "mr-abc",
            "bn-abc",
            "ta-abc",
            "te-abc",
            "ur-abc",
            "gu-abc",
            "kn-abc",
            "ml-abc"
    };

    /**
     * Exact, case-sensitive linear match against LANGUAGES, so "hi_IN" or "HI" give false; a null
     * code matches no entry and gives false.
     */
    public static boolean isIndicLanguage(String langCode) {
        for (String lang : LANGUAGES) {
            if (TextUtils.equals(lang, langCode)) {
                return true;
            }
        }
        return false;
    }

    // Shrinks the stacked +, - and * keys and adds a / key below them
    public static void addSlashKey(KeyboardBuilderParams params) {
        // Layouts without arithmetic keys are left untouched.
        if (!params.keyboardId.hasArithmeticKeys()) {
            return;
        }
        // Picks a height k so that four keys with three gaps fill the span of three original keys
        // with two gaps: 4k + 3g = 3h + 2g, so k = (3h - g) / 4, with h taken from the first
        // sorted key. With h = 120 and g = 8, k = (360 - 8) / 4 = 88, and 4 × 88 + 3 × 8 = 376 = 3
        // × 120 + 2 × 8.
        int keyHeight = (params.sortedKeys.first().height * 3 + params.gapSize * 2 - 3 * params.gapSize) / 4;
        Key2 plusKey = null, minusKey = null, starKey = null;
        // If several keys share a code, the last one in sorted order is kept.
        for (Key2 key : params.sortedKeys) {
            if (key.getCode() == '+') {
                plusKey = key;
            }
            if (key.getCode() == '-') {
                minusKey = key;
            }
            if (key.getCode() == '*') {
                starKey = key;
            }
        }
        if (plusKey != null) {
            plusKey.setVerticalBounds(plusKey.y, keyHeight, params.gapSize);
        }
        // Minus and star are placed one key height plus one gap below their upper neighbour, so
        // each moves only when that neighbour was found.
        if (minusKey != null && plusKey != null) {
            minusKey.setVerticalBounds(plusKey.y + keyHeight + params.gapSize, keyHeight, params.gapSize);
        }
        if (starKey != null && minusKey != null) {
            starKey.setVerticalBounds(minusKey.y + keyHeight + params.gapSize, keyHeight, params.gapSize);
        }
        if (starKey != null) {
            Key2 key = starKey;
            int marginExt = params.gapSize;
            // The slash key copies the star key, with its label, code, row and hit box replaced;
            // its hit box starts at the star's hit-box bottom and is one key height plus one gap
            // tall.
            Key2 slashKey = new Key2(key);
            slashKey.y = key.hitBox.bottom;
            slashKey.label = "/";
            slashKey.code = "/".codePointAt(0);
            slashKey.row = key.row + 2;
            slashKey.hitBox = new Rect(key.hitBox.left, key.hitBox.bottom, key.hitBox.right, key.hitBox.bottom + key.height + marginExt);
            params.addKey(slashKey);
        }
    }
}
