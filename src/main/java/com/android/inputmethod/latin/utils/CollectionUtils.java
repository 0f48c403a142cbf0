/*
 * Both checks return true for a null collection and for one with no elements; isEmpty just
 * delegates to isNullOrEmpty.
 */
package com.android.inputmethod.latin.utils;

import java.util.Collection;

/**
 * Null-safe checks on collections.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isNullOrEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Collection<?> c) {
        return isNullOrEmpty(c);
    }
}
