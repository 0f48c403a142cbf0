/*
 * Locates gallery files in up to five places: the external and internal gallery directories, their
 * counterparts named after the current skin, and a last UGC theme path kept in multi-process
 * preferences. resolvePath returns the first candidate that exists, in a fixed order.
 * existsInGallery only answers yes or no, and it checks the skin-named directories only when the
 * user is logged in. Every directory helper ends in a separator so names are appended directly,
 * and skin deletion is forwarded to the KeyboardEvents bridge.
 */
package app.gallery.path;

import app.context.FeatureGate;
import app.skin.AlredorFlagHelper;
import app.skin.SkinNameProvider;

import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.skins.entry.SkinEntry;

import java.io.File;

public final class GalleryPathResolver {

    // Tries each gallery directory in turn; if none has the file, the prefixed internal path is returned.
    public static String resolvePath(String fileName) {
        // All external directories come before internal ones: plain external, skin external, plain
        // internal, skin internal, then the saved UGC theme path.
        String path = getExternalGalleryDir() + fileName;
        if (FileUtils.checkPathExist(path)) {
            return path;
        } else {
            path = getPrefixedExternalGalleryDir() + fileName;
            if (FileUtils.checkPathExist(path)) {
                return path;
            } else {
                path = getInternalGalleryDir() + fileName;
                if (FileUtils.checkPathExist(path)) {
                    return path;
                } else {
                    path = getPrefixedInternalGalleryDir() + fileName;
                    if (FileUtils.checkPathExist(path)) {
                        return path;
                    } else if (existsInLastUgcTheme(fileName)) {
                        // Reached only when none of the four directories has the file; the
                        // concatenation never yields null, even if the UGC path is unset.
                        return getLastUgcThemePath() + fileName;
                    }
                    return path;
                }
            }
        }
    }

    /**
     * Rebuilt on every call, so a skin change takes effect at once; each skin gets its own
     * directory named skin name plus gallery.
     */
    public static String getPrefixedExternalGalleryDir() {
        return ExternalStrageUtil
                .getExternalFilesDir(FeatureGate.appContext, SkinNameProvider.getCurrentSkinName() + "gallery")
                + File.separator;
    }

    private static String getPrefixedInternalGalleryDir() {
        return ExternalStrageUtil
                .getFilesDir(FeatureGate.appContext, SkinNameProvider.getCurrentSkinName() + "gallery")
                + File.separator;
    }

    /**
     * Defaults to an empty string when nothing was saved, in which case callers end up checking
     * the bare file name as a path.
     */
    private static String getLastUgcThemePath() {
        return AlredorMultiProcessPreference.getStringPreference(FeatureGate.appContext, "key_last_ugc_theme_path", "");
    }

    /**
     * Stored across processes under the key getLastUgcThemePath reads; file names are appended to
     * it with no separator added, so the saved path needs its own trailing separator.
     */
    public static void saveLastUgcThemePath(String path) {
        AlredorMultiProcessPreference.saveStringPreference(FeatureGate.appContext, "key_last_ugc_theme_path", path);
    }

    /**
     * Deletion is done by the KeyboardEvents bridge; the saved UGC theme path is left unchanged
     * here.
     */
    public static void deleteSkin(SkinEntry entry) {
        KeyboardEvents.getInstance().bridge.deleteSkin(entry);
    }

    /**
     * Unlike resolvePath, this checks both plain dirs first and the skin-prefixed ones only when
     * the user is logged in. The last UGC theme is never checked.
     */
    public static boolean existsInGallery(String fileName) {
        // Plain external first, then plain internal; either hit ends the search with true.
        String path = getExternalGalleryDir() + fileName;
        if (FileUtils.checkPathExist(path)) {
            return true;
        } else {
            path = getInternalGalleryDir() + fileName;
            if (FileUtils.checkPathExist(path)) {
                return true;
            }

            // Skin-named directories count only for logged-in users, and external is again checked
            // before internal.
            if (AlredorFlagHelper.isLogin()) {
                path = getPrefixedExternalGalleryDir() + fileName;
                if (FileUtils.checkPathExist(path)) {
                    return true;
                } else {
                    path = getPrefixedInternalGalleryDir() + fileName;
                    if (FileUtils.checkPathExist(path)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    public static boolean existsInLastUgcTheme(String fileName) {
        // Only the saved UGC path is checked; with nothing saved this tests fileName alone.
        String path = getLastUgcThemePath() + fileName;
        if (FileUtils.checkPathExist(path)) {
            return true;
        }

        return false;
    }

    /**
     * Public because callers use it as the first place resolvePath checks; it always ends with
     * File.separator.
     */
    public static String getExternalGalleryDir() {
        return ExternalStrageUtil.getExternalFilesDir(FeatureGate.appContext, "gallery") + File.separator;
    }

    /**
     * Kept private; outside code reaches the internal directory only through the lookups here.
     */
    private static String getInternalGalleryDir() {
        return ExternalStrageUtil.getFilesDir(FeatureGate.appContext, "gallery") + File.separator;
    }
}
