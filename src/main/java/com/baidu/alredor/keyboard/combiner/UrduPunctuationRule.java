/*
 * Overrides getSeparator for SeparatorRule: U+06D4 when subtypes[0] equals "ur-abc", else ".";
 * subtypes needs at least one element.
 */
package com.baidu.alredor.keyboard.combiner;

import android.text.TextUtils;

public final class UrduPunctuationRule extends SeparatorRule {
    public UrduPunctuationRule(String[] subtypes) {
        super(subtypes);
    }

    @Override
    protected String getSeparator(String[] subtypes) {
        if (TextUtils.equals(subtypes[0], "ur-abc")) {
            return "\u06d4";
        }
        return ".";
    }
}
