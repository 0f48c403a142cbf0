/*
 * Base class for a dictionary back end. Subclasses must supply two methods: one loads a locale and
 * reports back through LoadCallback, and one builds suggestion sets. Apart from the final
 * loadLocale, every other method has a body that does nothing or returns a default (null, false, 3
 * or an empty string), so a subclass overrides only what it supports.
 */
package com.baidu.simeji.dictionary.facilitator;

import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.SuggestionHelper;
import com.android.inputmethod.latin.SuggestionResult2;
import com.android.inputmethod.latin.utils.BoundedSuggestionSet;
import com.baidu.simeji.dictionary.engine.KeyStroke;

import java.util.Locale;

public abstract class AbstractDictionaryFacilitator {

    /**
     * A subclass invokes this once a requested locale load has been handled;
     * AlredorDictionaryFacilitator calls it on its handler thread.
     */
    public interface LoadCallback {
        void onLoaded();
    }

    /**
     * Final, so callers without a download flag always reach the five-argument overload with
     * isDownload set to false.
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

    public abstract BoundedSuggestionSet getSuggestions(InputController inputController,
            SuggestionResult2 results,
            int totalWords);

    public void fetchCandidates(final String input, final SuggestionHelper.CandidatesCallback
            callback) {

    }

    public String getStrokeString(KeyStroke[] strokes, String mode) {
        return null;
    }

    public void commitSuggestion(final String selectedWord, String selectWordPinyin, SuggestionResult2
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

    public void reset() {

    }

    public boolean hasDictionaryForLocale() {
        return false;
    }

    public void notifyEnter() {

    }

    /**
     * Default limit used when a subclass has nothing better; AlredorDictionaryFacilitator falls
     * back to it while no dictionary is loaded.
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
