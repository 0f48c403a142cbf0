/*
 * Makes sure a sticker described by a server JSON item ends up on the device and is registered
 * with the sticker list and the red point manager. downloadSticker takes one of two paths. If the
 * sticker is already on disk, it either fetches a missing icon or registers the local archive.
 * Otherwise it stores the item's start and end times in two maps and queues an asynchronous
 * download of the archive. The download callback later reads those maps by package name, builds
 * the zip item and registers it.
 */
package com.baidu.simeji.sticker.manager;

import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputview.convenient.spoof.StickerLayoutBase;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.sticker.item.StickerItem2;
import com.baidu.simeji.sticker.item.ZipStickerItem;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StickerAutoDownloadManager {

    private static volatile StickerAutoDownloadManager instance;
    /**
     * Times are keyed by package name and written before each download is queued, so onSuccess can
     * recover them from the name alone.
     */
    private Map<String,Long> startTimes = new HashMap<>();
    private Map<String,Long> endTimes = new HashMap<>();

    /**
     * Double-checked locking: the volatile field makes the instance created inside the lock
     * visible to threads that read it without locking.
     */
    public static StickerAutoDownloadManager getInstance() {
        if (instance == null) {
            synchronized (StickerAutoDownloadManager.class) {
                if (instance == null) {
                    instance = new StickerAutoDownloadManager();
                }
            }
        }
        return instance;
    }

    public final void downloadSticker(JSONObject item, long startT, long endT) {
        String packageName = item.optString("package", "");
        if (DebugLog.DEBUG) {
            DebugLog.d("StickerAutoDownLoadManager","downLoadZipSticker :" + packageName);
        }

        if (TextUtils.isEmpty(packageName)) {
            return ;
        }
        if (StickerAutoDownloadManager.isStickerInstalled(packageName)) {
            // The icon folder is named by packageName.hashCode(), which can be negative, so a name
            // hashing to -42 maps to sticker/-42/icon under the external files dir.
            String iconPath = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "sticker") + "/" + packageName.hashCode() + "/icon";
            boolean iconExist = FileUtils.checkFileExist(iconPath);
            // When the icon is missing, this call only downloads it synchronously and returns, so
            // registration waits for a call that finds the icon present.
            if (!iconExist) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("StickerAutoDownLoadManager","icon no  Exist syncDownload(iconInfo)" + packageName);
                }
                String iconUrl = item.optString("icon", "");
                if (!TextUtils.isEmpty(iconUrl)) {
                    NetworkUtils.DownloadInfo info = new NetworkUtils.DownloadInfo();
                    info.link = iconUrl;
                    info.path = iconPath;
                    NetworkUtils.syncDownload(info);
                }
                return;
            }
            List<StickerItem2> stickerItems = SkinDataManager.getInstance().getStickerItems();

            ZipStickerItem zipStickerItem = new ZipStickerItem(SkinDataManager.getStickerPath(App.getInstance(), packageName), packageName);
            zipStickerItem.setStartTime(startT);
            zipStickerItem.setEndTime(endT);
            // The red point entry is updated before the list checks, so an already listed sticker
            // still gets its new times.
            StickerRedPointManager.getInstance().updateSticker(zipStickerItem);

            // A null or empty sticker list ends here without adding anything, and so does a
            // package that is already listed.
            if (CollectionUtils.isEmpty(stickerItems)) {
                return;
            }

            for (StickerItem2 stickerItem : stickerItems) {
                if (stickerItem.packageName.equals(packageName)) {
                    return;
                }
            }

            if (DebugLog.DEBUG) {
                DebugLog.d("StickerAutoDownLoadManager","addSticker addRedPointSticker :" + packageName);
            }
            StickerLayoutBase.resetCache();
            SkinDataManager.getInstance().addSticker(zipStickerItem);
            StickerRedPointManager.getInstance().addRedPointSticker(zipStickerItem);

            return;
        }


        // The callback receives only DownloadInfo, whose local field carries the package name back
        // for these lookups.
        startTimes.put(packageName, startT);
        endTimes.put(packageName, endT);

        String localPath = SkinDataManager.getStickerPath(App.getInstance(), packageName);

        NetworkUtils.DownloadInfo info = new NetworkUtils.DownloadInfo(null, downloadCallback);
        // The archive is checked against the item's md5_apk hash, while the icon URL travels in
        // info.object and the package name in info.local.
        info.checkMd5 = true;
        info.md5 = item.optString("md5_apk", "");
        info.link = item.optString("apk", "");
        info.path = localPath;
        info.object = item.optString("icon", "");
        info.local = packageName;
        boolean addSendDownloadTask = NetworkUtils.asyncDownload(info);
        // The statistic is recorded only when asyncDownload reports that the task was accepted.
        if (addSendDownloadTask) {
            StatisticUtil.recordValue(200929, packageName);
        }

        if (DebugLog.DEBUG) {
            DebugLog.d("StickerAutoDownLoadManager","add success :" + addSendDownloadTask);
        }
    }

    public static boolean isStickerInstalled(String packageName) {
        // An empty name counts as installed, so callers treat it as nothing to download.
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }

        String externalPath = SkinDataManager.getExternalStickerDir(App.getInstance());
        String sdcardPath = SkinDataManager.getStickerDir(App.getInstance());

        // Paths are plain concatenations, so each directory string must end with a separator for
        // the name to become a child entry.
        File sdcardFile = new File(sdcardPath + packageName);
        if (sdcardFile.exists()) {
            return true;
        }

        // The second location is checked only when it differs from the first, which avoids looking
        // up the same path twice.
        if (!TextUtils.equals(externalPath, sdcardPath)) {
            File externalFile = new File(externalPath + packageName);
            if (externalFile.exists()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Handles the result of every archive download queued above; only onSuccess changes state, and
     * the other callbacks just log.
     */
    private NetworkUtils.DownloadCallback downloadCallback = new NetworkUtils.DownloadCallbackImpl() {
        @Override
        public void onPending(NetworkUtils.DownloadInfo info) {
            String packageName = info.local;
            if (DebugLog.DEBUG) {
                DebugLog.d("StickerAutoDownLoadManager","onPending :" + packageName);
            }
        }

        @Override
        public void onDownloading(NetworkUtils.DownloadInfo info, double process) {
        }

        @Override
        public void onSuccess(NetworkUtils.DownloadInfo info) {

            String packageName = info.local;

            // The item is built from the downloaded file and flagged with a red point, but it is
            // registered only if the time check below passes.
            ZipStickerItem zipStickerItem = new ZipStickerItem(SkinDataManager.getStickerPath(App.getInstance(), packageName), packageName);
            zipStickerItem.markRedPoint();
            StatisticUtil.recordValue(200930, packageName);

            Long startT = null;
            Long endT = null;
            if (startTimes != null && endTimes != null) {
                startT = startTimes.get(packageName);
                endT = endTimes.get(packageName);
            }
            // Registration needs both saved times, each above 0 and with end after start. For
            // example, start 100 with end 100 is rejected, while start 100 with end 200 is
            // accepted. On rejection the archive stays on disk unregistered.
            if (startT == null || endT == null || startT <= 0 || endT <= 0 || endT <= startT) {
                return;
            }
            zipStickerItem.setStartTime(startT);
            zipStickerItem.setEndTime(endT);

            if (DebugLog.DEBUG) {
                DebugLog.d("StickerAutoDownLoadManager","addSticker : " + packageName);
            }

            StickerLayoutBase.resetCache();
            SkinDataManager.getInstance().addSticker(zipStickerItem);
            StickerRedPointManager.getInstance().addRedPointSticker(zipStickerItem);
        }

        @Override
        public void onFailed(NetworkUtils.DownloadInfo info) {
            String packageName = info.local;
            if (DebugLog.DEBUG) {
                DebugLog.d("StickerAutoDownLoadManager","onFailed :" + packageName);
            }

        }

        @Override
        public void onCanceled(NetworkUtils.DownloadInfo info) {
            String packageName = info.local;
            if (DebugLog.DEBUG) {
                DebugLog.d("StickerAutoDownLoadManager","onCanceled :" + packageName);
            }
        }
    };

}
