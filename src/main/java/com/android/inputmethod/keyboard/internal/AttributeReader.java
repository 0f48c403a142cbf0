/*
 * Base class for readers of keyboard XML attributes. The two helpers return null when the
 * attribute is absent; otherwise they pass its string through the shared TextResolver, and the
 * list helper then splits the resolved text with KeyData.splitSpecs. Subclasses supply the
 * dimension, text, array and int readers.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;

public abstract class AttributeReader {
    private final TextResolver attributeContext;

    protected AttributeReader(TextResolver attributeContext) {
        this.attributeContext = attributeContext;
    }

    protected final String readString(TypedArray typedArray, int attr) {
        if (typedArray.hasValue(attr)) {
            return attributeContext.resolveText(typedArray.getString(attr));
        }
        return null;
    }

    protected final String[] readStringList(TypedArray typedArray, int attr) {
        if (typedArray.hasValue(attr)) {
            return KeyData.splitSpecs(attributeContext.resolveText(typedArray.getString(attr)));
        }
        return null;
    }

    public abstract int readDimension(TypedArray typedArray, int attr);

    public abstract String readText(TypedArray typedArray, int attr);

    public abstract String[] readStringArray(TypedArray typedArray, int attr);

    public abstract int readInt(TypedArray typedArray, int attr, int defaultValue);
}
