package com.baidu.simeji.common.uri;

import android.net.Uri;

/**
 * Builds the uri of an image inside another installed package (a skin or sticker apk):
 * http://9527/&lt;package&gt;/&lt;kind&gt;/&lt;name&gt;, where kind is a resource type such as
 * "drawable" or "raw", or "asset" for a file of its assets. StickerUtils resolves these uris, and
 * ContextAwareInterceptor answers the image loaders' requests for them on the device.
 */
public final class PackageStickerUriBuilder {

    public String packageName;

    private String path = "";

    /**
     * The resource, as "type/name", or asset path below the package.
     */
    public PackageStickerUriBuilder path(String path) {
        this.path = path;
        return this;
    }

    public PackageStickerUriBuilder withPath(String path) {
        return path(path);
    }

    public PackageStickerUriBuilder appendResource(String resource) {
        return path(resource);
    }

    /**
     * A file of the package's assets.
     */
    public PackageStickerUriBuilder appendFile(String file) {
        return path("asset/" + file);
    }

    public Uri build() {
        return Uri.parse(StickerUriHelper.SCHEME + "://" + StickerUriHelper.PACKAGE_HOST + "/" + packageName + "/" + path);
    }
}
