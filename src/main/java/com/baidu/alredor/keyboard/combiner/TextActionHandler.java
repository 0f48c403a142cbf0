package com.baidu.alredor.keyboard.combiner;

/**
 * Changes a key of the keyboard while a script's input is composed (the apostrophe of pinyin, the
 * tone key of zhuyin).
 */
public abstract class TextActionHandler {

    /**
     * Shows text as the hint of the keyboard and redraws it; null clears the hint.
     */
    public abstract void commitText(String text);

    /**
     * Switches the key to what the current composition needs.
     */
    public abstract void updateKey();

    /**
     * Whether c is a tone mark of the script.
     */
    public boolean isToneMark(char c) {
        return false;
    }
}
