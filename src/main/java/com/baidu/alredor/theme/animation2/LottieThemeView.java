/*
 * Lottie animation view used as a theme animation: it center-crops its content and sizes itself to
 * the screen width and the main keyboard height.
 */
package com.baidu.alredor.theme.animation2;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.alredor.inputview.KeyboardHeightManager;

public final class LottieThemeView extends LottieAnimationView implements ThemeAnimationMarker {

    public String animPath;

    public LottieThemeView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        Context context = getContext();
        int w = KeyboardHeightManager.getScreenWidth(context);
        int h = KeyboardHeightManager.getMainKeyboardHeight(context);
        // Padding is added on top of that size, and both measure specs are ignored, so parent
        // constraints never change it.
        setMeasuredDimension(w + getPaddingLeft() + getPaddingRight(), h + getPaddingTop() + getPaddingBottom());
    }
}
