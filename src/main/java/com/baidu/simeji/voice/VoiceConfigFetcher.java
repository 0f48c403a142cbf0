/*
 * Downloads voice configuration on the shared worker pool and stores it in AlredorMultiCache.
 * fetchVoiceConfig fetches the config for the current keyboard languages, dictionary and region at
 * most once every four hours, unless the cache is empty. It saves the first array entry as Gson
 * JSON under two keys, and VoiceLanguageUtils.getCachedConfig reads those keys back.
 * refreshConfigList fetches the list without language parameters and keeps the raw JSON. A
 * volatile flag makes fetchVoiceConfig return early while a job is running.
 */
package com.baidu.simeji.voice;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.cache.AlredorMultiCache;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.util.FileDigest;
import com.baidu.alredor.common.util.RegionUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.dictionary.AlredorDictionary;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public final class VoiceConfigFetcher {

    /**
     * Set at the start of a worker job and cleared when that job finishes or finds nothing to do.
     */
    private static volatile boolean fetching = false;

    public static void fetchVoiceConfig() {
        // Without a network, nothing is queued and the timestamp stays as it was.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        if (fetching) {
            return;
        }

        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetching = true;
                long now = System.currentTimeMillis();

                // 4小时读取一次网络数据
                long fourHours = 3600000L * 4;
                // The window is four hours, or 14,400,000 ms. Example: with the last fetch at time
                // t and a non-empty cache, a call at t+3h only clears the flag, while a call at
                // t+5h fetches again.
                long previous = AlredorMultiProcessPreference.getLongPreference(App.getInstance(),
                        "key_voice_last_request_timestamp", 0L);

                String cacheConfig = VoiceLanguageUtils.getCachedConfig();

                // An empty cache forces a fetch even inside the window.
                if ((now - previous > fourHours) || TextUtils.isEmpty(cacheConfig)) {
                    String url = buildConfigUrl();
                    UrlFetcher fetcher = new UrlFetcher(url);
                    ServerJsonConverter converter = new ServerJsonConverter(fetcher);
                    final String json = converter.fetch();
                    // A null response leaves both the cache and the timestamp unchanged, so the
                    // next call tries again.
                    if (json == null) {
                        fetching = false;
                        return;
                    }

                    try {
                        JSONArray array = new JSONArray(json);
                        String cacheKey = VoiceLanguageUtils.getConfigCacheKey();
                        // Data goes under both the MD5 of the request URL and the
                        // language-dictionary-region key; getCachedConfig tries them in that
                        // order.
                        String oldCacheKey = "" + FileDigest.getStringMd5(url);
                        if (array.length() > 0) {
                            // Only the first array entry is kept. Its kbdLang and dictLang are
                            // overwritten with the current keyboard and dictionary values before
                            // saving.
                            JSONObject configJson = array.optJSONObject(0);
                            VoiceConfigItem item = VoiceConfigItem.parse(configJson);
                            // 记录一下保存的语言
                            item.kbdLang = VoiceLanguageUtils.getKbdLanguage();
                            item.dictLang = AlredorDictionary.getActiveMiniDictName();

                            Gson gson = new Gson();
                            String data = gson.toJson(item);
                            AlredorMultiCache.saveString(oldCacheKey, data);
                            AlredorMultiCache.saveString(cacheKey, data);
                        } else {
                            // An empty array stores a fixed placeholder string under both keys.
                            // This makes the cache non-empty, so the four-hour rule then applies.
                            AlredorMultiCache.saveString(oldCacheKey, "default_voice_cache");
                            AlredorMultiCache.saveString(cacheKey, "default_voice_cache");
                        }
                    } catch (JSONException e) {
                        DebugLog.e(e);
                    } finally {
                        fetching = false;
                    }
                    // The timestamp is saved and the SDK is flagged after a JSONException as well,
                    // since only a null response returns early.
                    AlredorMultiProcessPreference.saveLongPreference(App.getInstance(),
                            "key_voice_last_request_timestamp", System.currentTimeMillis());
                    VoiceSDKManager.getInstance().setDynamicConfigChanged(true);
                } else {
                    fetching = false;
                }
            }
        });
    }

    /**
     * Builds the request URL from fixed device and app-version values, the SDK level, the keyboard
     * languages joined by |, the active mini dictionary name, a region system property and the app
     * channel. The MD5 of this URL is one of the cache keys, so any change in these values changes
     * that key.
     */
    @NonNull
    public static String buildConfigUrl() {
        StringBuffer buffer = new StringBuffer(ServerConfig.ApiUrls.voiceListUrl)
                .append("?device=android")
                .append("&system_version=").append(Build.VERSION.SDK_INT)
                .append("&app_version=449");
        final String kbdLang = VoiceLanguageUtils.getKbdLanguage();
        final String dictLang = AlredorDictionary.getActiveMiniDictName();
        buffer.append("&kbd_lang=").append(kbdLang)
                .append("&dict_lang=").append(dictLang);
        final String region = RegionUtil.getSystemProperty("ro.miui.region", "");
        buffer.append("&region=").append(region);
        buffer.append("&channel=").append(App.getInstance().channel);
        return buffer.toString();
    }

    public static void refreshConfigList() {
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Uses the same base URL and parameters as buildConfigUrl but leaves out kbd_lang
                // and dict_lang.
                StringBuffer buffer = new StringBuffer(ServerConfig.ApiUrls.voiceListUrl)
                        .append("?device=android")
                        .append("&system_version=").append(Build.VERSION.SDK_INT)
                        .append("&app_version=449");
                final String region = RegionUtil.getSystemProperty("ro.miui.region", "");
                buffer.append("&region=").append(region);
                buffer.append("&channel=").append(App.getInstance().channel);
                String url = buffer.toString();
                UrlFetcher fetcher = new UrlFetcher(url);
                ServerJsonConverter converter = new ServerJsonConverter(fetcher);
                final String json = converter.fetch();
                if (json == null) {
                    return;
                }
                String key = "key_voice_server_config_list";
                // The cache is written only when the JSON differs from what is stored.
                if (!TextUtils.equals(AlredorMultiCache.getString(key, ""), json)) {
                    AlredorMultiCache.saveString(key, json);
                }
            }
        });
    }
}
