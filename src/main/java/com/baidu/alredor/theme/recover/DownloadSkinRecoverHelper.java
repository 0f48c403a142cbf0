/*
 * Backs up zipped downloaded skins from the external gallery into an app files directory named
 * download_skins, and restores them. backupDownloadSkin copies the gallery zip that sits beside an
 * existing skin folder into that store, first deleting one stored file when ten or more are
 * counted. recoverDownloadSkin unpacks the gallery zip when present and falls back to the stored
 * copy when that zip is missing or fails to unpack. It then checks for the skin config file, but
 * only on the fallback path. isDownloadSkinAvailable checks only the stored copy, and every step
 * reports its outcome through StatisticLogger events.
 */
package com.baidu.alredor.theme.recover;

import android.text.TextUtils;

import app.context.FeatureGate;
import app.gallery.path.GalleryPathResolver;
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

public final class DownloadSkinRecoverHelper {

    /**
     * Fixed at class load from FeatureGate.appContext, so that context must be set first; the
     * directory is separate from the custom skins store and ends with a separator.
     */
    static final String DOWNLOAD_SKINS_DIR = ExternalStrageUtil.getFilesDir(FeatureGate.appContext) + File.separator + "download_skins" + File.separator;

    /**
     * Does not zip anything: it copies the zip already beside the gallery folder, and only when
     * the folder itself exists. A missing folder or a false copyFile result is logged as event
     * 200558 with the reason.
     */
    public static void backupDownloadSkin(String rawId) {
        StatisticLogger.logEventById(100969);
        String backupZip = getDownloadZipPath(rawId);
        String backupSrcPath = GalleryPathResolver.getExternalGalleryDir() + rawId;
        String sources = backupSrcPath + ".zip";
        String failedReason = "";
        if (!FileUtils.checkPathExist(backupSrcPath)) {
            failedReason = "backup path not exists";
        } else {
            // Trimming comes before the copy, so at most one stored file is dropped per backup and
            // never the one being added.
            trimBackups();
            if (!FileUtils.copyFile(sources, backupZip)) {
                failedReason = "copy file fail";
            }
        }
        if (!TextUtils.isEmpty(failedReason)) {
            StatisticLogger.logEvent(200558, failedReason);
        }
    }

    /**
     * Gallery paths and the backup name use workDir, while the config file name uses rawId; the
     * result is true when the gallery zip unpacks, or when the fallback unpacks and the config
     * file is found.
     */
    public static boolean recoverDownloadSkin(String workDir, String rawId) {
        if (DebugLog.DEBUG) {
            DebugLog.d("ThemeRecoverCallbackManager", "recoverSkin ZipTheme : " + workDir);
        }
        StatisticLogger.logEventById(100970);
        String backupZip = getDownloadZipPath(workDir);
        String targetDir = GalleryPathResolver.getExternalGalleryDir();
        String failedReason = "";
        String backupPath = targetDir + workDir;
        String zipPath = null;
        String localZipPath = targetDir + workDir + ".zip";
        if (!TextUtils.isEmpty(localZipPath) && FileUtils.checkFileExist(localZipPath)) {
            // Set before the try as a marker: success returns at once, so the reason survives only
            // when this unzip threw, and it later makes the backup replace the gallery zip.
            failedReason = "recovery zip failed";
            try {
                // Unlike recoverSkin, this unpacks into the workDir folder itself, and a
                // successful first attempt returns without checking for the config file.
                ZipUtils.unzipFile(localZipPath, backupPath);
                StatisticLogger.logEventById(100975);
                return true;
            } catch (ZipException e) {
                // fall back to the backup copy below
            }
        }
        // zipPath equals localZipPath; an existing gallery zip is kept unless it failed to unzip
        // above, when the backup replaces it.
        if (FileUtils.checkFileExist(backupZip)) {
            zipPath = backupPath + ".zip";
            if (!TextUtils.isEmpty(failedReason)) {
                FileUtils.delete(new File(zipPath));
            }
            if (!FileUtils.checkFileExist(zipPath)) {
                FileUtils.copyFile(backupZip, zipPath);
            }
        }
        // zipPath stays null when no backup exists, so a gallery zip that failed to unpack ends
        // with "zip file not exists" rather than the unzip reason.
        if (TextUtils.isEmpty(zipPath) || !FileUtils.checkFileExist(zipPath)) {
            failedReason = "zip file not exists";
        } else {
            try {
                ZipUtils.unzipFile(zipPath, backupPath);
                StatisticLogger.logEventById(100975);
                // Clears the marker left by a failed first unzip, so the folder and config checks
                // below decide the result.
                failedReason = "";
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

        // Tried first without an extension, then with ".xml"; only a miss on both fails the
        // restore.
        File recoverFile = new File(backupPath, "/res/xml/skin_" + rawId + "_config");
        if (result && !FileUtils.checkFileExist(recoverFile)) {
            recoverFile = new File(backupPath, "/res/xml/skin_" + rawId + "_config.xml");
            if (!FileUtils.checkFileExist(recoverFile)) {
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
            if (DebugLog.DEBUG) {
                DebugLog.e("DownloadSkinRecoverHelper", "errStr:" + failedReason);
            }
            StatisticLogger.logEvent(100971, "" + failedReason);
        }

        // 100973 marks a missing stored backup and 100974 a present one; backupZip is never
        // reassigned here, so the task below captures it directly.
        if (!result) {

            // 说明还原主题的时候，之前backup备份没有成功，奇怪了~
            if (!FileUtils.checkFileExist(backupZip)) {
                StatisticLogger.logEventById(100973);

                // 记录手机当前backup skin文件的个数
                Task2.callInBackground(new Callable() {
                    @Override public Object call() throws Exception {
                        // Counts top-level entries and files one folder deep, as trimBackups does;
                        // e.g. two zips and one folder with three files give backDirLength 3 and
                        // skinCount 5.
                        File root = new File(DOWNLOAD_SKINS_DIR);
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
                            jsonObject.put("themeID", workDir);
                            jsonObject.put("backupPath", backupZip);
                            jsonObject.put("backlog", backlog);
                            StatisticLogger.logEvent(200807, jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            } else {
                StatisticLogger.logEventById(100974);
            }
        }

        // failedReason is empty exactly when result is true, because every path that clears result
        // also sets a reason.
        return TextUtils.isEmpty(failedReason);
    }

    public static boolean isDownloadSkinAvailable(String rawId) {
        // Checks only the stored backup, not a zip already in the gallery, which
        // recoverDownloadSkin tries first.
        if (FileUtils.checkFileExist(getDownloadZipPath(rawId))) {
            return true;
        } else {
            return false;
        }
    }

    private static String getDownloadZipPath(String rawId) {
        return DOWNLOAD_SKINS_DIR + rawId + ".zip";
    }

    /**
     * Same cap as the custom store: when more than 9 files are counted (top-level plus one folder
     * deep), the first one met in listing order is deleted; a null listing skips trimming.
     */
    private static void trimBackups() {
        File root = new File(DOWNLOAD_SKINS_DIR);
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
