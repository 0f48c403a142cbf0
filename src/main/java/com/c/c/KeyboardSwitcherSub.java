/*
 * Keyboard state hook: layout changes go in, and the current mode and the shift, caps-lock, symbol
 * and emoji flags come out. EMPTY ignores layout changes, reports mode 0 and no active mode, and
 * answers false to every flag, so a missing switcher reads as an unshifted, non-symbol, non-emoji
 * keyboard.
 */
package com.c.c;

public interface KeyboardSwitcherSub {
    KeyboardSwitcherSub EMPTY = new KeyboardSwitcherSub() {
        @Override
        public void onLayoutChange(int newWidth, int newHeight) {

        }

        @Override
        public boolean isModeActive(int mode) {
            return false;
        }

        @Override
        public int getCurrentMode() {
            return 0;
        }

        @Override
        public boolean isShifted() {
            return false;
        }

        @Override
        public boolean isCapsLocked() {
            return false;
        }

        @Override
        public boolean isSymbols() {
            return false;
        }

        @Override
        public boolean isEmojiKeyboard() {
            return false;
        }
    };

    void onLayoutChange(int width, int height);

    boolean isModeActive(int modeId);

    int getCurrentMode();

    boolean isShifted();

    boolean isCapsLocked();

    boolean isSymbols();

    boolean isEmojiKeyboard();
}
