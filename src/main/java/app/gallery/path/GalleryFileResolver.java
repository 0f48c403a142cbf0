/*
 * Resolves a gallery file name to a full path, preferring the external gallery directory and
 * falling back to the internal one.
 */
package app.gallery.path;

import app.context.FeatureGate;

import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;

public final class GalleryFileResolver {

    public static String resolveGalleryFile(String fileName) {
        String galleryFilePath = ExternalStrageUtil.getExternalFilesDir(FeatureGate.appContext, "gallery").toString() + "/" + fileName;
        // The internal path is returned even if the file is missing there too, so the caller
        // always gets a path string.
        if (!FileUtils.checkPathExist(galleryFilePath)) {
            galleryFilePath = ExternalStrageUtil.getFilesDir(FeatureGate.appContext, "gallery") + "/" + fileName;
        }
        return galleryFilePath;
    }
}
