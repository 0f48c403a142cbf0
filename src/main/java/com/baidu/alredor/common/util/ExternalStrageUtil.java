/*
 * Resolves where the app keeps files, caches and its user id, preferring external storage and
 * falling back to the internal data directory when external storage is missing or not writable.
 * Base directories are cached in static volatile fields on first use. mSDCardAvailable holds
 * external-storage availability: it is set lazily by getExternalFilesDir(Context, String) and
 * updated by SdBroadCastReceiver, updateSdcardAvailable and the permission callback
 * checkIfUpdateSdcardAvailableState. clearData resolves the cache and selected type directories
 * through the same lookups and deletes them recursively. The size methods query free and total
 * space with StatFs.
 */
package com.baidu.alredor.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.alredor.AppConfig;
import com.baidu.alredor.util.DebugLog;

import java.io.File;
import java.util.ArrayList;

public class ExternalStrageUtil {
    /**
     * Permission request code accepted by checkIfUpdateSdcardAvailableState, together with
     * REQUEST_CODE_ASK_PERMISSON_DO_NOTHING.
     */
    public static final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON = 105;
    /**
     * Action of the package-scoped broadcast sent after a storage permission grant.
     */
    public static final String SDCARD_AVAILABLE_ACTION = "sdcard.available.action";
    public static final int REQUEST_CODE_ASK_PERMISSON_DO_NOTHING = 0;
    public static final String TAG = "ExternalStrageUtil";

    /**
     * Relative directory names. getStickerZipPath and clearData pass some of them as typeDir to
     * getExternalFilesDir(Context, String), which maps each to a subdirectory of external files or
     * to an app_-prefixed internal directory.
     */
    public static final String STICKER_DIR = "sticker";
    public static final String STICKER_ZIP_DIR = "sticker_zip";
    public static final String STICKER_DETAIL_ZIP_DIR = "sticker_detail_zip";
    public static final String CROP_STICKER = "crop_sticker";
    public static final String CROP_STICKER_DIR = "crop_sticker";
    public static final String EMOJI_DIR = "emoji";
    public static final String EMOJI_ZIP_DIR = "emoji_zip";
    public static final String BUTTON_DIR = "button";
    public static final String BACKGROUND_DIR = "backgroud";
    public static final String IMOJI_DIR = "imoji";
    public static final String EGG_DIR = "egg";
    public static final String LENSES_DIR = "lenses";
    public static final String CROP_FONT_DIR = "crop_font";
    public static final String GALLERY_DIR = "gallery";
    public static final String Doge_DIR = "doge";
    public static final String MOTU_DIR = "motu";
    public static final String GIF_DIR = "gif";
    public static final String GIF_SEND_DIR = "gif_send";
    public static final String FESTIVAL_PATH = "festival";
    public static final String USER_ID_FILE = "/.user";
    public static final String LOG_DIR = "log";
    public static final String TMP_DIR = "tmp";
    public static final String TRACK_DIR = "track";
    public static final String EMOJI_RANK_PATH = "emoji_rank";
    public static final String UGC_RANK_PATH = "ugc_rank";
    public static final String EFFECT_DIR = "effect";
    public static final String SLIDING_DIR = "sliding";

    public static final String MUSIC_DIR = "music";
    public static final String EFF_PRE_DIR = "eff_pre_new";
    public static final String SLIDING_PRE_DIR = "sliding_pre_new";
    public static final String BTN_PRE_DIR = "btn_pre_new";
    public static final String SEFFECT_PRE_DIR = "skin_eff_pre_new";
    public static final String MUSIC_PRE_DIR = "music_pre_new";
    public static final String CROP_FONT_PRE_DIR = "crop_font_pre";
    public static final String CROP_STICKER_PRE_DIR = "crop_sticker_pre";
    public static final String CROP_BG_EFFECT_PRE_DIR = "crop_bg_effect_pre_dir";
    public static final String KDB_LAYOUT_DIR = "kdb_layout";
    public static final String AMINO_DIR = "Amino";
    public static final String STICKER_PREDICT_PATH = "sticker_predict";
    public static final String MESSAGE_KEYBOARD_DIR = "message_keyboard";
    public static final String AA_DIR = "Aa";

    //图片存储路径
    public static final String IMG_SAVE_PATH = "img_save";
    public static final String RED_DIR = "red";
    public static final String TRAFFIC_DIR = "traffic";
    public static final String THEME_COMMUNITY_ENTRANCE_DIR = "theme_community_entrance";
    public static final String MESSAGE_NEW_UPDATE_IMG_DIR = "message_new_update";
    public static final String TOOLBAR_OPERATION_ICON_DIR = "toolbar_operation_icon";

    public static final String CONTAINER_OPERATION_BUTTON_PIC_DIR = "container_operation_button_pic_dir";
    public static final String UGC_OPERATION_GUIDE_DIALOG_PIC_DIR = "ugc_operation_guide_pic_dir";
    public static final String SKIN_OPERATION_DIR = "skin_operation";
    public static final String WALLPAPER_PATH = "wallpaper";
    public static final String TOOLBAR_MUSHROOM_ICON_DIR = "toolbar_mushroom_icon";
    public static final String AD_H5_ZIP_DIR = "ad_h5_zip";
    public static final String AD_H5_RESOURCES_DIR = "ad_h5_src";

    //缓存路径
    public static final String CACHE_DIR = "facemoji.keyboard";

    /**
     * The main Fresco and OkHttp cache names are among the directories clearData deletes; the
     * small-image one is not.
     */
    public static final String FRESCO_MAIN_CACHE_DIR = "fresco_main";
    public static final String FRESCO_SMALL_IMAGE_CACHE_DIR = "fresco_small";
    public static final String OKHTTP_CACHE_DIR = "okhttp_cache";

    /**
     * Null means not yet checked, which is why it is a Boolean rather than a boolean: the lazy
     * check in getExternalFilesDir(Context, String) must tell that case apart. It is written from
     * the receiver, from worker threads and from callers, hence volatile.
     */
    private static volatile Boolean mSDCardAvailable;

    /**
     * Filled on first use and never cleared. sExternalFilesDir and sExternalCacheDir hold the
     * parent of the directory Android returns; sDir holds the directory returned by
     * Context.getDir.
     */
    private static volatile File sExternalStorageDir;
    private static volatile File sDir;
    private static volatile File sFilesDir;
    private static volatile File sExternalFilesDir;
    private static volatile File sExternalCacheDir;

    /**
     * When registered, tracks media events: eject marks external storage unavailable, mounted
     * marks it available, and any other action leaves the flag as it is.
     */
    public static class SdBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(android.content.Intent.ACTION_MEDIA_EJECT)) {
                mSDCardAvailable = Boolean.FALSE;
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                mSDCardAvailable = Boolean.TRUE;
            }
        }
    }

    /**
     * 获取官方外部存储目录
     */
    public static final File getExternalStorageDirectory() {

        // Looked up once; later calls reuse the stored File even if the storage state changes.
        if (sExternalStorageDir == null) {
            sExternalStorageDir = Environment.getExternalStorageDirectory();
        }

        if ((sExternalStorageDir != null) && DebugLog.DEBUG) {
            DebugLog.d(TAG, "ExternalStorageDir Path:" + sExternalStorageDir.getAbsolutePath());
        }

        return sExternalStorageDir;
    }

    /**
     * Caches the parent of the app's external files directory and returns its "files" subdirectory.
     */
    public static File getExternalFilesDir(@NonNull Context context) {
        File file = null;
        // The first call returns Android's own directory and caches its parent; later calls
        // rebuild parent/files and create it if missing, so both give
        // .../Android/data/<package>/files. If Android returns null, nothing is cached, null is
        // returned and the next call tries again.
        if (sExternalFilesDir == null) {
            file = context.getExternalFilesDir(null);
            if (file != null) {
                sExternalFilesDir = file.getParentFile();
            }
        } else {
            file = new File(sExternalFilesDir, "files");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        if ((sExternalFilesDir != null) && DebugLog.DEBUG) {
            DebugLog.d(TAG, "ExternalFilesDir Path:" + sExternalFilesDir.getAbsolutePath());
        }

        return file;
    }

    /**
     * 获取内置files目录
     */
    @NonNull
    public static File getFilesDir(Context context) {
        // Cached on first call, so later calls return the same File without asking the context.
        if (sFilesDir == null) {
            sFilesDir = context.getFilesDir();
        }

        if ((sFilesDir != null) && DebugLog.DEBUG) {
            DebugLog.d(TAG, "FilesDir Path:" + sFilesDir.getAbsolutePath());
        }

        return sFilesDir;
    }

    public static File getFilesDir(Context context, String subdir) {
        File file = null;
        if (subdir.contains(File.separator)) {
            file = new File(getFilesDir(context), subdir);
            file = new File(file.getAbsolutePath(), subdir);
        } else {
            // A plain name resolves to <data dir>/app_<name>, e.g. "cache" gives app_cache beside
            // the files directory. Context.getDir is used only when the data directory is unknown.
            File dir = getDir(context);
            if (dir != null) {
                file = new File(dir, "app_" + subdir);
            } else {
                file = context.getDir(subdir, 0);
            }
        }

        // Creates the directory when missing. mkdirs failures are not reported, so the returned
        // File may not exist.
        if (file != null && !file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * for phone storage cache
     */
    public static File getExternalCacheDir() {
        File file = null;
        // Same caching as getExternalFilesDir(Context): the first call returns Android's cache
        // directory and stores its parent, and later calls return parent/cache, creating it if
        // needed.
        if (sExternalCacheDir == null) {
            file = AppConfig.getContext().getExternalCacheDir();
            if (file != null) {
                sExternalCacheDir = file.getParentFile();
            }

            if ((sExternalCacheDir != null) && DebugLog.DEBUG) {
                DebugLog.d(TAG, "ExternalCacheDir Path:" + sExternalCacheDir.getAbsolutePath());
            }

            return file;
        }

        file = new File(sExternalCacheDir, "cache");
        if (!file.exists()) {
            file.mkdirs();
        }

        if ((sExternalCacheDir != null) && DebugLog.DEBUG) {
            DebugLog.d(TAG, "ExternalCacheDir Path:" + sExternalCacheDir.getAbsolutePath());
        }

        return file;
    }

    /**
     * for phone storage cache
     */
    @NonNull
    public static File getExternalCacheDir(Context context) {
        File file = null;

        // Exceptions from the context lookup are printed and treated as a missing external cache.
        try {
            file = getExternalCacheDir();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Second choice, used only while external storage is mounted: a shared Android/data/cache
        // folder at the storage root.
        if (file == null && checkSDCardAvailable()) {

            file = new File(getExternalStorageDirectory().getAbsolutePath() + "/Android/data/cache");
            FileUtils.ensurePathExist(file.getAbsolutePath());

        }

        // Last resort is internal storage, <data dir>/app_cache, through getFilesDir(Context,
        // String).
        if (file == null) {
            file = getFilesDir(context, "cache");
        }

        return file;
    }

    /**
     * Returns the parent of the app's private dirs (the app data directory).
     */
    public static File getDir(Context context) {
        // Caches the directory Context.getDir returns for a null name. The parent is recomputed on
        // every call and is null only when that lookup returned null.
        if (sDir == null) {
            sDir = context.getDir(null, 0);
        }

        if ((sDir != null) && DebugLog.DEBUG) {
            DebugLog.d(TAG, "Dir Path:" + sDir.getAbsolutePath());
        }

        return sDir != null ? sDir.getParentFile() : null;

    }

    @NonNull
    public static File getExternalFilesDir(Context context, String typeDir) {

        File file = null;

        // Reuses the stored availability when known; otherwise it checks the storage state once
        // and stores the result. Later calls then skip the check until the receiver or
        // updateSdcardAvailable change it.
        boolean hasExternalStorage
                = mSDCardAvailable == null ? checkSDCardAvailable() : mSDCardAvailable;
        mSDCardAvailable = hasExternalStorage;
        if (hasExternalStorage) {

            File keyboardDir
                    = new File(getExternalStorageDirectory() + "/Android/data/" + CACHE_DIR);
            // An existing shared facemoji.keyboard folder takes precedence, giving
            // <storage>/Android/data/facemoji.keyboard/files/<typeDir>.
            if (keyboardDir.exists()) {
                file = new File(getExternalStorageDirectory()
                        + "/Android/data/" + CACHE_DIR + "/files/" + typeDir);
            } else {
                // Otherwise the app's own external files directory is used. If that lookup throws,
                // the path is built by hand from the package name.
                try {
                    file = new File(getExternalFilesDir(context), typeDir);
                } catch (Exception ignored) {
                }

                if (file == null) {
                    file = new File(getExternalStorageDirectory() + "/Android/data/" + context.getPackageName()
                            + "/files/" + typeDir);
                }
            }
            // Creates the chosen path before the writability check below.
            FileUtils.ensurePathExist(file.getAbsolutePath());

        }

        // Internal storage is used whenever external storage is unavailable or the chosen
        // directory is missing or read-only, e.g. "gif" becomes <data dir>/app_gif.
        if (file == null || !file.exists() || !file.canWrite()) {
            file = getFilesDir(context, typeDir);
        }

        return file;
    }

    /**
     * Queues the storage-state check at PRIORITY_HIGH on the worker pool through its
     * priority-taking executeImmediate, so the caller is not blocked.
     */
    public static void updateSdcardAvailableAsync() {
        WorkerThreadPool.getInstance().executeImmediate(new Runnable() {
            @Override
            public void run() {
                updateSdcardAvailable();
            }
        }, WorkerThreadPool.PRIORITY_HIGH);
    }

    public static void updateSdcardAvailable() {
        mSDCardAvailable = checkSDCardAvailable();
    }

    /**
     * Any exception while reading the state counts as unavailable.
     */
    public static boolean checkSDCardAvailable() {
        boolean sdcardExist = false;
        try {
            sdcardExist = Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState());
        } catch (Exception ignored) {
        }
        return sdcardExist;
    }

    /**
     * Writes the id to internal files first, then to the external storage root, with UID_FILE_NAME
     * appended directly to the root path. An exception at either step is swallowed, and one from
     * the first write skips the second.
     */
    public static void writeUid(Context context, String uid) {
        try {
            FileUtils.saveTextToStorage(context.getFilesDir() + File.separator + AppConfig.UID_FILE_NAME,
                    uid);
            FileUtils.saveTextToStorage(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + AppConfig.UID_FILE_NAME, uid);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the internal copy first and falls back to the external copy when it is null or empty;
     * a null context gives null.
     */
    public static String readUid(Context context) {
        String uid = null;
        if (context != null) {
            uid = FileUtils.readFileContent(context.getFilesDir() + File.separator + AppConfig.UID_FILE_NAME);
            if (TextUtils.isEmpty(uid)) {
                uid = FileUtils.readFileContent(
                        getExternalStorageDirectory().getAbsolutePath() + AppConfig.UID_FILE_NAME);
            }
        }
        return uid;
    }

    public static void clearData(Context context) {
        File file = null;
        ArrayList fileArray = new ArrayList();
        // The cache directory comes through the full fallback chain, so on devices without
        // external storage this clears the internal app_cache directory.
        File externalCacheDir = ExternalStrageUtil.getExternalCacheDir(context);
        deleteDir(externalCacheDir);
        deleteDir(context.getCacheDir());

        // Each listed directory is resolved through getExternalFilesDir(Context, String), which
        // creates it before it is deleted. deleteDir results are ignored.
        fileArray.add(GIF_DIR);
        fileArray.add(GIF_SEND_DIR);
        fileArray.add(TMP_DIR);
        fileArray.add(FRESCO_MAIN_CACHE_DIR);
        fileArray.add(OKHTTP_CACHE_DIR);

        for (int i = 0; i < fileArray.size(); i++) {
            String temp = (String) fileArray.get(i);
            file = ExternalStrageUtil.getExternalFilesDir(context, temp);
            deleteDir(file);
        }

    }

    /**
     * 递归删除文件以及文件夹
     *
     * @param file 要删除的根目录
     */
    private static boolean deleteDir(File file) {
        if (file == null) {
            return false;
        }
        // Files and empty directories go straight to delete(); a null argument gives false.
        if (file.isDirectory()) {
            // 先递归删除目录中的文件，才能成功地删除该目录 (the "dict" directory's contents are kept)
            if (!file.getName().equals("dict")) {
                String[] childFiles = file.list();
                // The first child that fails stops the walk and returns false up the chain,
                // leaving later siblings and all parents in place. A dict directory with contents
                // therefore makes every parent fail too.
                for (int i = 0; childFiles != null && i < childFiles.length; i++) {
                    if (!ExternalStrageUtil.deleteDir(new File(file, childFiles[i]))) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Returns 0 when storage is not mounted or StatFs rejects the path.
     */
    public static long getSDAvailableSize() {
        String status = Environment.getExternalStorageState();
        long size = 0;
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                size = getAvailableSize(Environment.getExternalStorageDirectory().toString());
            } catch (IllegalArgumentException e) {
                DebugLog.d(TAG, e.toString());
            }
        }
        return size;
    }

    /**
     * 返回可用空间
     */
    @SuppressWarnings("deprecation")
    private static long getAvailableSize(String path) {
        // restat reloads the statistics for the path before they are read.
        StatFs sf = new StatFs(path);
        sf.restat(path);
        // Both factors are longs, so the product does not overflow int: 4096-byte blocks times
        // 1,000,000 free blocks give 4,096,000,000 bytes.
        long avaliableBlock = sf.getAvailableBlocks();
        long blockSize = sf.getBlockSize();
        return blockSize * avaliableBlock;
    }

    /**
     * Requires strictly more free bytes than size. With storage unmounted the free size is 0, so
     * any non-negative request fails.
     */
    public static boolean haveAvaliableSize(long size) {
        long avaliableSize = getSDAvailableSize();
        return (avaliableSize > size);
    }

    public static boolean haveAvaliableInnerSize(long size) {
        // Measures the internal data partition. Unlike getSDAvailableSize, this does not catch an
        // IllegalArgumentException from StatFs.
        long avaliableSize = getAvailableSize(Environment.getDataDirectory().getPath());
        return (avaliableSize > size);
    }

    public static String getStickerZipPath(Context context) {
        String result = "";
        File file = ExternalStrageUtil.getExternalFilesDir(context, STICKER_ZIP_DIR);
        // The trailing slash lets callers append a file name directly.
        result = file.toString() + "/";
        return result;
    }

    /**
     * 获取手机内SD卡的总大小
     */
    public static long getExternalTotalSize() {
        // Same guard as getSDAvailableSize: 0 when unmounted or when StatFs throws, with the error
        // logged.
        String status = Environment.getExternalStorageState();
        long totalSize = 0;
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            try {
                totalSize = getTotalSize(Environment.getExternalStorageDirectory().getPath());
            } catch (IllegalArgumentException e) {
                DebugLog.e(TAG, e.getMessage());
            }
        }
        return totalSize;
    }

    /**
     * 返回总大小
     */
    @SuppressWarnings("deprecation")
    private static long getTotalSize(String path) {
        // An empty or null path gives 0 without touching StatFs.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return blockSize * totalBlocks;
    }

    public static void checkIfUpdateSdcardAvailableState(Context context, int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (context == null || permissions == null || grantResults == null) {
            return;
        }

        // Acts only for the two known request codes and only on the first permission's result,
        // e.g. code 105 with grantResults[0] granted.
        if ((requestCode == REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON || requestCode == REQUEST_CODE_ASK_PERMISSON_DO_NOTHING) &&
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                // The state check is queued, not awaited, so the broadcast below can arrive before
                // mSDCardAvailable is refreshed.
                ExternalStrageUtil.updateSdcardAvailableAsync();
                Intent sdcardStateIntent = new Intent(ExternalStrageUtil.SDCARD_AVAILABLE_ACTION);
                // setPackage limits delivery to receivers inside this app.
                sdcardStateIntent.setPackage(context.getPackageName());
                context.sendBroadcast(sdcardStateIntent);
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Reads the current state on every call without touching the stored flag.
     */
    public static boolean enableExternalStorage() {
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }
}
