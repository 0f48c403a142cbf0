package com.baidu.alredor.theme.bitmap;

import android.graphics.BitmapFactory;

/**
 * Cache of decoded frames.
 */
public interface BitmapCache {

    /**
     * put the frame into the ImageCache
     *
     * @param key   key
     * @param frame Frame inside.
     * @return true if put success, otherwise false.
     */
    boolean put(String key, SkinFrame frame);

    /**
     * get the frame from key.
     *
     * @param key key
     * @return the cached frame, or null
     */
    SkinFrame get(String key);

    /**
     * Request a reusable BitmapSkinFrame as inBitmap.
     * @param options
     * @return a frame whose bitmap can be reused, or null
     */
    SkinFrame getReusable(BitmapFactory.Options options);

    /**
     * clear
     */
    void clear();
}
