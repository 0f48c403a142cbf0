package com.baidu.simeji.skins.customskin.imagepicker;

import android.os.Environment;

import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.simeji.App;

import java.io.File;

/**
 * Folders the image picker works with; each ends with a separator.
 */
public final class PathUtil {

    private PathUtil() {
    }

    /**
     * The root of the shared storage.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    /**
     * Where the backgrounds of the user's custom skins are kept.
     */
    public static String getCustomSkinDir() {
        return ExternalStrageUtil.getExternalFilesDir(App.getInstance(), ExternalStrageUtil.BACKGROUND_DIR).getPath() + File.separator;
    }
}
