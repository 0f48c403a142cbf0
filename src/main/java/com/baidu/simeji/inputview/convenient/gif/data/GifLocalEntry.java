/*
 * Describes one locally stored GIF as preview, send and MP4 paths plus a type code, with equality
 * decided by the send path alone.
 */
package com.baidu.simeji.inputview.convenient.gif.data;

import android.support.annotation.NonNull;

import com.baidu.simeji.annotations.NoProguard;

/**
 * 本地Gif数据
 */
@NoProguard
public class GifLocalEntry {

    /** 网上gif */
    public static final int GIF_NETWORK = 0;
    /** 本地自定义表情1 */
    public static final int GIF_CUSTOM_1 = 1;
    //哈哈喵
    public static final int GIF_HAHAMOJI = 2;

    public String previewUrl;

    public String sendUrl;

    public String mp4Url;

    /**
     * One of GIF_NETWORK, GIF_CUSTOM_1 or GIF_HAHAMOJI; the no-argument constructor leaves it 0,
     * which is GIF_NETWORK.
     */
    public int type;

    public GifLocalEntry() {

    }

    public GifLocalEntry(@NonNull String previewUrl, @NonNull String sendUrl, @NonNull String mp4Url) {
        this.previewUrl = previewUrl;
        this.sendUrl = sendUrl;
        this.mp4Url = mp4Url;
        this.type = GIF_NETWORK;
    }

    public GifLocalEntry(@NonNull String previewUrl, @NonNull String sendUrl, @NonNull String mp4Url, @NonNull int type) {
        this.previewUrl = previewUrl;
        this.sendUrl = sendUrl;
        this.mp4Url = mp4Url;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GifLocalEntry) {
            // Only sendUrl is compared, so entries that differ in preview, MP4 or type are equal;
            // sendUrl must be non-null on this side.
            return sendUrl.equals(((GifLocalEntry) obj).sendUrl);
        }
        return false;
    }
}
