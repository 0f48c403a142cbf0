package com.baidu.alredor.dictionary;

import com.android.inputmethod.latin.q;
import com.android.inputmethod.latin.u;
import com.android.inputmethod.latin.v;

/**
 * Built only through DictionaryConfigBuilder, since the constructor is private.
 */
public final class DictionaryConfig {

    public final u.a_2                                 descriptor;
    public final int                                   minWordLength;
    public final int                                   maxWordLength;
    public final q                                     dictionaryHolder;
    public final com.android.inputmethod.latin.b.c_2   cache;
    public final boolean                               isPreloaded;
    public final com.android.inputmethod.latin.h       dictionaryHeader;

    public boolean                                     isStrict;
    public boolean                                     isDefault;
    public v                                           listener;
    public int                                         priority;
    public boolean                                     isUpdatable;
    private String                                     path;

    public static final class DictionaryConfigBuilder {

        public u.a_2                                 descriptor;
        public int                                   minWordLength;
        public int                                   maxWordLength;
        public q                                     dictionaryHolder;
        public com.android.inputmethod.latin.b.c_2   cache;
        public boolean                               isPreloaded;
        public com.android.inputmethod.latin.h       dictionaryHeader;

        public int                                   priority;
        public boolean                               isUpdatable;
        String                                       path;

        /**
         * Each call makes a new config from the builder's current fields, so one builder can
         * produce several configs.
         */
        public final DictionaryConfig build() {
            return new DictionaryConfig(this);
        }
    }

    /**
     * Builder values are copied once, so later builder changes do not reach this config. isStrict,
     * isDefault and listener are not copied and start as false, false and null. Unset builder ints
     * arrive as 0.
     */
    private DictionaryConfig(DictionaryConfigBuilder builder) {
        descriptor = builder.descriptor;
        minWordLength = builder.minWordLength;
        maxWordLength = builder.maxWordLength;
        dictionaryHolder = builder.dictionaryHolder;
        cache = builder.cache;
        isPreloaded = builder.isPreloaded;
        dictionaryHeader = builder.dictionaryHeader;
        isUpdatable = builder.isUpdatable;
        path = builder.path;
        priority = builder.priority;
    }
}
