/*
 * Pulls a key's value out of sticker config text with a regex, returning an empty string when the
 * config is empty or the key is absent.
 */
package app.sticker.config;

import android.text.TextUtils;

import com.baidu.alredor.util.DebugLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StickerConfigParser {

    public static String parseConfigValue(String config, String key) {
        if (TextUtils.isEmpty(config)) return "";
        // The key is used as regex syntax, and the greedy match runs from the key to the end of
        // its line, since a dot stops at line breaks.
        String regex = key + "(.)*=(.)*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(config);
        if (matcher.find()) {
            String hitStr = matcher.group();
            // Every occurrence of the key and of = is removed from the hit before trimming; for
            // example, name = cat with key name yields cat.
            String value =  hitStr.replace(key, "").replace("=", "").trim();
            if (DebugLog.DEBUG) {
                DebugLog.d("ZipStickerConfigReader", key + "=" + value);
            }
            return value;
        }
        return "";
    }
}
