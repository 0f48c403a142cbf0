package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of boolean flags by key, plus tips state. It is created only through
 * SingletonHolder.
 */
final public class SubCandidateStore {

    private Map<String, Boolean> values = new HashMap<>();

    public FaqTipsView tipsView;
    public boolean tipsShown;

    private SubCandidateStore() {
    }

    public final void put(String key, Boolean value) {
        // A later put for the same key replaces the earlier value.
        values.put(key, value);
    }

    /**
     * The FAQ tips header of the font list.
     */
    public final FaqTipsView createTipsView(Context context) {
        return new SubCandidateStore$1(this, context);
    }

    public static final class SingletonHolder {

        /**
         * Created in the holder's static initializer; the JVM runs class initialization once, even
         * when several threads reach it.
         */
        private static SubCandidateStore instance;

        static {
            SingletonHolder.instance = new SubCandidateStore();
        }

        public static SubCandidateStore getInstance() {
            return instance;

        }
    }
}
