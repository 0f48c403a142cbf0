/*
 * Finds images by walking external-storage folders on disk, groups them into albums by parent
 * directory and hands the result to a ScanCallback. loadImages drives the flow. collectImages
 * fills a list through the recursive scanDirectory. The list is sorted newest first, buildAlbums
 * gives each photo an album id, and everything is packed into a PickerData. ScanRunnable reads the
 * static path fields and calls loadImages when the media store yields nothing or fails partway.
 */
package com.baidu.simeji.util;

import android.os.Environment;

import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.util.HandlerUtils;
import com.baidu.alredor.skins.customskin.imagepicker.ImageInfo2;
import com.baidu.alredor.skins.customskin.imagepicker.ImagePickerActivity;
import com.baidu.simeji.skins.customskin.imagepicker.PathUtil;
import com.baidu.simeji.skins.customskin.imagepicker.PhotoItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.baidu.alredor.util.HandlerUtils;
public final class ImageScanner {

    public interface ScanCallback {
        public void onEmpty();

        public void onLoaded(ImagePickerActivity.PickerData data);

        public void onError();
    }

    /**
     * Computed once at class load; ScanRunnable takes its last path segment to recognize albums
     * whose parent folder is DCIM.
     */
    final static String dcimPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();

    /**
     * Drops the last character of the custom skin dir, so if it ends in a slash, "/x/skin/"
     * becomes "/x/skin", whose last segment ScanRunnable compares with album folder names.
     */
    final static String skinImageDir =
            PathUtil.getCustomSkinDir().substring(0, PathUtil.getCustomSkinDir().length() - 1);

    /**
     * ScanRunnable also reads this field directly; when it is null, results are silently dropped.
     */
    ScanCallback callback;

    public ImageScanner(ScanCallback callback) {
        this.callback = callback;
    }

    final void loadImages() {
        List<PhotoItem> photos = new ArrayList<>();
        collectImages(photos, new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Names are lowercased so the checks ignore case. Hidden entries are dropped, and
                // directories whose name contains backup, tmp or temp (e.g. "Backup_old") are not
                // entered. Only .png, .jpg and .jpeg files are kept.
                String name = file.getName().toLowerCase();
                if (name.startsWith(".")) {
                    return false;
                } else if (file.isDirectory()) {
                    return !(name.contains("backup") || name.contains("tmp") || name.contains("temp"));
                } else {
                    return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg");
                }
            }
        });

        if (photos.size() == 0) {
            // Logs a statistic event when no images were found on disk.
            StatisticLogger.logEventById(101188);
        }

        // Newest first
        Collections.sort(photos, new Comparator<PhotoItem>() {
            @Override
            public int compare(PhotoItem lhs, PhotoItem rhs) {
                // The long difference is reduced to -1, 0 or 1 instead of being cast to int, which
                // could overflow and flip the sign. A positive difference means rhs is newer, so
                // it sorts first.
                long result = rhs.dateTaken - lhs.dateTaken;
                if (result > 0) return 1;
                else if (result < 0) return -1;
                return 0;
            }
        });

        // Must follow the sort, because buildAlbums numbers albums in order of first appearance,
        // so album 0 holds the newest photo.
        List<ImageInfo2> albums = buildAlbums(photos);
        List<Integer> selectedIds = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            selectedIds.add(albums.get(i).id);
        }
        ImagePickerActivity.PickerData data = new ImagePickerActivity.PickerData();
        data.albums = albums;
        data.images = photos;
        data.selectedIds = selectedIds;

        if (callback != null) {
            if (photos.isEmpty()) {
                // onEmpty is posted to the UI thread, while onLoaded below runs on the scanning
                // thread. callback is checked again inside because the post runs later.
                HandlerUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onEmpty();
                        }
                    }
                });
            } else {
                callback.onLoaded(data);
            }
        }
    }


    /**
     * Appends to photos in place. The public DCIM and Pictures folders are always scanned; each
     * later source is tried only while the list is still empty: the fixed paths in turn, stopping
     * at the first that yields images, then Pictures again, then a Camera folder at the storage
     * root. Returns with the list untouched when external storage is unavailable.
     */
    private void collectImages(List<PhotoItem> photos, FileFilter filter) {
        if (!ExternalStrageUtil.enableExternalStorage()) {
            return;
        }
        File storageDirectory = Environment.getExternalStorageDirectory();
        File dcimFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dcimFile != null) {
            scanDirectory(dcimFile.getAbsolutePath(), photos, filter);
        }
        File picFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (picFile != null) {
            scanDirectory(picFile.getAbsolutePath(), photos, filter);
        }
        if (photos.size() == 0) {
            String roms[] = {
                    "/storage/sdcard/DCIM",
                    "/storage/sdcard0/DCIM",
                    "/storage/sdcard1/DCIM",
                    "/sdcard/DCIM",
                    "/sdcard1/DCIM",
                    "/mnt/external_sd/DCIM",
                    "/mnt/extSdCard/DCIM",
                    "/storage/sdcard/Pictures",
                    "/storage/sdcard0/Pictures",
                    "/storage/sdcard1/Pictures",
                    "/sdcard/Pictures",
                    "/sdcard1/Pictures",
                    "/mnt/external_sd/Pictures",
                    "/mnt/extSdCard/Pictures",
            };
            for (String dcimPath : roms) {
                dcimPath = new File(dcimPath).getAbsolutePath();
                scanDirectory(dcimPath, photos, filter);
                if (photos.size() > 0) {
                    break;
                }
            }
        }
        if (photos.size() == 0) {
            File picturesFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (picturesFile != null) {
                scanDirectory(new File(picturesFile.getAbsoluteFile().getAbsolutePath()).getAbsolutePath(), photos, filter);
            }
        }
        if (photos.size() == 0) {
            scanDirectory(new File(storageDirectory, "Camera").getAbsolutePath(), photos, filter);
        }

        if (photos.size() > 0) {
            StatisticLogger.logEventById(101187);
        }
    }

    /**
     * Depth-first walk. Each accepted file becomes a PhotoItem with album id -1, which buildAlbums
     * fills in later, and its last-modified time in milliseconds. Accepted subdirectories are
     * walked recursively. listFiles returns null for a missing or unreadable directory, which
     * quietly ends that branch.
     */
    private void scanDirectory(String dir, List<PhotoItem> photos, FileFilter filter) {
        if (photos == null || dir == null || filter == null) {
            return;
        }
        File dirFile = new File(dir);
        File[] files = dirFile.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                photos.add(new PhotoItem(-1, file.getAbsolutePath(), -1, file.lastModified(), ""));
            } else {
                scanDirectory(file.getAbsolutePath(), photos, filter);
            }
        }
    }


    /**
     * Groups photos by parent directory path. A new album takes the next sequential id and stores
     * the path and date of its first, newest photo, and every photo's albumId is set here.
     * Example: photos in /a, /b, /a yield albums 0 (/a) and 1 (/b), and photo album ids 0, 1, 0.
     */
    private static List<ImageInfo2> buildAlbums(List<PhotoItem> photos) {
        List<ImageInfo2> albums = new ArrayList<>();

        int albumCount = 0;
        for (int i = 0; i < photos.size(); i++) {
            PhotoItem photo = photos.get(i);
            String albumPath = new File(photo.path).getParentFile().getPath();
            String albumName = new File(photo.path).getParentFile().getName();

            ImageInfo2 album = findAlbum(albums, albumPath);
            if (album == null) {
                album = new ImageInfo2(albumCount, albumName, albumPath, photo.path, -1, photo.dateTaken);
                albums.add(album);
                albumCount++;
            }
            if (album != null) {
                // Bumped once for every photo of the album, including the one that created it.
                album.selectedIndex++;
                photo.albumId = album.id;
            }
        }

        return albums;
    }

    /**
     * Linear search comparing displayName with the given path; returns the first match or null.
     * ScanRunnable shares it.
     */
    static ImageInfo2 findAlbum(List<ImageInfo2> albums, String directory) {
        for (int i = 0; i < albums.size(); i++) {
            ImageInfo2 album = albums.get(i);
            if (album.displayName.equals(directory))
                return album;
        }
        return null;
    }

}
