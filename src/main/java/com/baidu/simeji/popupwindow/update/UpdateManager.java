/*
 * Singleton that fetches the "ios" emoji entry, downloads its zip once, and switches the emoji
 * style when the download succeeds. checkUpdate starts a worker-thread fetch. The download
 * callback sets downloadDone, and the next checkUpdate call consumes that flag by marking the
 * emoji style as changed. updateInfo is shared between the worker thread and the callback.
 */
package com.baidu.simeji.popupwindow.update;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.alredor.inputview.convenient.emoji.source.ZipStyleProvider;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.util.ToastManager;
import com.zalbetia.R;

public final class UpdateManager {
    /**
     * isFetching blocks a second fetch while one is in progress. downloadDone carries a finished
     * download over to the next checkUpdate call.
     */
    private boolean isFetching;
    private boolean downloadDone;
    /**
     * Created eagerly when the class loads.
     */
    private static UpdateManager instance = new UpdateManager();

    private UpdateInfo updateInfo;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    /**
     * Each call does at most one thing. It either consumes a finished download or starts a fetch.
     */
    public final void checkUpdate() {
        if (this.downloadDone) {
            // A download finished earlier: let the emoji manager pick up the new style
            EmojiManager.getInstance().emojiStyleChanged = true;
            this.downloadDone = false;
        } else if (!App.getInstance().installInfo.hasDownloadedIosEmoji && App.getInstance().installInfo.installVersionCode < 125) {
            if (this.isFetching) {
                return;
            }
            this.isFetching = true;
            // The fetch, parse and download run in order on a pool thread. isFetching is cleared
            // only after the synchronous download returns, so a check during the download does not
            // start another fetch.
            WorkerThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String fetch = new ServerJsonConverter(
                            new UrlFetcher(ServerConfig.ApiUrls.emojiListUrl + "app_version=449")).fetch();
                    // This is stored before downloading because onSuccess reads updateInfo from
                    // the field, not from its argument.
                    UpdateManager.this.updateInfo = UpdateInfo.parse(fetch);
                    downloadUpdate(UpdateManager.this.updateInfo);
                    UpdateManager.this.isFetching = false;
                }
            });
        }
    }

    /**
     * Returns false without downloading if there is no parsed info or no zip path for the ios
     * pack.
     */
    private boolean downloadUpdate(UpdateInfo updateInfo) {
        if (updateInfo == null) {
            return false;
        }
        String zipPath = ZipStyleProvider.getZipPath("com.adamrocker.android.input.alredor.global.emoji.facemoji.ios");
        if (TextUtils.isEmpty(zipPath)) {
            return false;
        }
        NetworkUtils.DownloadInfo downloadInfo = new NetworkUtils.DownloadInfo(null, this.downloadCallback);
        downloadInfo.checkMd5 = true;
        downloadInfo.md5 = updateInfo.md5;
        downloadInfo.path = zipPath;
        downloadInfo.link = updateInfo.link;
        downloadInfo.local = updateInfo.packageName;
        // This blocks until the download ends. The callback runs with md5 checking on. checkUpdate
        // ignores the returned value.
        return NetworkUtils.syncDownload(downloadInfo);
    }

    private NetworkUtils.DownloadCallback downloadCallback = new NetworkUtils.DownloadCallbackImpl() {
        @Override
        public final void onSuccess(NetworkUtils.DownloadInfo downloadInfo) {
            if (UpdateManager.this.updateInfo != null) {
                String downloadZips = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),
                        "key_emoji_download_apk", "");
                // The package name is appended directly to the stored string. For example, ""
                // becomes just the package name.
                downloadZips += UpdateManager.this.updateInfo.packageName;
                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(),
                        "key_emoji_download_apk", downloadZips);
                // The preference defaults to 1. Only 1 is changed, to 3, which is the style id the
                // registry gives the ios pack. Any other stored style is written back unchanged.
                int intPreference = AlredorMultiProcessPreference.getIntPreference(App.getInstance(),
                        "key_setting_emoji_style", 1);
                // Switch from the system style to the downloaded one
                if (intPreference == 1) {
                    intPreference = 3;
                }
                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_setting_emoji_style", intPreference);
                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "has_download_ios_emoji", true);
                // The in-memory flag is updated along with the stored preference, so later
                // checkUpdate calls skip fetching.
                App.getInstance().installInfo.hasDownloadedIosEmoji = true;
                UpdateManager.this.downloadDone = true;
                StatisticUtil.recordId(200252);
                EmojiManager.getInstance().refresh(App.getInstance(), true);
            }
        }

        @Override
        public final void onFailed(NetworkUtils.DownloadInfo downloadInfo) {
            // A failed download shows a short toast. downloadDone and the preferences stay
            // untouched, so the install checks still allow a later retry.
            ToastManager.getInstance().showToast(R.string.emoji_download_fail, Toast.LENGTH_SHORT);
        }

        @Override
        public final void onCanceled(NetworkUtils.DownloadInfo downloadInfo) {
        }
    };

}
