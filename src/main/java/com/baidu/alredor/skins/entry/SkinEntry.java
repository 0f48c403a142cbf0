/*
 * Abstract base for a skin entry identified by its name. It fixes the set of operations each kind
 * of skin must provide, holds a mutable checked flag, and treats two entries as equal when their
 * names match.
 */
package com.baidu.alredor.skins.entry;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.alredor.common.share.ShareListener;
import com.facebook.drawee.view.SimpleDraweeView;

public abstract class SkinEntry {
    public final String skinName;

    /**
     * Only ever set from outside through setChecked; this class never changes it on its own.
     */
    protected boolean checked = false;

    public SkinEntry(String skinName) {
        this.skinName = skinName;
    }

    public int getType() {
        // Returns 0 unless a subclass overrides it.
        return 0;
    }

    public abstract String getStatKey();

    public abstract void register(Context context);

    public abstract boolean isApplied();

    public abstract void applyTheme(Context context, int fromType);

    public abstract void loadBoxImage(ImageView imageView);

    public abstract void loadIconImage(SimpleDraweeView draweeView);

    public abstract boolean isDownloadable();

    public abstract void share(Context context, String pkg, ShareListener listener);

    public final boolean getChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Equality compares skinName alone with TextUtils.equals, so two entries with null names are
     * equal, and other fields such as checked are ignored.
     */
    public boolean equals(Object obj) {
        return obj != null
                && obj instanceof SkinEntry
                && TextUtils.equals(((SkinEntry) obj).skinName, this.skinName);
    }
}
