/*
 * Emoji keyboard key that pads its icon by 16% of the key height on both axes and draws that icon
 * without tint or background. On the scroll row or on row 0 it takes its icon from the host config
 * by key code instead of from theme resources.
 */
package com.baidu.alredor.keyboard.emoji;

import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.internal.KeyAttributes;
import com.android.inputmethod.keyboard.internal.KeyboardBuilderParams;
import com.android.inputmethod.keyboard.internal.RowParams;
import com.lantavel.ThemeResources;
import com.lantavel.host.HostHolder;

public final class EmojiKey extends Key2 {
    /**
     * The color filter is drawn with SRC_ATOP, so its color covers only the pixels the icon
     * already paints.
     */
    public static final ColorFilter PRESSED_FILTER = new PorterDuffColorFilter(0x40000000, PorterDuff.Mode.SRC_ATOP);

    private int iconPadding;

    public EmojiKey(String label, TypedArray a, KeyAttributes ar, KeyboardBuilderParams params, RowParams rowParams) {
        super(label, a, ar, params, rowParams);
        // The padding is truncated to an int, so a height of 100 gives 16 and a height of 45 gives
        // 7 (from 7.2).
        iconPadding = (int) (height * 0.16f);
        paddingX = iconPadding;
        paddingY = iconPadding;
    }

    @Override
    public Drawable getIconDrawable(ThemeResources res, int id) {
        // When inScrollRow is set or row is 0, the icon comes from the host config by the code from
        // getCode(), not from theme resources.
        if (inScrollRow || row == 0) {
            int code = getCode();
            return HostHolder.getInstance().config.getDrawable(code);
        }
        return super.getIconDrawable(res, id);
    }

    @Override
    public void applyStyle(Keyboard keyboard, Drawable icon, Drawable previewIcon, String label, String hintLabel, String letter, String shiftedLetter, String shiftedNormalLetter, String shiftedShiftedLetter, String moreKeys, String moreSymbolKeys) {
        super.applyStyle(keyboard, icon, previewIcon, label, hintLabel, letter, shiftedLetter, shiftedNormalLetter, shiftedShiftedLetter, moreKeys, moreSymbolKeys);
        // Re-applied after super.applyStyle so these two fields end up holding the padding,
        // whatever the superclass set.
        paddingX = iconPadding;
        paddingY = iconPadding;
    }

    @Override
    public boolean isIconAllowed() {
        // Icons are always allowed for this key, whatever the superclass would decide.
        return true;
    }

    @Override
    public boolean isIconTinted() {
        // Returning false keeps emoji colors as drawn, with no theme tint.
        return false;
    }

    @Override
    public Drawable getBackgroundDrawable(Drawable a, Drawable b, Drawable c, Drawable d) {
        // No background is drawn for this key, and all four candidate drawables are ignored.
        return null;
    }
}
