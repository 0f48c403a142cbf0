package com.android.inputmethod.latin.utils;

/**
 * Holds a value that a background task delivers later.
 */
public final class ValueHolder<T> {
    private volatile T value;

    public void set(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
