/*
 * Forwards subtypes to SeparatorRule and overrides getSeparator to return "." every time.
 */
package com.baidu.alredor.keyboard.combiner;

public final class EmptyDotPunctuationRule extends SeparatorRule {
    public EmptyDotPunctuationRule(String[] subtypes) {
        super(subtypes);
    }

    @Override
    protected String getSeparator(String[] subtypes) {
        return ".";
    }
}
