package com.baidu.simeji.keyboard.layout.row;

import android.content.res.TypedArray;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.internal.KeyAttributes;
import com.android.inputmethod.keyboard.internal.KeyboardBuilderParams;
import com.android.inputmethod.keyboard.internal.RowParams;

/**
 * Creates the keys of rows that a layout tracker loads, in place of plain keys.
 */
public interface RowListener {
    Key2 createKey(String keySpec, TypedArray keyAttr, KeyAttributes attributes,
            KeyboardBuilderParams params, RowParams row);
}
