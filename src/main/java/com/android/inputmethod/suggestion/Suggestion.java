package com.android.inputmethod.suggestion;

import com.android.inputmethod.keyboard.Key2;

/**
 * One input event of the keyboard: a key with its code point (or -1 for the function keys, whose
 * negative code is in code), the touch position, and whether it repeats; or a text that a key or
 * a panel commits as a whole.
 */
public final class Suggestion {
    public static final int NOT_A_CODE_POINT = -1;
    public static final int NOT_A_COORDINATE = -1;

    public final int codePoint;
    public final int code;
    public final int x;
    public final int y;
    public final boolean isKeyRepeat;
    private final CharSequence text;

    private Suggestion(int codePoint, int code, int x, int y, boolean isKeyRepeat, CharSequence text) {
        this.codePoint = codePoint;
        this.code = code;
        this.x = x;
        this.y = y;
        this.isKeyRepeat = isKeyRepeat;
        this.text = text;
    }

    /**
     * A key press: codePoint is what it types, or NOT_A_CODE_POINT for a function key whose code
     * (delete, shift ...) is given instead.
     */
    public static Suggestion fromCode(int codePoint, int code, int x, int y, boolean isKeyRepeat) {
        return new Suggestion(codePoint, code, x, y, isKeyRepeat, null);
    }

    /**
     * A text committed at once.
     */
    public static Suggestion fromText(CharSequence text) {
        return new Suggestion(NOT_A_CODE_POINT, Key2.CODE_OUTPUT_TEXT, NOT_A_COORDINATE,
                NOT_A_COORDINATE, false, text);
    }

    /**
     * What the event types: its text, or its code point as text; empty for a function key.
     */
    public CharSequence getText() {
        if (text != null) {
            return text;
        }
        if (codePoint == NOT_A_CODE_POINT) {
            return "";
        }
        return new String(Character.toChars(codePoint));
    }

    /**
     * A typed character that ends a word: space, line break and punctuation; not letters, digits
     * or the apostrophe.
     */
    public boolean isSeparator() {
        return codePoint > 0 && !Character.isLetterOrDigit(codePoint) && codePoint != '\''
                && Character.getType(codePoint) != Character.NON_SPACING_MARK
                && Character.getType(codePoint) != Character.COMBINING_SPACING_MARK;
    }

    @Override
    public String toString() {
        return text != null ? "Suggestion{text=" + text + "}"
                : "Suggestion{codePoint=" + codePoint + ", code=" + code + ", x=" + x + ", y=" + y
                + (isKeyRepeat ? ", repeat" : "") + "}";
    }
}
