/*
 * Holds the settings for one dictionary, made through the nested builder: a caller fills the
 * builder's public fields, then build() hands the builder to the private constructor, which copies
 * ten of its values into this object. The copy happens once, so changing the builder afterwards
 * leaves an already built config unchanged. Seven copied fields are final; the rest, and three
 * fields the constructor never sets, stay public and writable.
 */
package com.baidu.alredor.dictionary;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.SuggestionHelper;
import com.android.inputmethod.latin.SuggestionResult2;
import com.android.inputmethod.latin.settings.CurrentSettings;

public final class DictionaryConfig {

    public final SuggestionHelper.ResultCallback        descriptor;
    public final int                                   minWordLength;
    public final int                                   maxWordLength;
    public final SuggestionResult2                     dictionaryHolder;
    public final CurrentSettings                       cache;
    public final boolean                               isPreloaded;
    public final InputController                       composer;

    /**
     * Not taken from the builder, so these start as false, false and null and change only if code
     * holding the built config sets them.
     */
    public boolean                                     isStrict;
    public boolean                                     isDefault;
    public Dictionary                                  listener;
    public int                                         priority;
    public boolean                                     isUpdatable;
    private String                                     path;

    public static final class DictionaryConfigBuilder {

        public SuggestionHelper.ResultCallback        descriptor;
        public int                                   minWordLength;
        public int                                   maxWordLength;
        public SuggestionResult2                     dictionaryHolder;
        public CurrentSettings                       cache;
        public boolean                               isPreloaded;
        public InputController                       composer;

        public int                                   priority;
        public boolean                               isUpdatable;
        String                                       path;

        public final DictionaryConfig build() {
            return new DictionaryConfig(this);
        }
    }

    /**
     * Private, so build() is the only way to create a config; values are copied as given, with no
     * check that minWordLength is at most maxWordLength.
     */
    private DictionaryConfig(DictionaryConfigBuilder builder) {
        descriptor = builder.descriptor;
        minWordLength = builder.minWordLength;
        maxWordLength = builder.maxWordLength;
        dictionaryHolder = builder.dictionaryHolder;
        cache = builder.cache;
        isPreloaded = builder.isPreloaded;
        composer = builder.composer;
        isUpdatable = builder.isUpdatable;
        path = builder.path;
        priority = builder.priority;
    }
}
