/*
 * Lets an object report the integer key code it stands for.
 */
package com.android.inputmethod.keyboard;

public interface KeyCodeProvider {
    int getKeyCode();
}
