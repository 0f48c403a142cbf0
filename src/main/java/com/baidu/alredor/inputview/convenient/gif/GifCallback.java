/*
 * Receives the path of a chosen GIF and its list position.
 */
package com.baidu.alredor.inputview.convenient.gif;

public interface GifCallback {
    void onGifSelected(String path, int position);
}
