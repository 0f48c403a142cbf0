package com.baidu.simeji.common.uri;

import android.net.Uri;

/**
 * Uris of sticker images kept inside zip files: http://9528/?zip=&lt;zip path&gt;&amp;file=&lt;entry&gt;.
 * StickerUtils resolves them by copying the entry out of the zip; ContextAwareInterceptor answers
 * the image loaders' requests for them on the device.
 */
public final class StickerUriHelper {

    static final String SCHEME = "http";
    static final String PACKAGE_HOST = "9527";
    static final String ZIP_HOST = "9528";

    public static String getZipFileUri(String zipPath, String fileName) {
        return new Uri.Builder()
                .scheme(SCHEME)
                .authority(ZIP_HOST)
                .path("/")
                .appendQueryParameter("zip", zipPath)
                .appendQueryParameter("file", fileName)
                .build()
                .toString();
    }
}
