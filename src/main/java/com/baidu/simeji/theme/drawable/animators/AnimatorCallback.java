package com.baidu.simeji.theme.drawable.animators;

import android.graphics.drawable.Drawable;

/**
 * Told about each frame of an {@link AnimatorDrawable} and about its end.
 */
public interface AnimatorCallback {

    void onAnimationFrame(Drawable frame);

    void onAnimationEnd(Drawable drawable);
}
