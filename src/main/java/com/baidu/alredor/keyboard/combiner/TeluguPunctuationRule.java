/*
 * Overrides getSeparator for SeparatorRule: U+0964 when subtypes[0] equals "te-abc", else ".";
 * subtypes needs at least one element.
 */
package com.baidu.alredor.keyboard.combiner;

import android.text.TextUtils;

public final class TeluguPunctuationRule extends SeparatorRule {
    public TeluguPunctuationRule(String[] subtypes) {
        super(subtypes);
    }

    @Override
    protected String getSeparator(String[] subtypes) {
        if (TextUtils.equals(subtypes[0], "te-abc")) {
            return "\u0964";
        }
        return ".";
    }
}
