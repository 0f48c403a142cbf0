package com.android.inputmethod.latin.utils;

import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Reads sizes that XML keyboards give either as a dimension or as a fraction of a base.
 */
public final class TypedValueUtils {
    public static final float UNDEFINED_RATIO = -1.0f;
    public static final int UNDEFINED_DIMENSION = -1;

    private TypedValueUtils() {
    }

    public static boolean isFraction(TypedValue value) {
        return value.type == TypedValue.TYPE_FRACTION;
    }

    public static boolean isDimension(TypedValue value) {
        return value.type == TypedValue.TYPE_DIMENSION;
    }

    public static boolean isIntType(TypedValue value) {
        return value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT;
    }

    public static boolean isStringType(TypedValue value) {
        return value.type == TypedValue.TYPE_STRING;
    }

    public static boolean isValidFraction(float fraction) {
        return fraction >= 0.0f;
    }

    public static boolean isValidDimensionPixelSize(int size) {
        return size > 0;
    }

    /**
     * The fraction value itself (base 1), or UNDEFINED_RATIO when the attribute is not a fraction.
     */
    public static float getFraction(TypedArray a, int index) {
        return getFraction(a, index, UNDEFINED_RATIO);
    }

    public static float getFraction(TypedArray a, int index, float defValue) {
        final TypedValue value = a.peekValue(index);
        if (value == null || !isFraction(value)) {
            return defValue;
        }
        return a.getFraction(index, 1, 1, defValue);
    }

    /**
     * The size in pixels, or UNDEFINED_DIMENSION when the attribute is not a dimension.
     */
    public static int getDimensionPixelSize(TypedArray a, int index) {
        final TypedValue value = a.peekValue(index);
        if (value == null || !isDimension(value)) {
            return UNDEFINED_DIMENSION;
        }
        return a.getDimensionPixelSize(index, UNDEFINED_DIMENSION);
    }

    /**
     * A dimension is taken as is, a fraction of base is computed, anything else gives defValue.
     */
    public static float getFloatOrFraction(TypedArray a, int index, int base, float defValue) {
        final TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        }
        if (isFraction(value)) {
            return a.getFraction(index, base, base, defValue);
        } else if (isDimension(value)) {
            return a.getDimension(index, defValue);
        }
        return defValue;
    }
}
