package com.baidu.alredor.keyboard.combiner;

/**
 * The sentence separator (the period key's output) of a group of subtypes.
 */
public abstract class SeparatorRule {
    public final String separator;

    protected SeparatorRule(String[] subtypes) {
        this.separator = getSeparator(subtypes);
    }

    protected abstract String getSeparator(String[] subtypes);
}
