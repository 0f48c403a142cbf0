package com.baidu.simeji.dictionary.facilitator;

import com.android.inputmethod.latin.h;
import com.android.inputmethod.latin.q;
import com.android.inputmethod.latin.u;
import com.android.inputmethod.latin.utils.p;
import com.baidu.simeji.dictionary.engine.KeyStroke;

import java.util.Locale;

/**
 * Base facilitator. Every operation except the five-argument loadLocale and getSuggestions has a
 * default: a no-op, null, false, "" or 3.
 */
public abstract class AbstractDictionaryFacilitator {

    public interface LoadCallback {
        void onLoaded();
    }

    /**
     * Shorthand for a non-download load; isDownload is always false.
     */
    public final void loadLocale(Locale newLocale, boolean reload, LoadCallback callback,
            boolean has_space) {
        loadLocale(newLocale, reload, callback, has_space, false);
    }

    public abstract void loadLocale(Locale newLocale, boolean reload, LoadCallback callback,
            boolean has_space, boolean isDownload);

    public Locale getLocale() {
        return null;
    }

    public abstract p getSuggestions(h inputController,
            q results,
            int totalWords);

    public void fetchCandidates(final String input, final u.b_2
            callback) {

    }

    public String getStrokeString(KeyStroke[] strokes, String mode) {
        return null;
    }

    public void commitSuggestion(final String selectedWord, String selectWordPinyin, q
            results,
            String[] after,
            String[] texts,
            boolean enableSpaceAfterPicking,
            boolean isCommit,
            boolean pickEvent) {

    }

    public void undoSelect(String[] before, String[] texts, String[] after) {

    }

    public void selectWords(String[] before, String[] texts, String[] after, boolean pickEvent) {

    }

    public void unloadDictionary() {

    }

    public boolean hasDictionaryForLocale() {
        return false;
    }

    public void notifyEnter() {

    }

    /**
     * Fallback limit, also used by subclasses when no dictionary is loaded.
     */
    public int getMaxSuggestionCount() {
        return 3;
    }

    public int[] getDictionaryIds() {
        return null;
    }

    public void applyPendingConfig() {

    }

    public String getDictionaryVersion() {
        return "";
    }
}
