/*
 * Builds the language and region strings that key the cached voice config and fill the request
 * URL. getConfigCacheKey and the fetcher's URL both use joinLocales with |, the active mini
 * dictionary name and a region system property. A change in any of these moves the cache lookup to
 * a different key.
 */
package com.baidu.simeji.voice;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.cache.AlredorMultiCache;
import com.baidu.alredor.common.util.FileDigest;
import com.baidu.alredor.common.util.RegionUtil;
import com.baidu.simeji.dictionary.AlredorDictionary;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

public final class VoiceLanguageUtils {

    @NonNull
    public static String getConfigCacheKey() {
        // Example: keyboard languages en_US|es_US, dictionary en and region in give the key
        // en_US|es_US-en-in.
        final String kbdLang = joinLocales("|");
        final String dictLang = AlredorDictionary.getActiveMiniDictName();
        final String region = RegionUtil.getSystemProperty("ro.miui.region", "");
        return new StringBuffer()
                .append(kbdLang)
                .append("-")
                .append(dictLang)
                .append("-")
                .append(region)
                .toString();
    }

    public static String buildLocaleKey(String lang) {
        return "speech_config_" + lang;
    }

    /**
     * Tries the MD5 of the current request URL first, then the language-dictionary-region key.
     * Returns an empty string when neither is cached.
     */
    @SuppressWarnings("all")
    public static String getCachedConfig() {
        String cacheKey = "" + FileDigest.getStringMd5(VoiceConfigFetcher.buildConfigUrl());
        String cachedConfig = AlredorMultiCache.getString(cacheKey, "");

        if (TextUtils.isEmpty(cachedConfig)) {
            cacheKey = getConfigCacheKey();
            cachedConfig = AlredorMultiCache.getString(cacheKey, "");
        }
        return cachedConfig;
    }

    /**
     * True only for theme types 2 and 5.
     */
    public static boolean isVoiceSupportedMode(int themeType) {
        return themeType == 2 || themeType == 5;
    }

    /**
     * When mixed input is active with enabled names, joins them, for example en_US and hi become
     * en_US|hi. Only one trailing character is removed, so the separator is expected to be a
     * single character. Otherwise the current subtype string is used, and a bare en becomes en_US.
     */
    public static String joinLocales(String separator) {
        String language;
        Subtype currentSubtype = SubtypeManager.getCurrentSubtype();
        if (currentSubtype != null && SubtypeManager.isMixedInputActive(currentSubtype)) {
            SubtypeGroup subtypes = SubtypeManager.findMixedInputGroup(currentSubtype);
            if (subtypes != null && subtypes.getEnabledNames().length > 0) {
                StringBuilder languages = new StringBuilder();
                for (String languageItem : subtypes.getEnabledNames()) {
                    languages.append(languageItem);
                    languages.append(separator);
                }
                languages.deleteCharAt(languages.length() - 1);
                return languages.toString();
            } else {
                language = SubtypeManager.getCurrentSubtypeString();
            }
        } else {
            language = SubtypeManager.getCurrentSubtypeString();
        }
        if (TextUtils.equals(language, "en")) {
            return "en_US";
        }
        return language;
    }

    public static String getKbdLanguage() {
        // 获取输入法的语言
        return joinLocales("|");
    }

    public static String getDictLanguage() {
        // 获取词典的语言
        String dictLang = AlredorDictionary.getActiveMiniDictName();
        // When no mini dictionary is active, falls back to the stored current subtype (default
        // en_US), normalized by DictionaryUtils.
        return TextUtils.isEmpty(dictLang) ? DictionaryUtils.normalizeLang(AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_current_subtype", "en_US")) : dictLang;
    }
}
