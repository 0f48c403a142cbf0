/*
 * Joins a file name onto the external directory named after the current skin followed by gallery;
 * a skin named dark gives darkgallery/ plus the name.
 */
package app.gallery.path;

import app.context.FeatureGate;
import app.skin.SkinNameProvider;

import com.baidu.alredor.common.util.ExternalStrageUtil;

import java.io.File;

public final class GalleryFilePaths {

    public static String getExternalFilePath(String fileName) {
        return ExternalStrageUtil
                .getExternalFilesDir(FeatureGate.appContext, SkinNameProvider.getCurrentSkinName() + "gallery")
                + File.separator + fileName;
    }
}
