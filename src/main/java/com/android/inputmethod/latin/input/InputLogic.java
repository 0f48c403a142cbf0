package com.android.inputmethod.latin.input;

import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.PointerBuffer;
import com.android.inputmethod.latin.SettingsHost;
import com.android.inputmethod.latin.SuggestionHelper;
import com.android.inputmethod.latin.SuggestionResult2;
import com.android.inputmethod.latin.SuggestionSource;
import com.android.inputmethod.latin.TextEditor;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.callback.ActionCallback;
import com.android.inputmethod.latin.input.language.LanguageChecker;
import com.android.inputmethod.latin.settings.CurrentSettings;
import com.android.inputmethod.latin.settings.SettingsHolder;
import com.android.inputmethod.latin.suggest.word.SuggestionFilter;
import com.android.inputmethod.suggestion.Suggestion;
import com.android.inputmethod.suggestion.SuggestionResultSet;
import com.baidu.simeji.dictionary.engine.KeyStroke;
import com.baidu.simeji.dictionary.facilitator.AbstractDictionaryFacilitator;
import com.baidu.simeji.dictionary.facilitator.AlredorDictionaryFacilitator;
import com.baidu.simeji.dictionary.manager.DictionaryManager;
import com.baidu.simeji.inputmethod.InputMediator;
import com.lantavel.core.ime.api.ImeHolder;
import com.c.c.SubRegistry;

import java.util.Locale;

/**
 * Turns the codes the keyboard sends into text on the editor: letters and other word characters
 * build the composing word, delete removes from it (or before the cursor), and space, enter and
 * punctuation commit it. The composing word is what the suggestion side reads through
 * getWordComposer.
 */
public final class InputLogic implements SuggestionListener {
    private static final int CODE_DELETE = -5;
    private static final int CODE_SHIFT = -1;
    private static final int RECAPITALIZE_NONE = -1;

    private final ImeHolder imeHolder;
    private final SettingsHolder settingsHolder;
    private final InputMediator mediator;
    private final DictionaryManager dictionaryManager;
    public final SuggestionSource mRichInputConnection;
    public final WordComposer mComposer;
    private final SettingsHost settingsHost = new SettingsHost();
    private final LanguageChecker languageChecker;

    private Dictionary mSuggestedWords = Dictionary.EMPTY;
    private SuggestedWord mSuggestedWord;
    private String mComposingProcessor;
    private boolean mEnabled = true;
    private boolean mAutoCorrectEnabled;
    private boolean mBatchInputActive;
    private boolean mSuggestionsShown;
    private SuggestionResultSet mLastResult;
    /** When the last character typed was a space, its uptime; else 0. */
    private long mLastSpaceTime;

    public InputLogic(ImeHolder imeHolder, SettingsHolder settingsHolder, InputMediator mediator, DictionaryManager dictionaryManager) {
        this.imeHolder = imeHolder;
        this.settingsHolder = settingsHolder;
        this.mediator = mediator;
        this.dictionaryManager = dictionaryManager;
        this.mRichInputConnection = new SuggestionSource(mediator.ime);
        this.mComposer = new WordComposer(this);
        this.languageChecker = new LanguageChecker(settingsHost);
    }

    /**
     * Takes the IME's current connection when none is bound yet (input started before the view).
     */
    private void ensureConnection() {
        if (!mRichInputConnection.isActive() && mediator.ime.getCurrentInputConnection() != null) {
            mRichInputConnection.bindConnection(mediator.ime.getCurrentInputConnection());
            mRichInputConnection.reloadCache();
        }
    }

    private EditorInfo getEditorInfo() {
        return imeHolder != null ? imeHolder.getEditorInfo() : null;
    }

    private static boolean composesWords(CurrentSettings settings) {
        return settings == null || settings.mInputAttributes == null
                || (!settings.mInputAttributes.mIsSpecialField && !settings.mInputAttributes.mSuggestionsRestricted);
    }

    private static boolean isWordCharacter(CurrentSettings settings, int codePoint) {
        if (settings != null && settings.mSpacingAndPunctuations != null) {
            return settings.isWordCharacter(codePoint);
        }
        return Character.isLetter(codePoint) || codePoint == '\'';
    }

    private SuggestionResultSet newResult() {
        SuggestionResultSet.InputState state;
        if (mComposer.length() > 0) {
            state = SuggestionResultSet.InputState.COMPOSING;
        } else if (TextUtils.isEmpty(mRichInputConnection.getTextBeforeCursor(1, 0))) {
            state = SuggestionResultSet.InputState.IDLE;
        } else {
            state = SuggestionResultSet.InputState.COMMITTED;
        }
        SuggestionResultSet resultSet = new SuggestionResultSet(state);
        mLastResult = resultSet;
        return resultSet;
    }

    /**
     * Commits the composing word as typed and empties the composer.
     */
    private void commitTyped() {
        if (mComposer.length() > 0) {
            String word = mComposer.getTypedWord();
            learnWord(settingsHolder != null ? settingsHolder.mCurrentSettings : null, word);
            mRichInputConnection.commitText(word, 1);
            mComposer.commit(word);
        } else if (mRichInputConnection.isComposing()) {
            mRichInputConnection.finishComposing();
        }
    }

    /**
     * Commits the composing word at a separator: the auto-correction in its place when the
     * suggestions for it offer one, else the word as typed.
     */
    private void commitAtSeparator(CurrentSettings settings) {
        String correction = getAutoCorrection();
        if (correction == null) {
            commitTyped();
            return;
        }
        learnWord(settings, correction);
        mRichInputConnection.commitText(correction, 1);
        mComposer.commit(correction);
    }

    /**
     * The word that auto-correction puts in place of the typed word: the suggestions made for
     * the typed word hold it first and, when they are to auto-correct (selectFirst, which the
     * user's auto-correction setting allows), the correction second. Null when there is none.
     */
    private String getAutoCorrection() {
        Dictionary words = mSuggestedWords;
        String typed = mComposer.getTypedWord();
        if (mComposer.length() == 0 || words == null || !words.selectFirst || words.size() < 2
                || !TextUtils.equals(words.getWord(0).word, typed)) {
            return null;
        }
        String correction = words.getWord(1).word;
        return TextUtils.isEmpty(correction) || TextUtils.equals(correction, typed) ? null : correction;
    }

    /**
     * Hands a word that takes the composing word's place (or is picked with nothing composed) to
     * the dictionary, before it is committed: selected after the words before it, learned, and
     * with them the history that predictions follow. Not in fields without suggestions.
     */
    private void learnWord(CurrentSettings settings, String word) {
        if (TextUtils.isEmpty(word) || settings == null || settings.mSpacingAndPunctuations == null
                || !composesWords(settings)) {
            return;
        }
        SuggestionResult2 before = mRichInputConnection.getSuggestions(settings.mSpacingAndPunctuations, 1, null, null, mComposer.length() > 0);
        String[] after = SpacingHelper.getWordsAfterCursor(settings, mRichInputConnection.getTextAfterCursor(30));
        dictionaryManager.getCurrentDictionary().commitSuggestion(word, "", before, after,
                new String[]{word, "", ""}, true, true, true);
    }

    @Override
    public final SuggestionResultSet getSuggestionResult(CurrentSettings settings, Suggestion suggestion, int flag) {
        ensureConnection();
        boolean changed = true;
        if (suggestion.codePoint == Suggestion.NOT_A_CODE_POINT) {
            switch (suggestion.code) {
                case CODE_DELETE:
                    handleDelete();
                    break;
                case Key2.CODE_OUTPUT_TEXT:
                    commitTyped();
                    mRichInputConnection.commitText(suggestion.getText(), 1);
                    break;
                case CODE_SHIFT:
                default:
                    // Shift and the other function keys change the keyboard, not the text.
                    changed = false;
                    break;
            }
        } else {
            handleCodePoint(settings, suggestion.codePoint);
        }
        SuggestionResultSet resultSet = newResult();
        resultSet.fromUserTyping = true;
        if (changed) {
            resultSet.setUpdateType(1);
            resultSet.updateSuggestions = mEnabled;
        }
        return resultSet;
    }

    private void handleCodePoint(CurrentSettings settings, int codePoint) {
        long lastSpaceTime = mLastSpaceTime;
        mLastSpaceTime = codePoint == ' ' ? SystemClock.uptimeMillis() : 0;
        if (codePoint == '\n') {
            commitAtSeparator(settings);
            EditorInfo editorInfo = getEditorInfo();
            int action = editorInfo != null ? editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION : EditorInfo.IME_ACTION_NONE;
            boolean noEnterAction = editorInfo == null || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
            if (!noEnterAction && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
                mRichInputConnection.performEditorAction(action);
            } else {
                mRichInputConnection.commitText("\n", 1);
            }
            return;
        }
        String text = new String(Character.toChars(codePoint));
        if (isWordCharacter(settings, codePoint) && composesWords(settings) && mEnabled) {
            if (mComposer.length() == 0) {
                mComposer.previousWord = lastWordBeforeCursor(settings);
            }
            mComposer.add(text);
            mRichInputConnection.setComposingText(mComposer.getTypedWord(), 1);
            return;
        }
        // A separator, punctuation or any character outside a word: the word is committed first.
        commitAtSeparator(settings);
        if (codePoint == ' ' && isDoubleSpacePeriod(settings, lastSpaceTime)) {
            mRichInputConnection.deleteSurroundingText(1, 0, true);
            text = ". ";
        }
        mRichInputConnection.commitText(text, 1);
    }

    /**
     * With the setting on, a space typed soon after a space that follows a word turns that space
     * into ". ".
     */
    private boolean isDoubleSpacePeriod(CurrentSettings settings, long lastSpaceTime) {
        if (settings == null || !settings.mUseDoubleSpacePeriod || lastSpaceTime == 0
                || SystemClock.uptimeMillis() - lastSpaceTime > settings.mDoubleSpacePeriodTimeout) {
            return false;
        }
        CharSequence before = mRichInputConnection.getTextBeforeCursor(2, 0);
        return before != null && before.length() == 2 && before.charAt(1) == ' '
                && Character.isLetterOrDigit(before.charAt(0));
    }

    private void handleDelete() {
        if (mComposer.length() > 0) {
            mComposer.deleteLast();
            if (mComposer.length() > 0) {
                mRichInputConnection.setComposingText(mComposer.getTypedWord(), 1);
            } else {
                mRichInputConnection.commitText("", 1);
            }
            return;
        }
        if (mRichInputConnection.hasSelection()) {
            mRichInputConnection.commitText("", 1);
            return;
        }
        CharSequence before = mRichInputConnection.getTextBeforeCursor(2, 0);
        if (TextUtils.isEmpty(before)) {
            // Nothing known before the cursor: the editor gets the key itself.
            mRichInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            mRichInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            return;
        }
        int length = Character.charCount(Character.codePointBefore(before, before.length()));
        mRichInputConnection.deleteSurroundingText(length, 0, true);
    }

    private String lastWordBeforeCursor(CurrentSettings settings) {
        if (settings == null || settings.mSpacingAndPunctuations == null) {
            return "";
        }
        CharSequence text = mRichInputConnection.getTextBeforeCursor(50, 0);
        // With a partial word before the cursor, that word is not the previous word.
        boolean endsInWord = !TextUtils.isEmpty(text)
                && isWordCharacter(settings, Character.codePointBefore(text, text.length()));
        CharSequence token = mRichInputConnection.getSuggestions(settings.mSpacingAndPunctuations, 1, text, null, endsInWord).tokens[0].text;
        return token == null ? "" : token.toString();
    }

    /**
     * Commits a text as a whole. With shouldRestart the composer starts afresh after it; with
     * overrideSpacing a space is put between a word right before the cursor and the text.
     */
    @Override
    public final SuggestionResultSet getSuggestionResultFiltered(CurrentSettings settings, Suggestion suggestion, int flag, boolean strict, boolean forced) {
        ensureConnection();
        commitTyped();
        CharSequence text = suggestion.getText();
        if (forced && !TextUtils.isEmpty(text)) {
            CharSequence before = mRichInputConnection.getTextBeforeCursor(1, 0);
            if (!TextUtils.isEmpty(before) && Character.isLetterOrDigit(before.charAt(0))
                    && Character.isLetterOrDigit(text.charAt(0))) {
                mRichInputConnection.commitText(" ", 1);
            }
        }
        mRichInputConnection.commitText(text, 1);
        if (strict) {
            mComposer.reset();
        }
        SuggestionResultSet resultSet = newResult();
        resultSet.setUpdateType(1);
        resultSet.updateSuggestions = mEnabled;
        return resultSet;
    }

    /**
     * A suggestion picked by hand replaces the composing word and is followed by a space.
     */
    @Override
    public final SuggestionResultSet getSuggestionResultForSpan(CurrentSettings settings, Dictionary.DictionaryWord dictionaryWord, int i, boolean forced) {
        ensureConnection();
        SuggestionResultSet resultSet = newResult();
        resultSet.bestSuggestion = dictionaryWord;
        resultSet.fromUserTyping = false;
        resultSet.shouldRecordStats = true;
        Suggestion event = Suggestion.fromText(dictionaryWord.word);
        learnWord(settings, dictionaryWord.word);
        if (mComposer.length() > 0) {
            new CommitSuggestionRunnable(this, settings, event, resultSet, true, true, forced).run();
        } else {
            applySuggestion(event, resultSet, false, true, true, forced);
        }
        resultSet.setUpdateType(1);
        resultSet.updateSuggestions = mEnabled;
        return resultSet;
    }

    /**
     * Replaces the composing text with text; an empty text removes it.
     */
    final void commitSuggestionText(CurrentSettings settings, String text) {
        mRichInputConnection.setComposingText(text, 1);
    }

    /**
     * Commits the result's best suggestion, or the event's own text when there is none (an empty
     * text is committed only with forceCommit, or skipCheck); withSpace adds a space after it, and
     * committed ends the word so that the composer starts afresh.
     */
    final void applySuggestion(Suggestion suggestion, SuggestionResultSet resultSet, boolean skipCheck, boolean committed, boolean withSpace, boolean forceCommit) {
        CharSequence text = resultSet.bestSuggestion != null ? resultSet.bestSuggestion.word : suggestion.getText();
        if (TextUtils.isEmpty(text) && !skipCheck && !forceCommit) {
            return;
        }
        mRichInputConnection.commitText(text == null ? "" : text, 1);
        if (withSpace) {
            mRichInputConnection.commitText(" ", 1);
        }
        if (committed) {
            mComposer.commit(text == null ? "" : text.toString());
        }
    }

    /**
     * The emoji for the text are looked up in the dictionary and handed to callback.
     */
    public final void applyTranslation(String text, SuggestionHelper.CandidatesCallback callback) {
        dictionaryManager.translateEmoji(text, callback);
    }

    @Override
    public final String getKeyStrokeText(KeyStroke[] strokes, String typedText) {
        return dictionaryManager.getCurrentDictionary().getStrokeString(strokes, typedText);
    }

    @Override
    public final int getWordScore(CurrentSettings settings, int index) {
        if (mSuggestedWords == null || index < 0 || index >= mSuggestedWords.size()) {
            return 0;
        }
        return mSuggestedWords.getWord(index).score;
    }

    @Override
    public final void resetState() {
        commitTyped();
        mComposer.reset();
        mSuggestedWords = Dictionary.EMPTY;
    }

    @Override
    public final void setCursorPosition(int cursorpos) {
        mComposer.cursorPosition = Math.max(0, Math.min(cursorpos, mComposer.length()));
    }

    /**
     * A selection that moved away from where our edits put the cursor ends the composing word;
     * belated reports of our own edits are passed over.
     */
    @Override
    public final void updateSelection(int selectionStart, int selectionEnd, boolean force) {
        boolean expected = selectionStart == mRichInputConnection.selectionStart
                && selectionEnd == mRichInputConnection.selectionEnd;
        if (!force && !expected && mRichInputConnection.isBelatedReport(selectionStart, selectionEnd)) {
            return;
        }
        mRichInputConnection.onUpdateSelection(selectionStart, selectionEnd);
        if (force || !expected) {
            if (mComposer.length() > 0) {
                mRichInputConnection.finishComposing();
                mComposer.reset();
            }
            mRichInputConnection.reloadCache();
        }
    }

    /**
     * The IME took a new connection (of the given editor kind): edits go there from now on.
     */
    @Override
    public final void performInputAction(InputConnection connection, int editorKind) {
        mComposer.reset();
        mRichInputConnection.bindConnection(connection);
        mRichInputConnection.reloadCache();
    }

    @Override
    public final void showSuggestions(Suggestion suggestion, SuggestionResultSet resultSet) {
        mSuggestionsShown = true;
        mLastResult = resultSet;
    }

    @Override
    public final void setSuggestedWord(SuggestedWord word) {
        mSuggestedWord = word;
        // The output, capitalised where a sentence starts, is what onSuggestedWordInput commits;
        // after text it starts a new word (onWordStarted adds a space where none is).
        word.output = word.input;
        word.needSpaceBefore = !TextUtils.isEmpty(word.before);
        SuggestionFilter.setCapitalization(word);
    }

    @Override
    public final void setSuggestionListener(Dictionary dictionary) {
        mSuggestedWords = dictionary != null ? dictionary : Dictionary.EMPTY;
    }

    @Override
    public final void setTypedText(String typedText) {
        mComposer.reset();
        if (!TextUtils.isEmpty(typedText)) {
            mComposer.add(typedText);
        }
    }

    /**
     * Takes the composing processor of the current language.
     */
    @Override
    public final void updateTypedText(String typedText, CurrentSettings settings) {
        if (!TextUtils.equals(mComposingProcessor, typedText)) {
            commitTyped();
        }
        mComposingProcessor = typedText;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Makes the word right before the cursor the composing word again.
     */
    @Override
    public final void applyTypedText(CurrentSettings settings, String lastWord) {
        if (TextUtils.isEmpty(lastWord) || mComposer.length() > 0) {
            return;
        }
        CharSequence before = mRichInputConnection.getTextBeforeCursor(lastWord.length(), 0);
        if (before == null || !lastWord.contentEquals(before)) {
            return;
        }
        mRichInputConnection.deleteSurroundingText(lastWord.length(), 0, true);
        mComposer.add(lastWord);
        mComposer.resumed = true;
        mRichInputConnection.setComposingText(lastWord, 1);
    }

    /**
     * Takes the suggestions and commits the word typed so far as it is.
     */
    @Override
    public final void applyTypedSuggestion(CurrentSettings settings, Dictionary dictionary) {
        setSuggestionListener(dictionary);
        commitTyped();
    }

    @Override
    public final void setAutoCorrectEnabled(CurrentSettings settings, boolean isAutoCorrectEnabled) {
        mAutoCorrectEnabled = isAutoCorrectEnabled && (settings == null || settings.mInputAttributes == null || settings.shouldAutoCorrect());
    }

    /**
     * Asks the dictionary for suggestions on the composing word (the handler's update message,
     * with the input style and sequence number it was posted with).
     */
    @Override
    public final void onWordChanged(CurrentSettings settings, int inputStyle, int sequenceNumber) {
        // The last argument is the most results the dictionary gives: 64 for CJK, 3 otherwise.
        onWordRangeChanged(settings, inputStyle, sequenceNumber,
                LanguageChecker.isCjkLocale(settings != null ? settings.mLocale : null) ? 64 : 3);
    }

    @Override
    public final void onWordRangeChanged(CurrentSettings settings, int inputStyle, int sequenceNumber, int limit) {
        if (!mEnabled || settings == null || !settings.mSuggestionsEnabledPerUserSettings) {
            return;
        }
        // With no word typed, suggestions are next-word predictions.
        if (mComposer.length() == 0 && !settings.mBigramPredictionEnabled) {
            return;
        }
        dictionaryManager.requestSuggestions(mComposer.length(), inputStyle, limit);
    }

    @Override
    public final void commitWord(CurrentSettings settings) {
        commitTyped();
    }

    /**
     * The editor moved the selection from (oldSelStart, oldSelEnd) to (newSelStart, newSelEnd).
     * A move that our own edits did not make ends the composing word, and the cache is read again.
     * Returns whether the shift state should be brought up to date (the input view is shown and
     * the cursor moved).
     */
    @Override
    public final boolean isSpaceCommit(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, CurrentSettings settings, boolean inputViewShown) {
        if (oldSelStart == newSelStart && oldSelEnd == newSelEnd) {
            return false;
        }
        updateSelection(newSelStart, newSelEnd, false);
        return inputViewShown;
    }

    /**
     * The auto-caps state for the keyboard's shift (TextUtils caps mode flags at the cursor, 0
     * when no capital is due); the IME and the key handlers pass it on as their first state.
     */
    @Override
    public final int getWordLength(CurrentSettings settings) {
        if (settings == null || !settings.mAutoCap) {
            return 0;
        }
        EditorInfo editorInfo = getEditorInfo();
        if (editorInfo == null) {
            return 0;
        }
        int reqModes = editorInfo.inputType & (InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if (reqModes == 0) {
            return 0;
        }
        CharSequence before = mRichInputConnection.textBeforeCursorCache;
        return TextUtils.getCapsMode(before, before.length(), reqModes);
    }

    @Override
    public final SuggestedWord copySuggestedWord(SuggestedWord suggestedWord) {
        SuggestedWord copy = new SuggestedWord();
        copy.origin = suggestedWord.origin;
        copy.input = suggestedWord.input;
        copy.output = suggestedWord.output;
        copy.before = suggestedWord.before;
        copy.after = suggestedWord.after;
        copy.completed = suggestedWord.completed;
        copy.needSpaceAfter = suggestedWord.needSpaceAfter;
        copy.needSpaceBefore = suggestedWord.needSpaceBefore;
        copy.isInWholeWord = suggestedWord.isInWholeWord;
        copy.handleWholeWord = suggestedWord.handleWholeWord;
        copy.deprecated = suggestedWord.deprecated;
        copy.requestEmoji = suggestedWord.requestEmoji;
        copy.paused = suggestedWord.paused;
        copy.emoji = suggestedWord.emoji;
        return copy;
    }

    @Override
    public final TextEditor getSettings() {
        return mRichInputConnection;
    }

    /**
     * The word as the suggestion strip shows it: in capitals while the word is typed in capitals.
     */
    @Override
    public final String toDisplayText(String string) {
        if (string == null || !mComposer.isAllCapitals()) {
            return string;
        }
        Locale locale = settingsHolder != null && settingsHolder.mCurrentSettings != null
                && settingsHolder.mCurrentSettings.mLocale != null ? settingsHolder.mCurrentSettings.mLocale : Locale.getDefault();
        return string.toUpperCase(locale);
    }

    @Override
    public final void hideSuggestions(Suggestion suggestion, SuggestionResultSet resultSet) {
        mSuggestionsShown = false;
        mLastResult = resultSet;
    }

    /**
     * Ends a batch input (gesture); there is no gesture recognition, so no word comes of it.
     */
    @Override
    public final void removeSettingsListener(PointerBuffer pointerBuffer) {
        mBatchInputActive = false;
        mComposer.pointers = null;
    }

    @Override
    public final void setSettingsListener(PointerBuffer pointerBuffer) {
        mBatchInputActive = true;
        mComposer.pointers = pointerBuffer;
    }

    @Override
    public final void finishComposing() {
        commitTyped();
    }

    /**
     * A word starts: a space separates it from a word right before the cursor.
     */
    @Override
    public final void onWordStarted(CurrentSettings settings) {
        commitTyped();
        CharSequence before = mRichInputConnection.getTextBeforeCursor(1, 0);
        if (!TextUtils.isEmpty(before) && !Character.isWhitespace(before.charAt(0))) {
            mRichInputConnection.commitText(" ", 1);
        }
    }

    @Override
    public final void clearSuggestions() {
        mSuggestedWords = Dictionary.EMPTY;
    }

    /**
     * Deletes the composing word from the editor.
     */
    @Override
    public final void onWordDeleted(CurrentSettings settings) {
        if (mComposer.length() > 0) {
            mRichInputConnection.commitText("", 1);
            mComposer.reset();
        }
    }

    @Override
    public final void flushPending() {
        commitTyped();
    }

    /**
     * Ends the composing word, leaving its text in the editor.
     */
    @Override
    public final void onWordRemoved(CurrentSettings settings) {
        mRichInputConnection.finishComposing();
        mComposer.reset();
    }

    @Override
    public final void resetComposer() {
        mBatchInputActive = false;
        mRichInputConnection.finishComposing();
        mComposer.reset();
    }

    /**
     * The recapitalize mode, the second state handed to the keyboard with the auto-caps state.
     * Recapitalizing a selection is not done here, so it is always RECAPITALIZE_NONE.
     */
    @Override
    public final int getCursorPosition() {
        return RECAPITALIZE_NONE;
    }

    @Override
    public final void onUpdateSuggestions() {
        mSuggestionsShown = mEnabled && mComposer.length() > 0;
    }

    @Override
    public final InputController getWordComposer() {
        return mComposer;
    }

    @Override
    public final ActionCallback getDictionaryFacilitator() {
        return mediator;
    }

    @Override
    public final boolean isComposing() {
        return mRichInputConnection.isComposing();
    }

    @Override
    public final void onCompositionEnd() {
        commitTyped();
    }

    @Override
    public final void onPause() {
        commitTyped();
    }

    @Override
    public final void onResume() {
        mRichInputConnection.reloadCache();
    }

    @Override
    public final void refreshSuggestions() {
        onUpdateSuggestions();
    }

    @Override
    public final void onStartBatch() {
        mRichInputConnection.reloadCache();
    }

    /**
     * True while a batch input (gesture) runs: the keyboard then sends no single codes here.
     */
    @Override
    public final boolean isSuggestionsEnabled() {
        return mBatchInputActive;
    }

    @Override
    public final boolean isWordComposing() {
        return mComposer.length() > 0 && mRichInputConnection.isComposing();
    }

    @Override
    public final Dictionary getSuggestedWords() {
        return mSuggestedWords;
    }

    @Override
    public final int[] getSuggestionScores() {
        int size = mSuggestedWords == null ? 0 : mSuggestedWords.size();
        int[] scores = new int[size];
        for (int i = 0; i < size; i++) {
            scores[i] = mSuggestedWords.getWord(i).score;
        }
        return scores;
    }

    @Override
    public final String getTypedText() {
        return mComposer.getTypedWord();
    }

    /**
     * Whether committing now would put a suggestion in place of the typed word.
     */
    @Override
    public final boolean isAutoCorrecting() {
        if (!mAutoCorrectEnabled || mComposer.length() == 0 || mSuggestedWords == null || mSuggestedWords.isEmpty()) {
            return false;
        }
        return getAutoCorrection() != null;
    }

    @Override
    public final LanguageChecker getSpaceState() {
        return languageChecker;
    }

    /**
     * The field is left: the words learned in it are written to the user dictionary.
     */
    @Override
    public final void onFinishInput() {
        commitTyped();
        mComposer.reset();
        mSuggestedWords = Dictionary.EMPTY;
        AbstractDictionaryFacilitator facilitator = dictionaryManager.getCurrentDictionary();
        if (facilitator instanceof AlredorDictionaryFacilitator) {
            ((AlredorDictionaryFacilitator) facilitator).messageHandler.handler.sendEmptyMessage(11);
        }
    }

    @Override
    public final void onStartInputView() {
        EditorInfo editorInfo = getEditorInfo();
        mComposer.reset();
        mComposer.previousWord = "";
        mRichInputConnection.onStartInput(editorInfo != null ? editorInfo.initialSelStart : 0,
                editorInfo != null ? editorInfo.initialSelEnd : 0);
    }

    /**
     * Deferred commit of the chosen suggestion. skipCheck is always false here.
     */
    static final class CommitSuggestionRunnable implements Runnable {
        final InputLogic inputLogic;
        final CurrentSettings settings;
        final Suggestion suggestion;
        final SuggestionResultSet resultSet;
        final boolean skipCheck;
        final boolean committed;
        final boolean withSpace;
        final boolean forceCommit;

        CommitSuggestionRunnable(InputLogic inputLogic, CurrentSettings settings, Suggestion suggestion, SuggestionResultSet resultSet, boolean committed, boolean withSpace, boolean forceCommit) {
            super();
            this.inputLogic = inputLogic;
            this.settings = settings;
            this.suggestion = suggestion;
            this.resultSet = resultSet;
            this.skipCheck = false;
            this.committed = committed;
            this.withSpace = withSpace;
            this.forceCommit = forceCommit;
        }

        @Override
        public void run() {
            // Does nothing once the composing text is empty, so a second run has no effect.
            if(!TextUtils.isEmpty(this.inputLogic.mComposer.getComposingText())) {
                // The composing text must be cleared and composing finished before applySuggestion, or
                // the suggestion would land inside the old composition.
                this.inputLogic.commitSuggestionText(this.settings, "");
                this.inputLogic.mRichInputConnection.finishComposing();
                this.inputLogic.applySuggestion(this.suggestion, this.resultSet, this.skipCheck, this.committed, this.withSpace, this.forceCommit);
                if(this.resultSet.shouldRecordStats) {
                    // Typed wins over prediction. Stats record 0 for typed, 3 for prediction and 1
                    // otherwise, with the user-typing flag sent as 1 or 0.
                    int word_type = 1;
                    if(this.resultSet.bestSuggestion.isTyped()) {
                        word_type = 0;
                    } else if(this.resultSet.bestSuggestion.isPrediction()) {
                        word_type = 3;
                    } 
                    boolean isFromUser = this.resultSet.fromUserTyping;
                    SubRegistry.getInstance().getSuggestionHandlerSub().updateRange(word_type, isFromUser?1:0, false);
                }

            }
        }

    }
}
