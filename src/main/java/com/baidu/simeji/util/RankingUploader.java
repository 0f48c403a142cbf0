/*
 * Uploads ranking entries in the background, fetching one formatted URL per RankingParam, and
 * remembers failed URLs for a later retry. Each URL is built from the ranking type, session id,
 * encoded value and name, a fixed number, the SDK level and the locale. A fetch counts as a
 * success when it returns non-empty text. Failed URLs are appended to a '|'-separated preference
 * string, and retryFailedUploads later drains it, keeping only URLs that fail again. onPostExecute
 * records a statistic and shows a failure toast when nothing succeeded.
 */
package com.baidu.simeji.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.baidu.alredor.util.DebugLog;

public final class RankingUploader extends AsyncTask {
    private boolean cancelled;
    private Context context;
    public String rankingType;
    private String sessionId;

    public static final class RankingParam {
        String name;
        String value;

        public RankingParam(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public RankingUploader(Context context, String rankingType, String sessionId) {
        this.context = context;
        this.cancelled = false;
        this.rankingType = rankingType;
        this.sessionId = sessionId;
    }

    /**
     * Returns TRUE when at least one param uploaded, so a partial failure still counts as success
     * in onPostExecute.
     */
    private Boolean uploadRankings(RankingParam... rankingParams) {
        String url = "";
        int successCount = 0;
        for (RankingParam param : rankingParams) {
            boolean success = true;
            try {
                String locale = LocaleLayoutUtils.getConfigLanguage(App.getInstance());
                url = String.format(ServerConfig.ApiUrls.emojiGameAddUrl, rankingType, sessionId,
                        URLEncoder.encode(param.value, "UTF-8"), URLEncoder.encode(param.name, "UTF-8"),
                        Integer.valueOf(449), Integer.valueOf(Build.VERSION.SDK_INT), locale);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // URLEncoder already turns spaces in name and value into '+'; this escapes any spaces
            // left by the other format arguments.
            url = url.replace(" ", "%20");
            try {
                if (!TextUtils.isEmpty(new ServerJsonConverter(new UrlFetcher(url)).fetch())) {
                    successCount++;
                } else {
                    success = false;
                }
            } catch (Exception e) {
                DebugLog.e(e);
                success = false;
            }
            if (!success) {
                // Failed URLs are kept as a '|' separated list for a later retry
                String failed = AlredorMultiProcessPreference.getStringPreference(context,
                        "key_ranking_custom_upload_failed", "");
                if (TextUtils.isEmpty(failed)) {
                    failed = url;
                } else if (!failed.contains(url)) {
                    failed = failed + "|" + url;
                }
                AlredorMultiProcessPreference.saveStringPreference(context, "key_ranking_custom_upload_failed",
                        failed);
            }
        }
        if (successCount == 0) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The params array itself must be a RankingParam[], as when execute is given a
        // RankingParam array; a plain Object[] fails this cast.
        return uploadRankings((RankingParam[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (((Boolean) result).booleanValue()) {
            StatisticUtil.recordId(100048);
            return;
        }
        StatisticUtil.recordId(100049);
        Toast.makeText(this.context, R.string.mina_toast_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches each stored URL synchronously on the calling thread; URLs that return non-empty text
     * are dropped, the rest are written back, so a stored a|b|c where only b fails again leaves b.
     */
    public static void retryFailedUploads() {
        String failed = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                "key_ranking_custom_upload_failed", "");
        if (!TextUtils.isEmpty(failed)) {
            String remaining = "";
            String[] urls = failed.split("\\|");
            for (int i = 0; i < urls.length; i++) {
                try {
                    if (!TextUtils.isEmpty(new ServerJsonConverter(new UrlFetcher(urls[i])).fetch())) {
                        continue;
                    }
                } catch (Exception e) {
                    DebugLog.e(e);
                }
                if (TextUtils.isEmpty(remaining)) {
                    remaining = urls[i];
                } else if (!remaining.contains(urls[i])) {
                    remaining = remaining + "|" + urls[i];
                }
            }
            // The list is saved even when nothing remains, which clears it once every retry
            // succeeds.
            AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_ranking_custom_upload_failed",
                    remaining);
        }
    }
}
