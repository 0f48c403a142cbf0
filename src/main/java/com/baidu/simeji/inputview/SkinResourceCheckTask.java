/*
 * Checks that a zip custom skin still has its files and drawables, and starts asynchronous
 * recovery when any are missing. It first looks for four files in the drawable directory:
 * skin_<name>_box, skin_<name>_icon, skin_<name>_share and apk_banner_preview. If all four exist,
 * it then loads the keyboard, candidate and convenient backgrounds, and a null among them also
 * triggers recovery. The statistic ids logged on recovery depend on which check failed.
 */
package com.baidu.simeji.inputview;

import android.graphics.drawable.Drawable;

import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ZipCustomTheme;

public final class SkinResourceCheckTask implements Runnable {
    final InputViewSwitcher switcher;
    final ZipCustomTheme zipTheme;

    public SkinResourceCheckTask(InputViewSwitcher switcher, ZipCustomTheme zipTheme) {
        this.switcher = switcher;
        this.zipTheme = zipTheme;
    }

    @Override
    public final void run() {
        String skinName = zipTheme.getThemeName();
        String name = zipTheme.getDrawableDir();
        String skinBg = "skin_" + skinName + "_box";
        String skinIcon = "skin_" + skinName + "_icon";
        String skinShare = "skin_" + skinName + "_share";
        String skinBgPath = name + "/" + skinBg;
        String skinIconPath = name + "/" + skinIcon;
        String skinSharePath = name + "/" + skinShare;
        String apkPreview = name + "/" + "apk_banner_preview";
        // The && chain stops at the first missing file, so later files are not checked.
        boolean checkResult = FileUtils.checkFileExist(skinBgPath)
                && FileUtils.checkFileExist(skinIconPath)
                && FileUtils.checkFileExist(skinSharePath)
                && FileUtils.checkFileExist(apkPreview);

        if (!checkResult) {
            zipTheme.recoverSkinAsync(new ZipCustomTheme.RecoverCallback() {
                @Override
                public void onPrepare() {
                    StatisticLogger.logEventById(100964);
                    StatisticLogger.logEventById(100965);
                }

                @Override
                public void onRecovered(ThemeApi theme) {
                    StatisticLogger.logEventById(100966);
                }
            });
        } else {
            Drawable keyboardBg = zipTheme.getDrawable("keyboard", "background");
            Drawable candidateBg = zipTheme.getDrawable("candidate", "background");
            Drawable convenientBg = zipTheme.getDrawable("convenient", "background");
            // Any one null background is enough to start recovery.
            if (keyboardBg == null || candidateBg == null || convenientBg == null) {
                zipTheme.recoverSkinAsync(new ZipCustomTheme.RecoverCallback() {
                    @Override
                    public void onPrepare() {
                        // A missing keyboard background logs its own ids; when only the candidate
                        // or convenient background is missing, the file-check ids are used.
                        if (keyboardBg == null) {
                            StatisticLogger.logEventById(100976);
                            StatisticLogger.logEventById(100977);
                        } else {
                            StatisticLogger.logEventById(100964);
                            StatisticLogger.logEventById(100965);
                        }
                    }

                    @Override
                    public void onRecovered(ThemeApi theme) {
                        if (keyboardBg == null) {
                            StatisticLogger.logEventById(100978);
                        } else {
                            StatisticLogger.logEventById(100966);
                        }
                    }
                });
            }
        }
    }
}
