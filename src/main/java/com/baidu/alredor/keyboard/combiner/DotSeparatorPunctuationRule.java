/*
 * Subtypes go straight to the SeparatorRule constructor, and getSeparator answers "." regardless
 * of their content.
 */
package com.baidu.alredor.keyboard.combiner;

public final class DotSeparatorPunctuationRule extends SeparatorRule {
    public DotSeparatorPunctuationRule(String[] subtypes) {
        super(subtypes);
    }

    @Override
    protected String getSeparator(String[] subtypes) {
        return ".";
    }
}
