/*
 * Holds process-wide sub-candidate state: a string-keyed map of boolean values, the current FAQ
 * tips view and whether tips were shown. A static initializer creates the single instance. The
 * class also builds the font FAQ tips bar as a FaqTipsView subclass bound to this store.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

final public class SubCandidateStore {

    /**
     * Written only through put in this class; null values are stored as given.
     */
    private Map<String, Boolean> values = new HashMap<>();

    public FaqTipsView tipsView;
    public boolean tipsShown;

    private SubCandidateStore() {
    }

    public final void put(String key, Boolean value) {
        values.put(key, value);
    }

    /**
     * The FAQ tips header of the font list.
     */
    public final FaqTipsView createTipsView(Context context) {
        return new FontTipsView(this, context);
    }

    public static final class SingletonHolder {

        private static SubCandidateStore instance;

        static {
            // The instance is created when SingletonHolder is first initialized, so getInstance
            // never returns null.
            SingletonHolder.instance = new SubCandidateStore();
        }

        public static SubCandidateStore getInstance() {
            return instance;

        }
    }

    static final class FontTipsView extends FaqTipsView {
        final SubCandidateStore store;
        // getItem() runs inside the super constructor, so the item must be a compile-time constant
        final int item = 4;

        FontTipsView(SubCandidateStore store, Context context) {
            // The super constructor calls getItem() before store is assigned here.
            super(context);
            this.store = store;
        }

        public final int getItem() {
            return item;
        }
    }
}
