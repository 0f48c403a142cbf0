package com.baidu.alredor.widget;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.SparseArray;

/**
 * One SRC_IN colour filter per colour, shared by all the drawables and paints tinted with it.
 */
public class ColorFilterCache {
    private static final SparseArray<ColorFilter> sColorFilters = new SparseArray<>();

    public static ColorFilter obtainColorFilter(int color) {
        synchronized (sColorFilters) {
            ColorFilter colorFilter = sColorFilters.get(color);
            if (colorFilter == null) {
                colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                sColorFilters.put(color, colorFilter);
            }
            return colorFilter;
        }
    }
}
