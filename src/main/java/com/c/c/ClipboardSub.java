/*
 * Clipboard hook contract; EMPTY does nothing on reset and reports itself disabled.
 */
package com.c.c;

public interface ClipboardSub {
    ClipboardSub EMPTY = new ClipboardSub() {
        @Override
        public void reset() {

        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    };

    void reset();

    boolean isEnabled();
}
