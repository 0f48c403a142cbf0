package com.baidu.alredor.keyboard.emoji;

import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.c_2;
import com.android.inputmethod.keyboard.f;
import com.android.inputmethod.keyboard.internal.ad;
import com.android.inputmethod.keyboard.internal.ae;
import com.android.inputmethod.keyboard.internal.x;
import com.lantavel.ThemeResources;
import com.lantavel.host.HostHolder;

public final class EmojiKey extends c_2 {
    /**
     * SRC_ATOP limits the tint to pixels the icon already covers, so transparent areas stay
     * transparent.
     */
    public static final ColorFilter PRESSED_FILTER = new PorterDuffColorFilter(0x40000000, PorterDuff.Mode.SRC_ATOP);

    private int iconPadding;

    public EmojiKey(String label, TypedArray a, x ar, ad params, ae rowParams) {
        super(label, a, ar, params, rowParams);
        // The padding is 16% of i; for example, 100 gives 16 after truncation.
        iconPadding = (int) (i * 0.16f);
        z_2 = iconPadding;
        A = iconPadding;
    }

    @Override
    public Drawable a(ThemeResources res, int id) {
        // When q is set or m is 0, the icon comes from the host config by the code from b(), not
        // from theme resources.
        if (q || m == 0) {
            int code = b();
            return HostHolder.getInstance().config.getDrawable(code);
        }
        return super.a(res, id);
    }

    @Override
    public void a(f keyboard, Drawable icon, Drawable previewIcon, String label, String hintLabel, String letter, String shiftedLetter, String shiftedNormalLetter, String shiftedShiftedLetter, String moreKeys, String moreSymbolKeys) {
        super.a(keyboard, icon, previewIcon, label, hintLabel, letter, shiftedLetter, shiftedNormalLetter, shiftedShiftedLetter, moreKeys, moreSymbolKeys);
        // Re-applied after super.a so these two fields end up holding the padding, whatever the
        // superclass set.
        z_2 = iconPadding;
        A = iconPadding;
    }

    @Override
    public boolean r() {
        return true;
    }

    @Override
    public boolean s() {
        return false;
    }

    @Override
    public Drawable a(Drawable a, Drawable b, Drawable c, Drawable d) {
        return null;
    }
}
