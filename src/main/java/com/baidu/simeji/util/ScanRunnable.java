/*
 * Loads the device's images from the Android media store on whatever thread runs it and reports
 * them through the scanner's callback. queryImages reads path, id, date, mime type and name for
 * each row, newest first, and keeps only supported image types. It builds albums keyed by parent
 * directory, with the custom skin folder, Camera and other DCIM folders placed at the front. When
 * the query gives no rows or row processing throws, it hands over to ImageScanner.loadImages,
 * which walks the file system instead. An interrupt ends the scan early with no callback.
 */
package com.baidu.simeji.util;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.skins.customskin.imagepicker.ImageInfo2;
import com.baidu.alredor.skins.customskin.imagepicker.ImagePickerActivity;
import com.baidu.simeji.skins.customskin.imagepicker.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.baidu.alredor.util.DebugLog;

public final class ScanRunnable implements Runnable {
    final ImageScanner scanner;
    /**
     * -1 means no cap on collected images; the only constructor sets it.
     */
    final int limit;

    public ScanRunnable(ImageScanner scanner) {
        this.scanner = scanner;
        this.limit = -1;
    }

    @Override
    public final void run() {
        queryImages();
        // Clears the interrupt flag so it does not stay set on the thread after the scan returns.
        Thread.interrupted();
    }

    private void queryImages() {
        // Preference that also admits webp and gif images, both by mime type and by extension.
        boolean supportWebp = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_image_support_mine_type", false);
        if (Thread.interrupted()) {
            return;
        }
        List<PhotoItem> photos = new ArrayList<>();
        List<ImageInfo2> albums = new ArrayList<>();
        List<Integer> selectedIds = new ArrayList<>();
        int countAll = 0;
        Cursor cursor = null;
        try {
            try {
                // A query exception is only logged, leaving cursor null so the fallback below
                // runs.
                cursor =
                        MediaStore.Images.Media.query(
                                App.getInstance().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{
                                        MediaStore.Images.ImageColumns.DATA,
                                        MediaStore.Images.ImageColumns._ID,
                                        MediaStore.Images.ImageColumns.TITLE,
                                        MediaStore.Images.ImageColumns.DATE_MODIFIED,
                                        MediaStore.Images.ImageColumns.MIME_TYPE,
                                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                                },
                                null,
                                null,
                                MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
            } catch (Exception e) {
                DebugLog.d("AlbumManager", e.toString());
            }
            // Fall back to scanning the storage folders when the media store gives nothing
            if (cursor == null || cursor.getCount() == 0) {
                // The disk scan reports through the same callback; the return still runs the
                // finally block that closes any cursor.
                scanner.loadImages();
                return;
            }
            // Last path segments, e.g. "/storage/emulated/0/DCIM" gives "DCIM"; they are matched
            // against album folder names without regard to case.
            String customSkinFolderName = ImageScanner.skinImageDir.substring(ImageScanner.skinImageDir.lastIndexOf("/") + 1);
            String dcimFolderName = ImageScanner.dcimPath.substring(ImageScanner.dcimPath.lastIndexOf("/") + 1);
            boolean hasCameraAlbum = false;
            boolean hasSkinAlbum = false;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                try {
                    do {
                        // Checked once per row; returning here skips every callback, and the
                        // finally block closes the cursor.
                        if (Thread.interrupted()) {
                            return;
                        }
                        String path = cursor.getString(
                                cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                        File imageFile = new File(path);
                        // Skip entries whose file does not exist
                        if (path.equals("") || !imageFile.exists()) {
                            continue;
                        }

                        boolean imageFlag = false;
                        int imageId =
                                cursor.getInt(
                                        cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                        long dateModified =
                                cursor.getLong(
                                        cursor.getColumnIndexOrThrow(
                                                MediaStore.MediaColumns.DATE_MODIFIED));
                        String mimeType =
                                cursor.getString(
                                        cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE));

                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));

                        // Mime type is tested first: jpeg, png, jpg and bmp always pass, and webp
                        // and gif pass only with the preference on. Each rejected mime type is
                        // logged as a statistic before the extension gets a chance.
                        if ("image/jpeg".equalsIgnoreCase(mimeType)
                                || "image/png".equalsIgnoreCase(mimeType)
                                || "image/jpg".equalsIgnoreCase(mimeType)
                                || "image/x-ms-bmp".equalsIgnoreCase(mimeType)) {
                            imageFlag = true;
                        }
                        if (!imageFlag && supportWebp) {
                            if ("image/webp".equalsIgnoreCase(mimeType)
                                    || "image/gif".equalsIgnoreCase(mimeType)) {
                                imageFlag = true;
                            }
                        }
                        if (!imageFlag) {
                            StatisticLogger.logEvent(200593, "mineType is " + mimeType);
                        }

                        // Unexpected mime type: judge by the file extension instead
                        if (!imageFlag) {
                            if (TextUtils.isEmpty(displayName)) {
                                imageFlag = false;
                            } else {
                                // Everything after the last dot is the extension. With no dot,
                                // lastIndexOf gives -1, so the whole name is compared. "photo.JPE"
                                // passes as jpe.
                                String ext = displayName.substring(displayName.lastIndexOf(".") + 1);
                                if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")
                                        || ext.equalsIgnoreCase("jpe")
                                        || ext.equalsIgnoreCase("png")
                                        || ext.equalsIgnoreCase("bmp")) {
                                    imageFlag = true;
                                }
                                if (!imageFlag && supportWebp) {
                                    if (ext.equalsIgnoreCase("webp") || ext.equalsIgnoreCase("gif")) {
                                        imageFlag = true;
                                    }
                                }
                                if (!imageFlag) {
                                    StatisticLogger.logEvent(200593, "displayName is " + displayName);
                                }
                            }
                        }

                        if (!imageFlag) {
                            continue;
                        }


                        int indexOfLastSlash = path.lastIndexOf("/");
                        if (indexOfLastSlash < 0) {
                            continue;
                        }
                        // e.g. "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera".
                        String albumPath = path.substring(0, indexOfLastSlash);
                        int albumId = -1;
                        ImageInfo2 album = ImageScanner.findAlbum(albums, albumPath);
                        if (album == null) {
                            // The id is the album count at creation, while the list position
                            // follows the insertion rules below, so id and index can differ.
                            int currentAlbumIndex = albums.size();
                            String folderName =
                                    albumPath.substring(albumPath.lastIndexOf("/") + 1);
                            albumId = currentAlbumIndex;

                            // Custom skin album first, then Camera, then the other DCIM albums
                            String dcimFolderPath = albumPath.substring(0, albumPath.lastIndexOf("/"));
                            String parentFolderName = dcimFolderPath.substring(dcimFolderPath.lastIndexOf("/") + 1);
                            // Keeps the order: skin album, Camera, DCIM siblings, others. Example:
                            // a first album "DCIM/Screenshots" gets id 0 at index 0; a later
                            // "DCIM/Camera" gets id 1 and is inserted at index 0, pushing
                            // Screenshots to index 1. A DCIM sibling goes to index 2 when both a
                            // skin and a Camera album exist, 1 when one does, and 0 when neither
                            // does.
                            if (folderName.equalsIgnoreCase(customSkinFolderName)) {
                                album = new ImageInfo2(currentAlbumIndex, folderName, albumPath, path, imageId, dateModified);
                                albums.add(0, album);

                                hasSkinAlbum = true;
                            } else if ("Camera".equalsIgnoreCase(folderName)) {
                                album = new ImageInfo2(currentAlbumIndex, folderName, albumPath, path, imageId, dateModified);
                                albums.add(hasSkinAlbum ? 1 : 0, album);

                                hasCameraAlbum = true;
                            } else if (dcimFolderName.equalsIgnoreCase(parentFolderName)) {
                                album = new ImageInfo2(currentAlbumIndex, folderName, albumPath, path, imageId, dateModified);
                                if (hasCameraAlbum && hasSkinAlbum)
                                    albums.add(2, album);
                                else if (!hasCameraAlbum && !hasSkinAlbum)
                                    albums.add(0, album);
                                else
                                    albums.add(1, album);
                            } else {
                                album = new ImageInfo2(currentAlbumIndex, folderName, albumPath, path, imageId, dateModified);
                                albums.add(album);
                            }
                        } else {
                            albumId = album.id;
                            // Counts each further image of an existing album; the image that
                            // creates the album does not bump it.
                            album.selectedIndex++;
                        }
                        photos.add(new PhotoItem(albumId, path, imageId, dateModified, mimeType));

                        // With limit at -1 this never breaks, and countAll stays 0 because &&
                        // short-circuits.
                        if (limit != -1 && ++countAll >= limit) {
                            break;
                        }
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    // An exception while reading rows drops the partial lists and falls back to
                    // the disk scan; the cursor is still closed by finally.
                    e.printStackTrace();
                    scanner.loadImages();
                    return;
                }
                // Every album id is marked selected, in list order.
                for (int i = 0; i < albums.size(); i++) {
                    selectedIds.add(albums.get(i).id);
                }
            }
        } catch (IllegalStateException e) {
            // Exceptions from outside the row loop, such as getCount or moveToFirst, report
            // onError. Control then continues past finally, so onLoaded is still called with the
            // lists as they stand.
            if (scanner.callback != null) {
                scanner.callback.onError();
            }
        } catch (Exception e) {
            if (scanner.callback != null) {
                scanner.callback.onError();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ImagePickerActivity.PickerData data = new ImagePickerActivity.PickerData();
        data.images = photos;
        data.albums = albums;
        data.selectedIds = selectedIds;
        if (scanner.callback != null) {
            scanner.callback.onLoaded(data);
        }
    }
}
