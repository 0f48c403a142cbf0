/*
 * Declares the callbacks of an input session: its start and end, a raw key code, a pressed Key2
 * and a gesture on a Keyboard. The shared emptyListener implements all five as no-ops, so callers
 * can hold it instead of null.
 */
package com.baidu.simeji.inputview;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;

public interface KeyboardActionListener {

    KeyboardActionListener emptyListener = new KeyboardActionListener() {
        @Override
        public void onStartInput() {}

        @Override
        public void onKeyCode(int primaryCode) {}

        @Override
        public void onKeyEvent(Key2 key) {

        }

        @Override
        public void onGestureEvent(Keyboard keyboard) {

        }

        @Override
        public void onEndInput() {

        }
    };

    void onStartInput();

    void onKeyCode(int primaryCode);

    void onKeyEvent(Key2 key);

    void onGestureEvent(Keyboard keyboard);

    void onEndInput();
}
