/*
 * A SeparatorRule whose getSeparator returns "." for any subtypes array passed in.
 */
package com.baidu.alredor.keyboard.combiner;

public final class DotOnlyPunctuationRule extends SeparatorRule {
    public DotOnlyPunctuationRule(String[] subtypes) {
        super(subtypes);
    }

    @Override
    protected String getSeparator(String[] subtypes) {
        return ".";
    }
}
