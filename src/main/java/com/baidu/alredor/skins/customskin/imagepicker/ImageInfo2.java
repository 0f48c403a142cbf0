/*
 * Holds one image's id, path, display and bucket names and orientation, all fixed at construction,
 * plus a taken timestamp and a selection index that starts at 1, both still writable.
 */
package com.baidu.alredor.skins.customskin.imagepicker;

public final class ImageInfo2 {
    public final int id;
    public final String path;
    public final String displayName;
    public final String bucketName;
    public final int orientation;
    public long dateTaken;
    public int selectedIndex = 1;

    public ImageInfo2(int id, String path, String displayName, String bucketName, int orientation, long dateTaken) {
        this.id = id;
        this.path = path;
        this.displayName = displayName;
        this.bucketName = bucketName;
        this.orientation = orientation;
        this.dateTaken = dateTaken;
    }
}
