package com.baidu.simeji.common.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Color arithmetic for skins and panels.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The color with its alpha replaced, alpha from 0 to 255.
     */
    public static int getAlphaColor(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * The color the given fraction of the way from {@code from} to {@code to}, per channel.
     */
    public static int getInterceptColor(int from, int to, float fraction) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }

    /**
     * The colors of a switch: the first while checked, the second otherwise.
     */
    public static ColorStateList generateSwitchColorStateList(int checkedColor, int normalColor) {
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_checked},
                new int[] {}
        };
        return new ColorStateList(states, new int[] {checkedColor, normalColor});
    }

    /**
     * Whether the average brightness of the bitmap is below the middle, sampled on a grid.
     */
    public static boolean isDark(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int stepX = Math.max(1, width / 20);
        int stepY = Math.max(1, height / 20);
        long sum = 0;
        int count = 0;
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                int c = bitmap.getPixel(x, y);
                sum += (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                count++;
            }
        }
        return count > 0 && sum / count < 128;
    }

    /**
     * The color as "#AARRGGBB", as color resources write it.
     */
    public static String toString(int color) {
        return String.format("#%08X", color);
    }
}
