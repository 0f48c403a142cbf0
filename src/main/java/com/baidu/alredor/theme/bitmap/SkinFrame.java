/*
 * A decoded frame holding its bitmap, position and source path, plus a recyclable flag that
 * DynamicSkinDrawable clears while the frame is on screen. Equality looks only at index, so frames
 * for the same position match whatever their paths.
 */
package com.baidu.alredor.theme.bitmap;

import android.graphics.Bitmap;

public final class SkinFrame {
    public Bitmap bitmap;
    public int index;
    public String path;
    /**
     * Set true when DynamicSkinDrawable releases the frame; nothing in this class recycles the
     * bitmap.
     */
    public boolean recyclable = true;

    public SkinFrame(int id, String path) {
        this.index = id;
        this.path = path;
    }

    public SkinFrame(Bitmap bitmap) {
        this.index = -1;
        this.bitmap = bitmap;
    }

    @Override
    public final boolean equals(Object o) {
        return o != null && (o == this || ((SkinFrame) o).index == this.index);
    }
}
