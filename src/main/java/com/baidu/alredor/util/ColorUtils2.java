/*
 * Scales every channel of an ARGB int, alpha included, by 1 - toAlpha; toAlpha 0.25 turns
 * 0xFF804020 into 0xBF603018.
 */
package com.baidu.alredor.util;

public final class ColorUtils2 {
    public static int blendAlpha(int color, float toAlpha) {
        int a = (int) (((color >> 24) & 255) * (1 - toAlpha)) & 0xff;
        int r = (int) (((color >> 16) & 255) * (1 - toAlpha)) & 0xff;
        int g = (int) (((color >> 8) & 255) * (1 - toAlpha)) & 0xff;
        int b = (int) (((color) & 255) * (1 - toAlpha)) & 0xff;
        return (a << 24) | (r << 16) | (g << 8) | (b);
    }
}
