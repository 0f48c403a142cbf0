/*
 * Reads one value from the text of a sticker zip's config entry, returning an empty string when
 * content or key is empty or the key is not found.
 */
package com.baidu.simeji.sticker;

import android.text.TextUtils;

import com.baidu.alredor.util.DebugLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ZipStickerConfigReader {
    public static String readConfigValue(final String content, final String key) {
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(key)) {
            // The key is used as a regex and the match runs to the end of its line. Example: the
            // line sticker_num = 12 gives 12 after the key and = are removed and the rest is
            // trimmed; the first matching line wins.
            final Pattern pattern = Pattern.compile(key + "(.)*=(.)*");
            if (pattern == null) {
                return "";
            }
            final Matcher matcher = pattern.matcher(content);
            if (matcher != null && matcher.find()) {
                final String value = matcher
                        .group()
                        .replace(key, "")
                        .replace("=", "")
                        .trim();
                if (DebugLog.DEBUG) {
                    DebugLog.d("ZipStickerConfigReader", key + "=" + value);
                }
                return value;
            }
        }
        return "";
    }
}
