/*
 * Probes once per Android SDK level whether the system font can draw five sample strings. The
 * answer goes into a multi-process preference that hasEmojiTone reads. The singleton holds no
 * state, and both working methods are static.
 */
package com.baidu.simeji.inputview.convenient.emoji;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.graphics.PaintCompat;
import android.text.TextUtils;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

public class EmojiToneChecker {
    private static Paint paint = new Paint();
    private static volatile EmojiToneChecker instance = null;

    private static final String toneEmojis[] = new String[]{"\uD83D\uDC50\uD83C\uDFFF"
            , "\uD83D\uDE4C\uD83C\uDFFF"
            , "\uD83D\uDC4F\uD83C\uDFFF"
            , "\uD83D\uDE4F\uD83C\uDFFF"
            , "\uD83D\uDC4D\uD83C\uDFFF"};

    public static EmojiToneChecker getInstance() {
        if (instance == null) {
            synchronized (EmojiToneChecker.class) {
                if (instance == null) {
                    instance = new EmojiToneChecker();
                }
            }
        }
        return instance;
    }

    private EmojiToneChecker() {
    }

    public static void checkEmojiToneSupport(Context app) {
        final int sdk = Build.VERSION.SDK_INT;
        // The SDK level is part of the key, so the probe runs again after the system's SDK level
        // changes.
        String key = "key_first_check_emoji_tone" + sdk;
        boolean firstCheck = AlredorMultiProcessPreference.getBooleanPreference(app, key, true);
        if (firstCheck) {
            // The first-check flag is cleared before probing. A probe that stops partway is not
            // repeated on this SDK level.
            AlredorMultiProcessPreference.saveBooleanPreference(app, key, false);
            for (String emoji : toneEmojis) {
                // One missing glyph is enough to store false and stop.
                if (!TextUtils.isEmpty(emoji) && !PaintCompat.hasGlyph(paint, emoji)) {
                    AlredorMultiProcessPreference.saveBooleanPreference(app, "key_has_emoji_tone", false);
                    return;
                }
            }
            AlredorMultiProcessPreference.saveBooleanPreference(app, "key_has_emoji_tone", true);
        }
    }

    public static boolean hasEmojiTone(Context app) {
        // Returns false until checkEmojiToneSupport has stored a result.
        return AlredorMultiProcessPreference.getBooleanPreference(app, "key_has_emoji_tone", false);
    }
}
