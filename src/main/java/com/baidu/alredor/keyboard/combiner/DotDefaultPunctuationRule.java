/*
 * getSeparator ignores the subtypes it receives and returns "."; the constructor only forwards
 * subtypes to SeparatorRule.
 */
package com.baidu.alredor.keyboard.combiner;

/*
* Default Punctuation: . For all language.
 */
public final class DotDefaultPunctuationRule extends SeparatorRule {
    public DotDefaultPunctuationRule(String[] subtypes) {
        super(subtypes);
    }

    @Override
    protected String getSeparator(String[] subtypes) {
        return ".";
    }
}
