/*
 * Returns the last word of a text, cut at the last space or newline, after dropping any trailing
 * characters that are not letters.
 */
package com.android.inputmethod.latin;

public final class LastWordUtils {

    public static String extractLastWord(CharSequence text) {
        // 去掉末尾的非字母字符
        int temp = text.length() - 1;
        while (temp >= 0 && !Character.isLetter(text.charAt(temp))) {
            text = text.subSequence(0, temp);
            temp--;
        }

        int length = text.length();

        // With no space or newline found, the whole trimmed text is the word. E.g. "hi there!!"
        // becomes "hi there", then "there".
        for(int i = length - 1; i >= 0; --i) {
            char ch = text.charAt(i);
            if (' ' == ch || '\n' == ch) {
                text = text.subSequence(i + 1, length);
                break;
            }
        }

        return text.toString();
    }
}
