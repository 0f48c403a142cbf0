/*
 * Holds preview settings read from the MainKeyboardView styled attributes and picks per-theme
 * preview animators. The show and dismiss animators are the first and second entries of the
 * theme's animator list. A theme with fewer entries gets null, and KeyPreviewManager then builds
 * its default animation instead.
 */
package com.android.inputmethod.keyboard.internal;

import android.animation.Animator;
import android.content.res.TypedArray;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import app.context.FeatureGate;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.theme.ThemeApi;

import java.util.List;

public final class KeyPreviewParams {
    public boolean enabled;
    public boolean showPreview = true;
    public int previewOffset;
    public int previewPadding;
    public float previewScale;
    public float previewAlpha;
    public int previewTextSize;
    public int lingerTimeout;
    private final int showUpAnimatorId;
    private final int dismissAnimatorId;
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public KeyPreviewParams(TypedArray array) {
        // The offset is read in pixels with 0 as the default. On a device with a scale setting it
        // is converted to dip and back through the scaled conversion, so it follows that scale.
        previewOffset = array.getDimensionPixelOffset(R.styleable.MainKeyboardView_keyPreviewOffset, 0);

        if (DisplayUtils.hasDeviceScale()) {
            previewOffset = DisplayUtils.dipToPxScaled(FeatureGate.appContext, DisplayUtils.pxToDip(FeatureGate.appContext, previewOffset));
        }

        lingerTimeout = array.getInt(R.styleable.MainKeyboardView_keyPreviewLingerTimeout, 0);
        // Both resource ids fall back to the bundled show-up and dismiss animations when the
        // attribute is absent.
        showUpAnimatorId = array.getResourceId(R.styleable.MainKeyboardView_keyPreviewShowUpAnimator, R.anim.key_preview_show_up_lxx);
        dismissAnimatorId = array.getResourceId(R.styleable.MainKeyboardView_keyPreviewDismissAnimator, R.anim.key_preview_dismiss_lxx);
    }

    /**
     * Returns a clone, so the caller can set its own target and listeners without touching the
     * theme's shared animator.
     */
    public static Animator getShowAnimator(ThemeApi themeApi) {
        List<Animator> animators = themeApi.getAnimators();
        if (hasAtLeast(animators, 1)) {
            return animators.get(0).clone();
        }
        return null;
    }

    public static Animator getDismissAnimator(ThemeApi themeApi) {
        List<Animator> animators = themeApi.getAnimators();
        if (hasAtLeast(animators, 2)) {
            return animators.get(1).clone();
        }
        return null;
    }

    private static boolean hasAtLeast(List<Animator> list, int count) {
        return list != null && list.size() >= count;
    }
}
