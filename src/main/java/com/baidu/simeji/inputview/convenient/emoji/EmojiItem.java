/*
 * A plain mutable holder for one emoji string, its FilterScene, a label, x and y coordinates and a
 * selected flag.
 */
package com.baidu.simeji.inputview.convenient.emoji;

import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;

public final class EmojiItem {
    public String emoji;
    public FilterScene provider;
    public String label;
    public int x = 0;
    public int y = 0;
    public boolean selected = false;
}
