/*
 * Runs after the emoji skin zip downloads. It marks the zip as fetched so
 * EmojiResourceUpdater.checkAndDownloadZip stops trying, then refreshes EmojiManager. It then
 * reports the attempt count and elapsed time that EmojiResourceUpdater collected, and zeroes the
 * count.
 */
package com.baidu.simeji.inputview.convenient.emoji;

import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

final class DownloadSuccessCallback extends NetworkUtils.DownloadCallbackImpl {
    @Override
    public void onSuccess(NetworkUtils.DownloadInfo downloadInfo) {
        super.onSuccess(downloadInfo);
        AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_has_download_one_color_zip", true);

        EmojiManager.getInstance().refresh(App.getInstance(), true);
        StatisticUtil.recordIntValue(200423, EmojiResourceUpdater.downloadCount);
        // The count starts again from zero after a success, but startTimeMillis is left unchanged.
        EmojiResourceUpdater.downloadCount = 0;
        StatisticUtil.recordValue(200424, String.valueOf(System.currentTimeMillis() - EmojiResourceUpdater.startTimeMillis));
    }
}
