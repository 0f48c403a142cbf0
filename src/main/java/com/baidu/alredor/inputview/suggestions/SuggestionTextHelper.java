package com.baidu.alredor.inputview.suggestions;

import com.android.inputmethod.latin.Dictionary;

/**
 * 用于从{@link Dictionary}中获取要显示的Text
 */

final public class SuggestionTextHelper {

    /**
     * 获取显示的文本
     *
     * @param suggestions     候选数据
     * @param isAutoCommitted 是否自动提交
     * @return 要显示的文本
     */
    public static String getDisplayText(Dictionary suggestions, boolean isAutoCommitted) {
        // Null when typedOnly is set; with selectFirst set the second entry wins when there are
        // several, otherwise the first entry is used only when auto-committed.
        String displayText = null;
        if (!suggestions.typedOnly) {
            if (suggestions.selectFirst) {
                if (suggestions.size() > 1) {
                    displayText = suggestions.getWord(1).word;
                } else {
                    displayText = suggestions.getWord(0).word;
                }
            } else if (isAutoCommitted) {
                displayText = suggestions.getWord(0).word;
            }
        }
        return displayText;
    }
}
