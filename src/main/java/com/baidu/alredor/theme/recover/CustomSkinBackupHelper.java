/*
 * Backs up custom skin folders from the external gallery as zips in an app files directory named
 * skins, and restores them. Logged-in users also get a second location, where backup names are
 * prefixed by the current skin name. backupSkin zips the gallery folder, deletes one stored backup
 * when ten or more are counted, and copies the zip into the store. recoverSkin copies a backup
 * into the gallery when no gallery zip is there, unpacks it and returns the skin config file.
 * isSkinAvailable checks the same backup paths that recoverSkin looks up. Outcomes go to
 * StatisticLogger events, and a failed restore with no backup also starts a background count of
 * the stored files.
 */
package com.baidu.alredor.theme.recover;

import android.text.TextUtils;

import app.context.FeatureGate;
import app.gallery.path.GalleryPathResolver;
import app.skin.AlredorFlagHelper;
import app.skin.SkinNameProvider;
import net.lingala.zip4j.exception.ZipException;
import com.baidu.global.lib.task.Task2;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ZipUtils;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class CustomSkinBackupHelper {

    /**
     * Built once when the class loads, so FeatureGate.appContext must already be set by then; it
     * ends with a separator, so callers append file names directly.
     */
    static final String SKINS_DIR = ExternalStrageUtil.getFilesDir(FeatureGate.appContext) + File.separator + "skins" + File.separator;

    /**
     * Returns the zip path beside the gallery folder (the folder path plus ".zip") on success, or
     * null when the folder is missing or zipping throws ZipException; each failure is also logged
     * as event 200558 with its reason.
     */
    public static String backupSkin(String rawId) {
        StatisticLogger.logEventById(100777);
        String backupZip = getSkinZipPath(rawId);
        String backupSrcPath = GalleryPathResolver.getExternalGalleryDir() + rawId;
        if (!FileUtils.checkFileExist(backupSrcPath)) {
            AlredorFlagHelper.getInstance();
            if (AlredorFlagHelper.isLogin()) {
                // This fallback applies only when the plain gallery folder is missing and the
                // user is logged in; the backup name then carries the current skin name.
                backupSrcPath = GalleryPathResolver.getPrefixedExternalGalleryDir() + rawId;
                backupZip = getBackupZipPath(rawId);
            }
        }
        String sources = backupSrcPath + ".zip";
        String failedReason = "";
        if (!FileUtils.checkPathExist(backupSrcPath)) {
            sources = null;
            failedReason = "backup path not exists";
        } else {
            try {
                ZipUtils.zipFolder(backupSrcPath);
                // Trimming runs only after zipping succeeds and before the copy, so at most one
                // older entry is removed per backup and the zip being added is never the one
                // deleted.
                trimBackups();
                FileUtils.copyFile(sources, backupZip);
            } catch (ZipException e) {
                sources = null;
                failedReason = "backup zip failed";
            }
        }
        if (!TextUtils.isEmpty(failedReason)) {
            StatisticLogger.logEvent(200558, failedReason);
        }
        return sources;
    }

    /**
     * Lookup order: skins/<rawId>.zip into the plain gallery dir, then, only when logged
     * in, the name-prefixed backup into the prefixed gallery dir. Returns the config file, or null
     * on any failure.
     */
    public static File recoverSkin(String rawId) {
        if (DebugLog.DEBUG) {
            DebugLog.d("CustomSkinRecoverHelper", "recoverSkin() called with: themeId = [" + rawId + "]");
        }
        StatisticLogger.logEventById(100778);
        String backupZip = getSkinZipPath(rawId);
        String targetDir = GalleryPathResolver.getExternalGalleryDir();
        String backupPath = targetDir + rawId;
        String zipPath = backupPath + ".zip";
        // An existing gallery zip is never overwritten: the backup is copied only when the gallery
        // has no zip of that name, so the gallery copy wins when both exist.
        if (FileUtils.checkFileExist(backupZip)) {
            if (!FileUtils.checkFileExist(zipPath)) {
                FileUtils.copyFile(backupZip, zipPath);
            }
        } else {
            AlredorFlagHelper.getInstance();
            if (AlredorFlagHelper.isLogin()) {
                backupZip = getBackupZipPath(rawId);
                if (FileUtils.checkFileExist(backupZip)) {
                    targetDir = GalleryPathResolver.getPrefixedExternalGalleryDir();
                    backupPath = targetDir + rawId;
                    zipPath = backupPath + ".zip";
                    if (!FileUtils.checkFileExist(zipPath)) {
                        FileUtils.copyFile(backupZip, zipPath);
                    }
                } else {
                    backupPath = null;
                    zipPath = null;
                }
            } else {
                backupPath = null;
                zipPath = null;
            }
        }
        String failedReason = "";
        // zipPath is null when neither backup location had a zip, and TextUtils.isEmpty treats
        // null as empty, so that case reports "zip file not exists".
        if (TextUtils.isEmpty(zipPath) || !FileUtils.checkFileExist(zipPath)) {
            failedReason = "zip file not exists";
        } else {
            try {
                // Unpacks into the gallery directory itself, so the archive is expected to hold
                // the rawId folder that the next check looks for.
                ZipUtils.unzipFile(zipPath, targetDir);
            } catch (ZipException e) {
                failedReason = "recovery zip failed";
            }
        }

        boolean result = true;
        if (!TextUtils.isEmpty(failedReason)) {
            result = false;
        } else if (!FileUtils.checkPathExist(backupPath)) {
            failedReason = backupPath + " not exists";
            result = false;
        }

        // With a null backupPath, the File(String, String) constructor uses the child path alone,
        // so this line also runs on failure and its value is discarded.
        File recoverFile = new File(backupPath, "/res/xml/skin_" + rawId + "_config");
        if (result && !FileUtils.checkFileExist(recoverFile)) {
            recoverFile = new File(backupPath, "/res/xml/skin_" + rawId + "_config.xml");
            if (!FileUtils.checkFileExist(recoverFile)) {
                // Only the ".xml" path is tested here; isDirectory separates a folder sitting at
                // the config name from a plain absence in the logged reason.
                if (recoverFile.isDirectory()) {
                    failedReason = "config is directory";
                } else {
                    failedReason = "config not exists";
                }
                result = false;
            }
        }

        // 还原失败，统计一些数据
        if (!TextUtils.isEmpty(failedReason)) {
            StatisticLogger.logEvent(200557, failedReason);
        }

        // The follow-up event reports whether the backup zip looked up last is missing (100979) or
        // present (100980); for a logged-in user whose plain backup was absent, that is the
        // name-prefixed path.
        if (!result) {

            // 说明还原主题的时候，之前backup备份没有成功，奇怪了~
            if (!FileUtils.checkFileExist(backupZip)) {
                StatisticLogger.logEventById(100979);

                // A final copy is needed because backupZip is reassigned above and so cannot be
                // captured by the anonymous class.
                final String backupZipPath = backupZip;
                // 记录手机当前backup skin文件的个数
                Task2.callInBackground(new Callable() {
                    @Override public Object call() throws Exception {
                        // Runs off the calling thread and counts top-level entries and files one
                        // folder deep; e.g. three zips plus a folder holding two files give
                        // backDirLength 4 and skinCount 5.
                        File root = new File(SKINS_DIR);
                        int backDirLength = 0;
                        int skinCount = 0;
                        File[] skinList = root.listFiles();
                        if (skinList != null) {
                            backDirLength = skinList.length;
                            for (int i = 0; i < skinList.length; i++) {
                                if (skinList[i].isFile()) {
                                    skinCount++;
                                } else if (skinList[i].isDirectory()) {
                                    File[] skinDirFiles = skinList[i].listFiles();
                                    if (skinDirFiles != null) {
                                        skinCount += skinDirFiles.length;
                                    }
                                }
                            }
                        }

                        String backlog = "backDirLength = " + backDirLength + " /// skinCount = " + skinCount;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("themeID", rawId);
                            jsonObject.put("backupPath", backupZipPath);
                            jsonObject.put("backlog", backlog);
                            StatisticLogger.logEvent(200806, jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            } else {
                StatisticLogger.logEventById(100980);
            }
        }

        // Any failed check returns null, so callers cannot tell failure reasons apart except
        // through the logged events.
        if (result) {
            return recoverFile;
        } else {
            return null;
        }
    }

    /**
     * Mirrors the lookup order used by recoverSkin.
     */
    public static boolean isSkinAvailable(String rawId) {
        // True exactly when recoverSkin would find a zip source, since recoverSkin never falls
        // back to a gallery zip without a backup; unpacking and the config check can still make
        // recoverSkin return null.
        if (FileUtils.checkFileExist(getSkinZipPath(rawId))) {
            return true;
        }
        AlredorFlagHelper.getInstance();
        if (AlredorFlagHelper.isLogin()) {
            return FileUtils.checkFileExist(getBackupZipPath(rawId));
        } else {
            return false;
        }
    }

    private static String getSkinZipPath(String rawId) {
        return SKINS_DIR + rawId + ".zip";
    }

    /**
     * The current skin name is joined directly before rawId with no separator, e.g. name "abc" and
     * rawId "12" give skins/abc12.zip, so backup and restore resolve the same file only while the
     * current skin name is unchanged.
     */
    private static String getBackupZipPath(String rawId) {
        AlredorFlagHelper.getInstance();
        AlredorFlagHelper.createNameProvider();
        return SKINS_DIR + SkinNameProvider.getCurrentSkinName() + rawId + ".zip";
    }

    /**
     * Counts stored files, top-level ones plus those one folder deep, and deletes one when the
     * count exceeds 9; e.g. with 10 counted one is removed, so after the next copy there are 10
     * again. The file deleted is the first one met in listing order, or the first entry of the
     * first non-empty subfolder if that comes earlier. A null listing, for a missing or unreadable
     * directory, skips trimming.
     */
    private static void trimBackups() {
        File root = new File(SKINS_DIR);
        File delItem = null;
        int count = 0;
        File[] skinList = root.listFiles();
        if (skinList != null) {
            for (int i = 0; i < skinList.length; i++) {
                if (skinList[i].isFile()) {
                    if (delItem == null) {
                        delItem = skinList[i];
                    }
                    count++;
                } else if (skinList[i].isDirectory()) {
                    File[] skinDirFiles = skinList[i].listFiles();
                    if (skinDirFiles != null) {
                        if (delItem == null && skinDirFiles.length > 0) {
                            delItem = skinDirFiles[0];
                        }
                        count += skinDirFiles.length;
                    }
                }
            }

            if (count > 9) {
                FileUtils.delete(delItem);
            }
        }
    }

}
