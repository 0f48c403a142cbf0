package com.android.inputmethod.keyboard.internal;

/**
 * Which keyboard padding or gap attribute KeyboardLayoutParser looks up.
 */
final class PaddingType {
    static final int LEFT = 0;
    static final int TOP = 1;
    static final int RIGHT = 2;
    static final int BOTTOM = 3;
    static final int HORIZONTAL_GAP = 4;
    static final int VERTICAL_GAP = 5;

    private PaddingType() {
    }
}
