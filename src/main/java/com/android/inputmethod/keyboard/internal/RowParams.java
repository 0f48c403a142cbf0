package com.android.inputmethod.keyboard.internal;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.util.Xml;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.latin.utils.TypedValueUtils;
import com.baidu.facemoji.keyboard.data.R;
import com.baidu.simeji.keyboard.layout.row.RowListener;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;

/**
 * One Row of an XML keyboard while it is parsed: its height and y, the x where the next key goes
 * (currentX), and the key defaults (width, label flags, background type) that include
 * elements may override for the keys they bring.
 * <p>
 * The plain attributes isEmoji and isSpecial mark the row that holds the emoji key and a row that
 * does not count as a layout row (it gets no row index).
 */
public final class RowParams {
    private final KeyboardBuilderParams params;
    public final int rowHeight;
    public int rowIndex = -1;
    public boolean isEmoji;
    private final boolean isSpecial;
    public RowListener rowListener;

    /** x of the next key. */
    public float currentX;
    private final int currentY;
    /** How far the hit boxes of this row reach above and below the row (negative: less). */
    private final int hitBoxTopOffset;
    private final int hitBoxBottomOffset;

    private final ArrayDeque<RowDefaults> defaults = new ArrayDeque<>();
    public int defaultBackgroundType;
    public int defaultLabelFlags;

    private static final class RowDefaults {
        final float keyWidth;
        final int labelFlags;
        final int backgroundType;

        RowDefaults(float keyWidth, int labelFlags, int backgroundType) {
            this.keyWidth = keyWidth;
            this.labelFlags = labelFlags;
            this.backgroundType = backgroundType;
        }
    }

    public RowParams(Resources res, KeyboardBuilderParams params, XmlPullParser parser, int y,
            int hitBoxTopOffset, int hitBoxBottomOffset) {
        this.params = params;
        final TypedArray keyboardAttr = res.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.Keyboard);
        this.rowHeight = Math.round(TypedValueUtils.getFloatOrFraction(keyboardAttr,
                R.styleable.Keyboard_rowHeight, params.baseHeight, params.defaultRowHeight));
        keyboardAttr.recycle();
        final TypedArray keyAttr = res.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.Keyboard_Key);
        defaults.push(new RowDefaults(
                keyAttr.getFraction(R.styleable.Keyboard_Key_keyWidth, params.baseWidth,
                        params.baseWidth, params.defaultKeyWidth),
                keyAttr.getInt(R.styleable.Keyboard_Key_keyLabelFlags, 0),
                Key2.BACKGROUND_NORMAL));
        keyAttr.recycle();
        applyDefaults();
        this.isEmoji = "true".equals(parser.getAttributeValue(null, "isEmoji"));
        this.isSpecial = "true".equals(parser.getAttributeValue(null, "isSpecial"));
        this.currentY = y;
        this.hitBoxTopOffset = hitBoxTopOffset;
        this.hitBoxBottomOffset = hitBoxBottomOffset;
        this.currentX = 0;
    }

    private void applyDefaults() {
        final RowDefaults top = defaults.peek();
        defaultLabelFlags = top.labelFlags;
        defaultBackgroundType = top.backgroundType;
    }

    public boolean isSpecialRow() {
        return isSpecial;
    }

    /**
     * Adds space (an edge padding) before the next key.
     */
    public void advanceXPos(float space) {
        currentX += space;
    }

    /**
     * The x the included keys start at: the current one.
     */
    public float getIncludeStartX(TypedArray keyAttr) {
        return getKeyX(keyAttr);
    }

    /**
     * The key width and label flags an include element sets hold for the keys it brings.
     */
    public void applyKeyStyle(TypedArray keyAttr) {
        final RowDefaults top = defaults.peek();
        defaults.push(new RowDefaults(
                keyAttr.getFraction(R.styleable.Keyboard_Key_keyWidth, params.baseWidth,
                        params.baseWidth, top.keyWidth),
                keyAttr.getInt(R.styleable.Keyboard_Key_keyLabelFlags, 0) | top.labelFlags,
                top.backgroundType));
        applyDefaults();
    }

    public void restoreDefaults() {
        if (defaults.size() > 1) {
            defaults.pop();
            applyDefaults();
        }
    }

    public float getKeyX(TypedArray keyAttr) {
        return currentX;
    }

    /**
     * The keyWidth attribute as a fraction of the base width, else the row's default. A negative
     * width fills the row up to the right padding.
     */
    public float getKeyWidth(TypedArray keyAttr, float keyXPos) {
        if (keyAttr == null) {
            return defaults.peek().keyWidth;
        }
        final TypedValue value = keyAttr.peekValue(R.styleable.Keyboard_Key_keyWidth);
        if (value == null) {
            return defaults.peek().keyWidth;
        }
        final float width = keyAttr.getFraction(R.styleable.Keyboard_Key_keyWidth,
                params.baseWidth, params.baseWidth, defaults.peek().keyWidth);
        if (width < 0) {
            return params.occupiedWidth - params.rightPadding - keyXPos;
        }
        return width;
    }

    public void setXPos(float x) {
        currentX = x;
    }

    public int getKeyY() {
        return currentY;
    }

    public int getHitBoxTopOffset() {
        return hitBoxTopOffset;
    }

    public int getHitBoxBottomOffset() {
        return hitBoxBottomOffset;
    }
}
