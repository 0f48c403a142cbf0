package com.baidu.simeji.skins;

import org.json.JSONArray;

/**
 * Applies array to the banner. Unlike SetBannersRunnable, it holds the banner strongly.
 */
final class GalleryListBanner$2 implements Runnable {
    GalleryListBanner$2(GalleryListBanner banner, JSONArray array) {
        this.banner = banner;
        this.array = array;
    }

    final GalleryListBanner banner;
    final JSONArray array;

    public final void run() {
        banner.updateBanners(array);
    }
}
