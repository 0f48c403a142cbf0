/*
 * Draws a view into a bitmap and builds the directory and file names under which the preview image
 * for a KdbPreviewImgVo is stored. The directory groups images by subtype and layout, and the file
 * name encodes theme, the four flags and height, so each combination maps to one path. Base
 * directory paths are computed on first use and cached.
 */
package com.baidu.alredor.kdblayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.alredor.AppContextHolder;

import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import com.baidu.simeji.kdblayout.KdbPreviewImgVo;

public final class KdbPreviewImgUtils {
    private static String internalDirCache;
    private static String externalDirCache;
    public static String unusedPath;

    /**
     * The bitmap takes the view's current size; a zero width or height makes createBitmap throw,
     * which is logged and yields null.
     */
    static Bitmap captureView(View view) {
        Bitmap b = null;
        try {
            b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(b);
            view.draw(canvas);
        } catch (Exception e) {
            DebugLog.e(e);
        }

        return b;
    }

    public static String getImageDirName(KdbPreviewImgVo vo) {
        String dirName = vo.subtypeName
                + "_"
                + vo.layoutName + File.separator;

        return dirName;
    }

    /**
     * Example: theme "t", symbol on, number row off, full screen off, mix on and height 300 give
     * "t_1001_300".
     */
    public static String getImageFileName(KdbPreviewImgVo vo) {
        String imgName = vo.themeId
                + "_"
                + (vo.isSymbolEnable ? 1 : 0)
                + (vo.isNumberRowEnable ? 1 : 0)
                + (vo.isFullScreen ? 1 : 0)
                + (vo.isMixMode ? 1 : 0)
                + "_"
                + (vo.kdbHeight);

        return imgName;
    }

    public static String getExternalDirPath() {
        if (externalDirCache == null)
            externalDirCache = ExternalStrageUtil.getExternalFilesDir(AppContextHolder.context, "kdb_layout") + File.separator;

        return externalDirCache;
    }

    public static String getInternalDirPath() {
        if (internalDirCache == null)
            internalDirCache = ExternalStrageUtil.getFilesDir(AppContextHolder.context, "kdb_layout") + File.separator;

        return internalDirCache;
    }
}
