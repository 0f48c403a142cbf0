/*
 * Resolves a key's attribute values through a chain of KeyAttributes: the key's own instance, then
 * its style and that style's ancestors, up to an instance with no parent. Each read method takes
 * the value from the element's TypedArray when it has one. Otherwise it walks the chain, using
 * styleValue for Keyboard_Key indexes and plainValue for the negative plain indexes. Style
 * instances fill both maps through readStyleValues, while a key's own instance fills only
 * plainValues through readPlainValues.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.util.SparseArray;

import org.xmlpull.v1.XmlPullParser;

/**
 * The attributes of one key: the key element's own values first, then those of its key style and
 * the style's parents.
 * <p>
 * Besides the Keyboard_Key attributes, a key or a key style may carry plain (unprefixed)
 * attributes: moreKeys, hintLabel and backgroundType. They are read here under the negative ATTR_
 * indexes.
 */
public class KeyAttributes extends AttributeReader {
    /**
     * Each value is -(i + 1), where i is the position of the name in PLAIN_ATTRIBUTES, so the two
     * must keep the same order.
     */
    public static final int ATTR_MORE_KEYS = -1;
    public static final int ATTR_HINT_LABEL = -2;
    public static final int ATTR_BACKGROUND_TYPE = -3;

    private static final String[] PLAIN_ATTRIBUTES = {"moreKeys", "hintLabel", "backgroundType"};
    /**
     * A backgroundType given by name reads as its position in this list; for example "functional"
     * is 2 and "stickyOn" is 4.
     */
    private static final String[] BACKGROUND_TYPES = {
            "empty", "normal", "functional", "stickyOff", "stickyOn", "action", "spacebar", "icon"
    };

    private final KeyAttributes parent;
    /**
     * Keyed by Keyboard_Key index, and holds only String or Integer values.
     */
    private final SparseArray<Object> styleValues = new SparseArray<>();
    private final SparseArray<String> plainValues = new SparseArray<>();

    KeyAttributes(TextResolver textResolver, KeyAttributes parent) {
        super(textResolver);
        this.parent = parent;
    }

    /**
     * Keeps the Keyboard_Key values of a style declaration and its plain attributes.
     */
    void readStyleValues(TypedArray keyAttrs, XmlPullParser parser) {
        final int count = keyAttrs.getIndexCount();
        // Only string, integer-family (decimal, hex, boolean, color) and dimension values are
        // stored, so a float or fraction in a style reads as if the style did not set it.
        // Dimensions are converted to pixels here, when the style is defined.
        for (int i = 0; i < count; i++) {
            final int index = keyAttrs.getIndex(i);
            final android.util.TypedValue value = keyAttrs.peekValue(index);
            if (value == null) {
                continue;
            }
            if (value.type == android.util.TypedValue.TYPE_STRING) {
                styleValues.put(index, keyAttrs.getString(index));
            } else if (value.type >= android.util.TypedValue.TYPE_FIRST_INT
                    && value.type <= android.util.TypedValue.TYPE_LAST_INT) {
                styleValues.put(index, keyAttrs.getInt(index, 0));
            } else if (value.type == android.util.TypedValue.TYPE_DIMENSION) {
                styleValues.put(index, keyAttrs.getDimensionPixelSize(index, 0));
            }
        }
        readPlainValues(parser);
    }

    void readPlainValues(XmlPullParser parser) {
        for (int i = 0; i < PLAIN_ATTRIBUTES.length; i++) {
            final String value = parser.getAttributeValue(null, PLAIN_ATTRIBUTES[i]);
            if (value != null) {
                // moreKeys is stored at -1, hintLabel at -2 and backgroundType at -3.
                plainValues.put(-(i + 1), value);
            }
        }
    }

    private String plainValue(int attr) {
        final String value = plainValues.get(attr);
        if (value != null) {
            return value;
        }
        // Recurses up the chain, and the first instance that holds the attribute wins, so a key's
        // own plain value hides its style's.
        return parent != null ? parent.plainValue(attr) : null;
    }

    private Object styleValue(int attr) {
        final Object value = styleValues.get(attr);
        if (value != null) {
            return value;
        }
        return parent != null ? parent.styleValue(attr) : null;
    }

    @Override
    public int readDimension(TypedArray typedArray, int attr) {
        if (attr < 0) {
            // Plain attributes carry no dimensions, so a negative index reads 0.
            return 0;
        }
        if (typedArray.hasValue(attr)) {
            return typedArray.getDimensionPixelSize(attr, 0);
        }
        final Object value = styleValue(attr);
        // Integer and dimension values are both stored as Integer, so either kind in a style
        // satisfies this read; a stored string gives 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    @Override
    public String readText(TypedArray typedArray, int attr) {
        if (attr < 0) {
            return plainValue(attr);
        }
        if (typedArray.hasValue(attr)) {
            return readString(typedArray, attr);
        }
        final Object value = styleValue(attr);
        // A style value stored as Integer reads as null here.
        return value instanceof String ? (String) value : null;
    }

    @Override
    public String[] readStringArray(TypedArray typedArray, int attr) {
        if (attr < 0) {
            // The plain moreKeys text is split on unescaped commas; when no instance sets it, the
            // result is null.
            return KeyData.splitSpecs(plainValue(attr));
        }
        if (typedArray.hasValue(attr)) {
            return readStringList(typedArray, attr);
        }
        final Object value = styleValue(attr);
        return value instanceof String ? KeyData.splitSpecs((String) value) : null;
    }

    @Override
    public int readInt(TypedArray typedArray, int attr, int defaultValue) {
        if (attr < 0) {
            return parsePlainInt(attr, plainValue(attr), defaultValue);
        }
        if (typedArray.hasValue(attr)) {
            return typedArray.getInt(attr, defaultValue);
        }
        final Object value = styleValue(attr);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    private static int parsePlainInt(int attr, String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (attr == ATTR_BACKGROUND_TYPE) {
            for (int i = 0; i < BACKGROUND_TYPES.length; i++) {
                if (BACKGROUND_TYPES[i].equals(value)) {
                    return i;
                }
            }
        }
        try {
            // Integer.decode also accepts hex and octal forms: "0x10" and "#10" both give 16, and
            // "010" gives 8. Any value that does not parse falls back to the default.
            return Integer.decode(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
