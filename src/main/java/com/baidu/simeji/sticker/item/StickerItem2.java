/*
 * Base type for a sticker entry keyed by its package name. It holds the display name, a type code
 * set by subclasses (0 for the package sticker and 1 for the zip sticker shown here) and the
 * minimum supported version. It also holds a red point flag with start and end times, which the
 * red point manager and the download manager fill in.
 */
package com.baidu.simeji.sticker.item;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

public abstract class StickerItem2 {
    public final String packageName;
    protected String stickerName;
    protected int type;
    protected int minSupportVersion;
    protected boolean redPoint = false;
    protected long startTime = 0;
    protected long endTime = 0;

    public StickerItem2(String packageName) {
        this.packageName = packageName;
    }

    public abstract void loadIcon(ImageView image);

    public abstract void uninstall(Context context);

    /**
     * Identity is the package name alone, so a package sticker and a zip sticker with the same
     * name are equal, and TextUtils.equals also treats two null names as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof StickerItem2)) {
            return false;
        } else {
            return TextUtils.equals(packageName, ((StickerItem2) obj).packageName);
        }
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    public final String getStickerName() {
        return stickerName;
    }

    public final int getType() {
        return type;
    }

    public final boolean isRedPoint() {
        return redPoint;
    }

    public final void markRedPoint() {
        redPoint = true;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
