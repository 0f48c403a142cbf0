package com.android.inputmethod.latin;

/**
 * Owner of the language state: LanguageChecker records whether any language check was cached,
 * and the completion helpers read the suggestion tree from here.
 */
public final class SettingsHost {
    public boolean anyLanguageCached;
    public BaseSettings suggestionTree;

    public final BaseSettings getSuggestionTree() {
        return suggestionTree;
    }
}
