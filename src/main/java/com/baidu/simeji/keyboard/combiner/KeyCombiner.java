package com.baidu.simeji.keyboard.combiner;

import com.baidu.simeji.inputview.KeyboardActionListener;

/**
 * Follows the keys typed on the keyboard (the input view tells listener each released key code).
 */
public class KeyCombiner {
    public final KeyboardActionListener listener;

    protected KeyCombiner(KeyboardActionListener listener) {
        this.listener = listener;
    }
}
