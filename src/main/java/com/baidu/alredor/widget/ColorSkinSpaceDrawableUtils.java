package com.baidu.alredor.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;

import com.baidu.simeji.widget.ColorFilterStateListDrawable;

import app.context.AppContext;

/**
 * Key backgrounds of the colour skins, drawn from their colour lists: rounded rectangles tinted
 * with the colour for the key's state. Keys keep a gap around them inside their cell; the key
 * preview fills its bounds.
 */
public class ColorSkinSpaceDrawableUtils {
    private static final float KEY_RADIUS_DP = 4f;
    private static final float PREVIEW_RADIUS_DP = 6f;
    private static final float KEY_INSET_HORIZONTAL_DP = 3f;
    private static final float KEY_INSET_VERTICAL_DP = 5f;

    public static Drawable getKeyDrwable(ColorStateList list) {
        return createKeyDrawable(list);
    }

    public static Drawable getSpaceDrwable(ColorStateList list) {
        return createKeyDrawable(list);
    }

    public static Drawable getEnterDrwable(ColorStateList list) {
        return createKeyDrawable(list);
    }

    public static Drawable getPreviewDrwable(ColorStateList list) {
        return new ColorFilterStateListDrawable(createRoundRect(dp(PREVIEW_RADIUS_DP)), list);
    }

    private static Drawable createKeyDrawable(ColorStateList list) {
        int horizontal = (int) dp(KEY_INSET_HORIZONTAL_DP);
        int vertical = (int) dp(KEY_INSET_VERTICAL_DP);
        Drawable shape = new InsetDrawable(createRoundRect(dp(KEY_RADIUS_DP)), horizontal, vertical, horizontal, vertical);
        return new ColorFilterStateListDrawable(shape, list);
    }

    private static GradientDrawable createRoundRect(float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        // White, so that the colour filter gives exactly the colour of the list.
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    private static float dp(float value) {
        return value * AppContext.context.getResources().getDisplayMetrics().density;
    }
}
