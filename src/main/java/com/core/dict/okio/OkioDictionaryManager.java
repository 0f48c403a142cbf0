package com.core.dict.okio;

import android.os.Build;

import com.appcontext.AppContextProvider;
import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.network.request.ApiRequest;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.core.dict.copy.DictCopyCallable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import bolts.Task;

/**
 * The dictionary steps of debug builds: the shipped dictionary is copied on every start, the list
 * is asked for in full, and failed downloads are logged and kept until the next update check
 * cancels them.
 */
public final class OkioDictionaryManager {

    private static final String TAG = "OkioDictionaryManager";

    private static final List<NetworkUtils.DownloadInfo> failedDownloads = new ArrayList<NetworkUtils.DownloadInfo>();

    private OkioDictionaryManager() {
    }

    public static Task<Boolean> prepare(boolean copy) {
        return Task.callInBackground(new DictCopyCallable(copy));
    }

    /**
     * The list request of debug builds: no md5, so the whole list comes back, and the plain user id.
     */
    public static ApiRequest.Builder createDictRequest() {
        AppContextProvider holder = AppContextProvider.AppContextHolder.getInstance();
        ApiRequest.Builder builder = ApiRequest.newBuilder();
        builder.baseUrl = ServerConfig.ApiUrls.globalApiBaseUrl;
        builder.path = "smallapp/dictDispatch/androidI18n/ownDictV4";
        return builder
                .addParam("app_version", 449)
                .addParam("system_version", Build.VERSION.SDK_INT)
                .addParam("t", Long.valueOf(System.currentTimeMillis()))
                .addParam("is_debug", "1")
                .addParam("device", "android")
                .addParam("md5", "")
                .addParam("a_channel", holder.getChannelInfo().getChannel())
                .addParam("a_country", Locale.getDefault().getCountry())
                .addParam("a_pkg", holder.getContext().getPackageName())
                .addParam("uuid", AlredorMultiProcessPreference.getUserId(holder.getContext()))
                .addParam("a_newuser", holder.getChannelInfo().newUser ? 1 : 0);
    }

    public static void onDownloadFailed(NetworkUtils.DownloadInfo info) {
        synchronized (failedDownloads) {
            failedDownloads.add(info);
        }
        DebugLog.e(TAG, "dict download failed: " + info.local + " " + info.link + " " + info.errMessage);
    }

    /**
     * Cancels the downloads that failed since the last check, so the new check starts them afresh.
     */
    public static void cancelPending() {
        synchronized (failedDownloads) {
            for (NetworkUtils.DownloadInfo info : failedDownloads) {
                NetworkUtils.cancelDownload(info);
            }
            failedDownloads.clear();
        }
    }
}
