package com.android.inputmethod.latin.utils;

/**
 * Coordinates kept as x, y pairs in one int array: pair index i is at 2 * i and 2 * i + 1.
 */
public final class CoordinateUtils {
    private CoordinateUtils() {
    }

    public static void setXY(int[] destination, int index, int x, int y) {
        destination[index * 2] = x;
        destination[index * 2 + 1] = y;
    }
}
