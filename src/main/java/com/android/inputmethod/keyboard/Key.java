/*
 * Holds one key's code, label and hit rectangle, which are read back through getters and printed
 * by toString.
 */
package com.android.inputmethod.keyboard;

import android.graphics.Rect;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class Key {
    private final int mCode;

    private final Rect mHitBox = new Rect();

    private final String mLabel;

    /**
     * Copies r's bounds into this key's own Rect, so later changes to r don't move the key;
     * getHitBox still returns that internal Rect.
     */
    public Key(int code, Rect r, String label) {
        this.mCode = code;
        this.mHitBox.set(r);
        this.mLabel = label;
    }

    public int getCode() {
        return this.mCode;
    }

    public Rect getHitBox() {
        return this.mHitBox;
    }

    public String getLabel() {
        return this.mLabel;
    }

    @Override
    public String toString() {
        return "Key{mCode=" + this.mCode + ", mHitBox=" + this.mHitBox + ", mLabel='" + this.mLabel + '\'' + '}';
    }
}
