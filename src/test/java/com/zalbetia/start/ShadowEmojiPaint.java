package com.zalbetia.start;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * The host has no fonts (Robolectric's Paint draws nothing), so it reports no glyph for any text;
 * a device's emoji font has the glyphs of the emoji the keyboard lists.
 */
@Implements(Paint.class)
public class ShadowEmojiPaint extends ShadowPaint {

    @Implementation
    protected boolean hasGlyph(String string) {
        return string != null && string.length() > 0;
    }
}
