/*
 * A saved sticker, made of its file path, fixed at construction, and a mutable selected flag used
 * by select mode. Two items are equal when their paths are equal.
 */
package com.baidu.simeji.inputview.convenient.doge.item;

public final class DogeItem
{
    public final String path;
    public boolean selected;

    public DogeItem(final String path) {
        this.path = path;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj instanceof DogeItem) {
            DogeItem item = (DogeItem) obj;
            return this.path.equals(item.path);
        }
        return false;
    }
}
