/*
 * A theme that exposes a dynamic background drawable, its enabled flag and its controller.
 */
package com.baidu.alredor.theme.dynamic;

import android.graphics.drawable.Drawable;

public interface DynamicThemeHost {
    boolean isDynamicEnabled();

    Drawable getDynamicBackgroundDrawable();

    DynamicFeature getController();
}
