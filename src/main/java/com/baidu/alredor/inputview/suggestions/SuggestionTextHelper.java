package com.baidu.alredor.inputview.suggestions;

import com.android.inputmethod.latin.v;

/**
 * 用于从{@link v}中获取要显示的Text
 */

final public class SuggestionTextHelper {

    /**
     * 获取显示的文本
     *
     * @param suggestions     候选数据
     * @param isAutoCommitted 是否自动提交
     * @return 要显示的文本
     */
    public static String getDisplayText(v suggestions, boolean isAutoCommitted) {
        // Null unless m is set; with d set the second entry wins when there are several, otherwise
        // b is used only when auto-committed.
        String displayText = null;
        if (suggestions.m) {
            if (suggestions.d) {
                if (suggestions.b() > 1) {
                    displayText = suggestions.a(1);
                } else {
                    displayText = suggestions.a(0);
                }
            } else if (isAutoCommitted) {
                displayText = suggestions.b;
            }
        }
        return displayText;
    }
}
