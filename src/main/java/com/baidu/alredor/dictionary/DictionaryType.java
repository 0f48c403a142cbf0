/*
 * Gives each dictionary kind a name: four shared constants are instances of a private nested
 * subclass, while the public constructor lets other subclasses exist. reset() does nothing here,
 * so only an overriding subclass changes any state.
 */
package com.baidu.alredor.dictionary;

public abstract class DictionaryType {
    public static final DictionaryType USER_TYPED            = new DictionaryTypeValue("user_typed");
    public static final DictionaryType APPLICATION_DEFINED   = new DictionaryTypeValue("application_defined");
    public static final DictionaryType HARDCODED             = new DictionaryTypeValue("hardcoded");
    public static final DictionaryType RESUMED               = new DictionaryTypeValue("resumed");

    public final String                typeName;

    public DictionaryType(String typeName) {
        this.typeName = typeName;
    }

    public void reset() {
    }

    static final class DictionaryTypeValue extends DictionaryType {
        private DictionaryTypeValue(String typeName) {
            super(typeName);
        }
    }
}
