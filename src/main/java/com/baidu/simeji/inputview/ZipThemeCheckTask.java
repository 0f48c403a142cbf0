/*
 * Checks that a downloaded dynamic skin's directory holds its expected files, and recovers the
 * skin when it does not. It counts the entries whose names start with one of seven prefixes, and a
 * count of exactly seven means the skin is complete. Otherwise it tries DownloadSkinRecoverHelper.
 * If that fails, it posts a task that applies the current default resource skin and logs the
 * fallback. call always returns null.
 */
package com.baidu.simeji.inputview;

import android.text.TextUtils;

import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.skins.entry.ResourceSkinEntry;
import com.baidu.simeji.theme.DynamicTheme;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.recover.DownloadSkinRecoverHelper;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.util.concurrent.Callable;

import app.base.common.handler.LayoutModeChecker;

public final class ZipThemeCheckTask implements Callable<Object> {
    final InputViewSwitcher switcher;
    final DynamicTheme theme;

    public ZipThemeCheckTask(InputViewSwitcher switcher, DynamicTheme theme) {
        this.switcher = switcher;
        this.theme = theme;
    }

    @Override
    public final Object call() {
        String themePath = theme.getDrawableDir();
        String bgName = "skin_" + theme.getThemeName() + "_box";
        String iconName = "skin_" + theme.getThemeName() + "_icon";
        String shareName = "skin_" + theme.getThemeName() + "_share";
        // Share banner files also start with the share prefix, so they are excluded. Example:
        // skin_x_share.png counts, skin_x_share_banner.png does not.
        String previewName = shareName + "_banner";
        File themeDir = new File(themePath);
        String[] fileList = themeDir.list();
        int count =0;
        // list() returns null when the directory is missing, which leaves count at 0 and leads to
        // recovery.
        if (fileList != null) {
            for (String name : fileList) {
                if (name.startsWith("skin_candidate_background_land_1080")
                        || name.startsWith("skin_candidate_background_port_1080")
                        || name.startsWith("skin_keyboard_background_land_1080")
                        || name.startsWith("skin_keyboard_background_port_1080")
                        || name.startsWith(bgName)
                        || name.startsWith(iconName)
                        || (name.startsWith(shareName) && !name.startsWith(previewName))
                        ) {
                    count ++;
                }
            }
        }
        // Only exactly seven matching names pass. Fewer, or more (for example two files with one
        // prefix), go on to recovery.
        if (count == 7) {
            return null;
        }

        String errMsg = "bg don't exist";
        if (!TextUtils.isEmpty(errMsg) && DebugLog.DEBUG) {
            DebugLog.d("checkZipTheme", "errMsg:" + errMsg);
        }
        boolean result = DownloadSkinRecoverHelper.recoverDownloadSkin(theme.themeSource, theme.getThemeName());
        if (!result) {
            // The fallback skin is applied from the LayoutModeChecker handler rather than on the
            // thread running call.
            LayoutModeChecker.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Fall back to the current default skin.
                    new ResourceSkinEntry(SkinTheme.currentThemeName(), 0, 0, 0, "").applyTheme(switcher.ime, 0);
                    StatisticLogger.logEvent(200397, "backup don't exist");
                }
            });
        }
        return null;
    }
}
