package com.baidu.simeji.skins.customskin.imagepicker;

/**
 * One image of the picker: its album, file, media id, date and type.
 */
public final class PhotoItem {
    public int albumId;
    public final String path;
    public final int id;
    public final long dateTaken;
    public final String mimeType;

    public PhotoItem(int albumId, String path, int id, long dateTaken, String mimeType) {
        this.albumId = albumId;
        this.path = path;
        this.id = id;
        this.dateTaken = dateTaken;
        this.mimeType = mimeType;
    }
}
