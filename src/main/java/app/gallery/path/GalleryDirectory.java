/*
 * Builds the internal gallery directory path from the app context, ending with a file separator so
 * a file name can be appended directly.
 */
package app.gallery.path;

import app.context.FeatureGate;

import com.baidu.alredor.common.util.ExternalStrageUtil;

import java.io.File;

public final class GalleryDirectory {

    private static final GalleryDirectory instance = new GalleryDirectory();
    public String path;

    public static GalleryDirectory getInstance() {
        return instance;
    }

    public static String getGalleryDirectory() {
        return ExternalStrageUtil.getFilesDir(FeatureGate.appContext, "gallery") + File.separator;
    }
}
