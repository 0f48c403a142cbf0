/*
 * Turns keyboard events into text input, key feedback and view updates, and shares media files.
 * Key presses give haptic and sound feedback, and releases are forwarded to the view switcher.
 * Code input takes one path: a few codes are consumed directly, some are remapped, usage counters
 * are recorded, and the rest become a Suggestion for inputLogic. The SuggestionResultSet that
 * comes back goes through applyInputResult, as it does for committed text and manually picked
 * suggestions. Batch callbacks toggle batching on both suggestion views, and the share methods
 * copy assets or zip entries to a temporary file before delegating to ShareHelper.
 */
package com.baidu.alredor.inputmethod;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.lantavel.core.ime.api.ImeHolder;
import com.android.inputmethod.suggestion.Suggestion;
import com.android.inputmethod.suggestion.SuggestionResultSet;
import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.InputTextUtils;
import com.android.inputmethod.latin.PointerBuffer;
import com.android.inputmethod.latin.SoundManager;
import com.android.inputmethod.latin.settings.CurrentSettings;
import com.android.inputmethod.latin.settings2.BaseSettings;
import com.android.inputmethod.latin.settings2.SettingsManager;
import com.android.inputmethod.latin.input.SuggestedWord;
import com.android.inputmethod.latin.input.SuggestionListener;
import com.android.inputmethod.latin.utils.PunctuationUtils;
import com.android.inputmethod.latin.utils.SymbolUtils;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.PerformanceSwitch;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ShareHelper;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.alredor.dictionary.DictionaryType;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.InputMediator;
import com.baidu.simeji.inputmethod.InputStateHolder;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;
import com.baidu.simeji.inputview.convenient.gif.TextViewInputConnection;
import com.baidu.alredor.inputview.suggestions.MainSuggestionScrollView;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.android.inputmethod.keyboard.IndicLanguages;
import com.baidu.simeji.plutus.PlutusProxy;
import com.baidu.simeji.plutus.business.popup.SearchSuggestionPopup;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.voice.VoiceSDKManager;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONException;

/**
 * Implements the Keyboard2 callbacks over five collaborators that are set once in the constructor
 * and never reassigned.
 */
public final class KeyboardInputHandler implements Keyboard2 {
    private final AlredorIME ime;
    private final ImeHolder serviceHolder;
    private final SuggestionListener inputLogic;
    /**
     * Its currentSettings.editorAttributes is the editor description passed to every inputLogic
     * call that builds a result.
     */
    private final SettingsManager inputState;
    private final InputViewSwitcher inputView;

    public KeyboardInputHandler(AlredorIME ime, ImeHolder serviceHolder, SuggestionListener inputLogic, SettingsManager inputState, InputViewSwitcher inputView) {
        this.ime = ime;
        this.serviceHolder = serviceHolder;
        this.inputLogic = inputLogic;
        this.inputState = inputState;
        this.inputView = inputView;
    }

    /**
     * Returns inputLogic's word length for the current editor attributes. This value and
     * getCursorPosition form the pair passed with every view and PlutusProxy notification here.
     */
    private int getEditorState() {
        return inputLogic.getWordLength(inputState.currentSettings.editorAttributes);
    }

    private int getCursorPosition() {
        return inputLogic.getCursorPosition();
    }

    @Override
    public final void onKeyPressed(int code, int rawCode, boolean longPress) {
        // The key press is reported before the view checks, so it happens even when no keyboard
        // view exists or touch is blocked.
        this.inputView.onPressKey(code, longPress, getEditorState(), getCursorPosition());

        MainKeyboardView keyboardView = this.inputView.mainKeyboardView;
        if (keyboardView == null || keyboardView.isTouchBlocked()) {
            return;
        }
        // Haptic and sound feedback only run while no voice presenter is attached.
        if (!VoiceSDKManager.getInstance().hasPresenter()) {
            // With a positive raw code, a delete (-5) is dropped while the settings are inactive,
            // and even raw codes are dropped. For example, raw code 3 continues and raw code 4
            // returns.
            if (rawCode > 0) {
                if (code == -5 && !inputLogic.getSettings().isActive()) {
                    return;
                }
                if ((rawCode % 2) == 0) {
                    return;
                }
            }
            Keyboard keyboard = keyboardView.getKeyboard();
            Key2 key = null;
            if (keyboard != null) {
                key = keyboard.getKeyByCode(code);
            }
            SoundManager soundManager = SoundManager.getInstance();
            if (key == null || key.getCode() != -32) {
                soundManager.hapticFeedback(keyboardView);
            }
            // A delete with a positive raw code has already vibrated but plays no sound.
            if (rawCode <= 0 || code != -5) {
                if (key != null) {
                    String sound = key.soundName;
                    // A key's own sound name replaces the default key sound and ends the method.
                    if (!TextUtils.isEmpty(sound)) {
                        soundManager.playSound(sound);
                        return;
                    } else if (key.getCode() == -32) {
                        return;
                    }
                }
                // Theme type 5 suppresses the default key sound.
                if (ThemeManager2.getInstance().getThemeType() != 5) {
                    soundManager.playKeySound(code);
                }
            }
        }
    }

    @Override
    public final void onKeyReleased(int widthDelta, boolean right) {
        this.inputView.onReleaseKey(widthDelta, right, getEditorState(), getCursorPosition());
    }

    @Override
    public final void onCodeInput(int code, int x, int y, boolean initWave) {
        // All code input is dropped while inputLogic reports suggestions enabled, and also when no
        // main keyboard view exists.
        if (inputLogic.isSuggestionsEnabled()) {
            return;
        }

        MainKeyboardView keyboardView = this.inputView.mainKeyboardView;
        if (keyboardView == null) {
            return;
        }

        // Performance timing: end of up_handle_event
        TimeManager upManager = TimeManager.Holder.getInstance();
        // Closes the up_handle_event timer and opens code_input, which is closed at the end of the
        // normal path.
        if (PerformanceSwitch.isPerformanceEnabled()) {
            upManager.stopTiming("up_handle_event");
        }
        // Performance timing: start of code_input
        TimeManager inputManager = TimeManager.Holder.getInstance();
        if (PerformanceSwitch.isPerformanceEnabled()) {
            inputManager.startTiming("code_input");
        }

        int offsetX = keyboardView.applyKeyOffsetX(x);
        // offsetX comes from the raw x, while y is offset before it goes into the Suggestion.
        y = keyboardView.applyKeyOffsetY(y);
        // Codes handled here return without reaching inputLogic; a break falls through to the
        // normal pipeline below.
        switch (code) {
            case -22: {// HIDE_KEYBOARD:
                // PlutusProxy is told of the hide before the keyboard is hidden.
                PlutusProxy.getInstance().onCodeInput(-22, getEditorState(), getCursorPosition());
                this.ime.hideKeyboard();
                return;
            }

            // Only in the ja_JP subtype with candidate view type 1 does -47 move the candidate
            // selection forward; otherwise it is treated as a normal code.
            case -47:
                if ("ja_JP".equals(SubtypeManager.getCurrentSubtypeString()) && inputView.candidateController.isViewType(1)) {
                    MainSuggestionScrollView scrollView = inputView.candidateController.suggestionScrollView;
                    // selectedPosition never passes the last suggested word, while
                    // highlightPosition stays within the current page.
                    if (scrollView.selectedPosition < scrollView.suggestions.size() - 1) {
                        scrollView.selectedPosition++;
                    }
                    if (scrollView.highlightPosition < scrollView.adapter.getItemCount() - 1) {
                        scrollView.highlightPosition++;
                        scrollView.adapter.notifyDataSetChanged();
                    } else {
                        // move on to the next page of candidates
                        scrollView.pageStart += scrollView.adapter.getItemCount();
                        // Example: 12 words in pages of 5; at cursor 4 on the page starting at 0,
                        // pageStart becomes 5, the cursor returns to 0, and getVisibleCount(5)
                        // words fill the adapter.
                        if (scrollView.pageStart < scrollView.suggestions.size()) {
                            scrollView.highlightPosition = 0;
                            int count = scrollView.getVisibleCount(scrollView.pageStart);
                            List<Dictionary.DictionaryWord> list = scrollView.suggestions.getWordList()
                                    .subList(scrollView.pageStart, scrollView.pageStart + count);
                            scrollView.adapter.words = list;
                            scrollView.adapter.notifyDataSetChanged();
                        } else {
                            // Past the last page the advance is undone, so the page and the
                            // highlight stay on the last item. Example: with 12 words, the page at
                            // 10 holds 2; at highlight 1 pageStart becomes 12, which is not below
                            // 12, so it returns to 10.
                            scrollView.pageStart -= scrollView.adapter.getItemCount();
                        }
                    }
                    // The highlight follows selectedPosition even when the page does not change.
                    scrollView.suggestions.highlightIndex = scrollView.selectedPosition;
                    return;
                }
                break;

            // Cycles to the next layout of the current subtype. With layouts [a, b, c], active b
            // gives pos 1 and picks c, and active c picks (2+1)%3 = 0, which is a. An active
            // layout not in the list leaves pos at 3, so (3+1)%3 = 1 picks b.
            case -46: // EXTRA_MODE_LAYOUT_SWITCH:
                final Subtype subtype = SubtypeManager.getCurrentSubtype();
                final String[] layouts = SubtypeManager.getSubtypeLayouts(subtype);
                if (layouts != null && layouts.length > 0) {
                    final int len = layouts.length;
                    String currentLayout = SubtypeManager.getActiveLayout(subtype);
                    int pos = 0;
                    while (pos < len) {
                        if (currentLayout.equalsIgnoreCase(layouts[pos])) {
                            break;
                        }
                        pos++;
                    }
                    SubtypeManager.setSubtypeLayout(subtype, layouts[(pos + 1) % len]);
                    // The view returns to type 0, and any pending auto-correction is flushed and
                    // notified before the setting change "1" is broadcast.
                    InputViewSwitcher.getInstance().setViewType(0, true);
                    if (inputLogic.isAutoCorrecting()) {
                        inputLogic.flushPending();
                        ime.controller.notifyChanged();
                    }
                    ime.controller.onSettingChanged("1");
                    return;
                }
                break;
            // Enter in mode 7 starts a GIF search with a null query. With the search popup
            // showing, it submits the popup text, and the counter used depends on whether the
            // suggestion index is 0. Empty text is still submitted but not recorded.
            case 10: {
                if (this.inputView.isModeActive(7)) {
                    InputViewSwitcher switcher = this.inputView;
                    if (switcher.candidateController != null) {
                        switcher.candidateController.startGifSearch((String) null);
                    }
                    return;
                }
                CandidateViewManager candidateController = InputViewSwitcher.getInstance().candidateController;
                if (candidateController != null) {
                    SearchSuggestionPopup popup = candidateController.plutusHelper;
                    if (popup != null && popup.isShowing()) {
                        String text = popup.searchEditText.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            StatisticUtil.recordValue(popup.presenter.getSugIndex() == 0 ? 200503 : 200527, text);
                        }
                        popup.presenter.submitSearch(text);
                        return;
                    }
                }
                break;
            }
        }
        // Shift (-1) is remapped to -13 when there is no keyboard or it is not an alphabet
        // keyboard; all other codes pass unchanged.
        int newCode = code;
        switch (code) {
            case -1: {// SHIFT
                Keyboard keyboard = this.inputView.getKeyboard();
                if (keyboard == null || !KeyboardId.isAlphabetKeyboard(keyboard.keyboardId.mode)) {
                    newCode = -13;
                }
                break;
            }
            default:
                break;
        }
        // A null keyboardId skips every statistics block below but not the Suggestion path.
        Keyboard keyboard = this.inputView.getKeyboard();
        KeyboardId keyboardId = null;
        if (keyboard != null) {
            keyboardId = keyboard.keyboardId;
        }
        // Only non-letter codes are counted, split by punctuation, symbol and alternate special
        // layouts. The "/" counter additionally requires URL input mode.
        if (keyboardId != null && !InputTextUtils.isLetterNotPi(newCode)) {
            if (keyboardId.isPunctuationLayout() && PunctuationUtils.isCommonPunctuation(newCode)) {
                StatisticUtil.recordValue(200239, InputTextUtils.keyCodeToName(newCode));
            } else if (keyboardId.isSymbolLayout() && SymbolUtils.isDecorativeSymbol(newCode)) {
                StatisticUtil.recordValue(200241, InputTextUtils.keyCodeToName(newCode));
            } else if (keyboardId.isSpecialLayout() && keyboardId.isAlternate()) {
                if (newCode == -5) {
                    StatisticUtil.recordId(100566);
                } else if (newCode == 10) {
                    StatisticUtil.recordId(100567);
                }
            }
            // 输出'/'的埋点
            if (newCode == 47 && ime.isUrlInputMode()) {
                StatisticUtil.recordValue(210025, "/");
            }
        }
        // For Indic layouts the subtype id is filled in lazily when empty, then used as the value
        // of the digit counters.
        if (keyboardId != null && IndicLanguages.isIndicLanguage(keyboardId.layoutId)) {
            InputViewSwitcher ivs = this.inputView;
            if (TextUtils.isEmpty(ivs.currentSubtypeId)) {
                ivs.updateSubtypeName();
            }
            String subTypeId = ivs.currentSubtypeId;
            if (keyboardId.isPunctuationLayout()) {
                if (Character.isDigit(newCode)) {
                    // Character.isDigit also accepts non-ASCII digits, so this range test
                    // separates ASCII '0'..'9' from native-script digits.
                    if (48 <= code && code <= 57) {
                        StatisticUtil.recordValue(200336, subTypeId);
                    } else {
                        StatisticUtil.recordValue(200338, subTypeId);
                    }
                }
            } else if (keyboardId.isSymbolLayout()) {
                if (Character.isDigit(newCode)) {
                    StatisticUtil.recordValue(200337, subTypeId);
                }
            }
        }

        // numpad 点击
        if (keyboardId != null && keyboardId.isNumberPad() && newCode != -44) {
            StatisticUtil.recordIntValue(200354, newCode);
            if (Character.isDigit(newCode)) {
                StatisticUtil.recordIntValue(200355, newCode);
                StatisticUtil.recordId(101287);
            } else {
                if (newCode != -5 && newCode != 32 && newCode != 10) {
                    StatisticUtil.recordId(101288);
                }
            }
        } else if (null != keyboardId && keyboardId.isNumberPad() && newCode == -44) {

            if (ime != null) {
                EditorInfo info = ime.getCurrentInputEditorInfo();
                if (info != null) {
                    StatisticUtil.recordValue(200906, info.packageName);
                }
            }

            if (null != keyboardId.testInfo) {
                StatisticUtil.recordValue(200907,
                        keyboardId.testInfo);
            }
        }

        if (InputStateHolder.getInstance().active) {
            if (keyboardId != null) {
                String language = keyboardId.locale.toString();
                if (TextUtils.equals(language, "en_US")) {
                    StatisticUtil.recordId(120776);
                }
            }
        }

        // Non-positive codes move into functionalCode and newCode becomes -1. For example, -5
        // gives (-1, -5) and 97 gives (97, 0).
        int functionalCode = 0;
        if (newCode <= 0) {
            functionalCode = newCode;
            newCode = -1;
        }

        Suggestion suggestion = Suggestion.fromCode(newCode, functionalCode, offsetX, y, initWave);
        // Read before getSuggestionResult, so it reflects the cursor before this input. A result
        // asking for no update (0) is then raised to a layout update (1).
        boolean isAtLineStart = ime.isAtUrlStart();
        SuggestionResultSet suggestionResultSet = this.inputLogic.getSuggestionResult(this.inputState.currentSettings.editorAttributes, suggestion, this.inputView.keyboardSwitcher.getKeyboardMode());
        if (isAtLineStart && suggestionResultSet.updateType == 0) {
            suggestionResultSet.setUpdateType(1);
        }
        this.applyInputResult(suggestionResultSet);
        // The view's space handling receives the original code, and only when the result does not
        // refresh suggestions.
        if (!suggestionResultSet.updateSuggestions) {
            this.inputView.onSpaceKey(code);
        }

        // Candidate view type 18 is cleared by a separator or a space.
        if (this.inputView.candidateController.viewType == 18 && (suggestion.isSeparator() || code == 32)) {
            ime.controller.updateInputView(Dictionary.EMPTY);
        }

        // Called after the result is applied, so the editor state and cursor passed here reflect
        // this input.
        this.inputView.onCodeInput(code, this.getEditorState(), this.getCursorPosition());

        // Performance timing: end of code_input
        TimeManager endManager = TimeManager.Holder.getInstance();
        if (PerformanceSwitch.isPerformanceEnabled()) {
            endManager.stopTiming("code_input");
        }
    }

    /**
     * Maps updateType 0 to nothing, 2 to a posted shift-state update and 1 to a layout change;
     * other values are ignored. A suggestion refresh uses event 0 for idle, 3 for composing and 1
     * otherwise, with delayed sent as 1 or 0.
     */
    private void applyInputResult(SuggestionResultSet suggestionResultSet) {
        switch (suggestionResultSet.updateType) {
            case 0:
                break;
            case 2:
                ime.handler.postUpdateShiftState();
                break;
            case 1:
                this.inputView.onLayoutChange(this.getEditorState(), this.getCursorPosition());
                break;
        }

        if (suggestionResultSet.updateSuggestions) {
            int event = 0;
            if (suggestionResultSet.state.isIdle()) {
                event = 0;
            } else if (suggestionResultSet.state.isComposing()) {
                event = 3;
            } else {
                event = 1;
            }
            this.ime.handler.updateRange(event, suggestionResultSet.delayed ? 1 : 0, false);
        }
    }

    @Override
    public final void onSuggestedWordInput(SuggestedWord word) {
        // A null word or empty input is ignored.
        if (word == null || TextUtils.isEmpty(word.input)) {
            return;
        }

        try {
            // If the copy throws, the original word is used as it is.
            word = inputLogic.copySuggestedWord(word);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(word.output)) {
            return;
        }
        // A word needing a space before it restarts word handling before the commit;
        // needSpaceAfter does the same after it.
        if (word.needSpaceBefore) {
            inputLogic.onWordStarted(inputState.currentSettings.editorAttributes);
        }
        // A whole-word replacement resets the composer first so the commit does not merge with the
        // composing text.
        if (word.isInWholeWord) {
            inputLogic.getWordComposer().resetState();
        }
        commitText(word.output, true, false);
        EditorInfo editorInfo = ime.getCurrentInputEditorInfo();

        if (editorInfo != null) {
            // An initial selection start of -1 in one specific host package is counted.
            if (editorInfo.initialSelStart == -1) {
                if (editorInfo.packageName.equals("com.whatsapp")) {
                    StatisticUtil.recordId(100486);
                }
            }
        }

        StatisticUtil.recordIntValue(200308, word.output.length());

        if (word.needSpaceAfter) {
            inputLogic.onWordStarted(inputState.currentSettings.editorAttributes);
        }
    }

    @Override
    public final void onTextInput(String output) {
        if (output.startsWith(".") || output.equals("www.")) {
            onVoiceInput(output, 0);
            StatisticUtil.recordValue(210025, output);
        } else {
            for (int i = 0; i < output.length(); i += Character.charCount(output.codePointAt(i))) {
                int c = output.codePointAt(i);
                onCodeInput(c, -1, -1, false);
            }
        }
    }

    @Override
    public final void onStartInput() {
        inputLogic.onStartBatch();
    }

    @Override
    public final void onUpdateSuggestedWord(SuggestedWord suggestedWord) {
        inputLogic.setSuggestedWord(suggestedWord);
    }

    /**
     * Type 1 replaces the lazy helper's original text with the voice text, and type 2 removes the
     * previously inserted voice text. Both delete that many characters before the cursor, reset
     * the cursor to 0 and commit without overriding spacing.
     */
    @Override
    public final void onVoiceInput(String typedWord, int type) {
        boolean overrideSpacing = true;
        if (1 == type) {
            reportEditorInfo();
            inputLogic.getSettings().deleteSurroundingText(ime.getLazyHelper().originalText.length(), 0);
            ime.getLazyHelper().replacing = true;
            inputLogic.setCursorPosition(0);
            inputView.toggleViewType(14);
            ime.getLazyHelper().reset();
            // The voice text is stored after reset() is called.
            ime.getLazyHelper().voiceText = typedWord;
            overrideSpacing = false;
        } else if (2 == type) {
            inputLogic.getSettings().deleteSurroundingText(ime.getLazyHelper().voiceText.length(), 0);
            ime.getLazyHelper().replacing = true;
            ime.controller.updateInputView(Dictionary.EMPTY);
            inputLogic.setCursorPosition(0);
            ime.getLazyHelper().finish();
            overrideSpacing = false;
        }
        commitText(typedWord, true, overrideSpacing);
    }

    /**
     * Records the editor package under one counter on Android M and later, and under another
     * counter on earlier versions.
     */
    private void reportEditorInfo() {
        EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        if (editorInfo == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatisticUtil.recordValue(200477, editorInfo.packageName);
        } else {
            StatisticUtil.recordValue(200478, editorInfo.packageName);
        }
    }

    /**
     * Does nothing if any collaborator is null. Otherwise it runs the same onBeforeInput, result
     * and apply steps as code input, but for a whole text. Keyboard mode falls back to 0 without a
     * switcher.
     */
    public final void commitText(CharSequence output, boolean shouldRestart, boolean overrideSpacing) {
        if (inputLogic == null || inputView == null || inputState == null || ime == null) {
            return;
        }
        Suggestion suggestion = Suggestion.fromText(output);
        onBeforeInput(suggestion.code);
        KeyboardSwitcher keyboardSwitcher = inputView.keyboardSwitcher;
        int keyboardMode = keyboardSwitcher != null ? keyboardSwitcher.getKeyboardMode() : 0;
        SuggestionResultSet suggestionResultSet = inputLogic.getSuggestionResultFiltered(inputState.currentSettings.editorAttributes, suggestion, keyboardMode, shouldRestart, overrideSpacing);
        // The lazy helper is reset after the result is built and before it is applied.
        ime.getLazyHelper().reset();
        applyInputResult(suggestionResultSet);
        // -4 marks the code input as coming from a committed text.
        inputView.onCodeInput(-4, getEditorState(), getCursorPosition());
    }

    /**
     * -5 passes onBeforeInput's filter, so a clipboard suggestion is cleared before the current
     * word is committed and the gesture begins.
     */
    @Override
    public final void onStartBatchInput() {
        MainSuggestionView.setBatching(true);
        MainSuggestionScrollView.setBatching(true);
        onBeforeInput(-5);
        inputLogic.commitWord(inputState.currentSettings.editorAttributes);
        InputViewSwitcher.getInstance().hideSmartReply();
    }

    @Override
    public final void onUpdateBatchInput(PointerBuffer listener) {
        // Each update hands the pointer buffer to inputLogic; onEndBatchInput removes it again.
        inputLogic.setSettingsListener(listener);
    }

    @Override
    public final void onEndBatchInput(PointerBuffer listener) {
        MainSuggestionView.setBatching(false);
        MainSuggestionScrollView.setBatching(false);
        inputLogic.removeSettingsListener(listener);
    }

    /**
     * Unlike onEndBatchInput, a cancelled gesture resets the composer instead of removing the
     * pointer listener.
     */
    @Override
    public final void onCancelBatchInput() {
        MainSuggestionView.setBatching(false);
        MainSuggestionScrollView.setBatching(false);
        inputLogic.resetComposer();
    }

    @Override
    public final void onFinishInput() {
        this.inputView.onFinishSlidingInput(this.getEditorState(), this.getCursorPosition());
    }

    @Override
    public final void onPickSuggestionManually(Dictionary.DictionaryWord word) {
        // afterPaste becomes true only when the clipboard helper is enabled. In that case the
        // clipboard suggestion is cleared and the editor is notified unless it is a special field.
        boolean afterPaste = false;

        InputMediator controller = ime.controller;
        if (controller != null && controller.clipboardHelper.isEnabled()) {
            if (!controller.inputState.currentSettings.editorAttributes.isSpecialField()) {
                controller.notifyChanged();
            }
            controller.clipboardHelper.suggestion = null;
            afterPaste = true;

            EmojiPickerData emojiPickerData = EmojiPickerData.getInstance();
            // strip skin tone modifiers where they are not supported
            boolean stripSkinTones = !EmojiPickerData.isSkinToneSupported();
            if (stripSkinTones) {
                int statIndex = -1;
                // Only the first U+D83C high surrogate is checked. If it is followed by
                // U+DFFB..U+DFFF, a Unicode skin tone modifier, all five modifiers are removed
                // from the whole word, which is rebuilt as a hardcoded word with maximum score.
                if ((statIndex = word.word.indexOf(0xd83c)) != -1) {
                    if (statIndex + 1 < word.word.length() && word.word.charAt(statIndex + 1) <= 0xdfff
                            && word.word.charAt(statIndex + 1) >= 0xdffb) {
                        word = new Dictionary.DictionaryWord(word.word.replace("\ud83c\udffb", "")
                                .replace("\ud83c\udffc", "")
                                .replace("\ud83c\udffd", "")
                                .replace("\ud83c\udffe", "")
                                .replace("\ud83c\udfff", ""),
                                Integer.MAX_VALUE,
                                2,
                                DictionaryType.HARDCODED, -1, -1, 0);
                    }
                }
            }
        }

        SuggestionResultSet suggestionResultSet = inputLogic.getSuggestionResultForSpan(inputState.currentSettings.editorAttributes,
                word,
                this.inputView.keyboardSwitcher.getKeyboardMode(), afterPaste);
        this.applyInputResult(suggestionResultSet);
        InputViewSwitcher view = this.inputView;
        boolean nonAlphabet = false;
        // Unless PlutusProxy handles the pick, the view returns to type 0 with nonAlphabet set for
        // a non-alphabet keyboard.
        if (!PlutusProxy.getInstance().onPickSuggestionManually()) {
            Keyboard keyboard = view.keyboardSwitcher.getKeyboard();
            if (keyboard != null) {
                KeyboardId keyboardId = keyboard.keyboardId;
                // nonAlphabet is true only for a non-alphabet keyboard.
                if (keyboardId != null && !KeyboardId.isAlphabetKeyboard(keyboardId.mode)) {
                    nonAlphabet = true;
                }
            }
            view.setViewType(0, nonAlphabet);
        }
        // Suggestions are refreshed only when the current connection is a TextViewInputConnection.
        if (ime.getCurrentInputConnection() instanceof TextViewInputConnection) {
            controller.updateSuggestion();
        }
    }

    @Override
    public final void sharePath(String path, ShareListener listener, String shareSub) {
        String packageName = resolvePackageName();
        String localPath;
        if (path.startsWith("asset:///")) {
            // 拷贝图片到外部存储
            localPath = ExternalStrageUtil.getExternalFilesDir(ime, "tmp") + File.separator + System.currentTimeMillis() + path.substring(path.lastIndexOf(File.separator, path.length()));
            FileUtils.copyAssetFileToDataDir(ime, path.substring("asset:///".length(), path.length()), localPath);
        } else {
            localPath = path;
        }
        ShareHelper.shareImageAsGif(ime, packageName, localPath, false, shareSub, listener);
    }


    @Override
    public final void shareUri(String path, ShareListener listener, String shareSub) {
        String packageName = resolvePackageName();
        // Uri.parse followed by String.valueOf gives back the path string. An existing file is
        // shared by its absolute path, and a path with no file behind it is shared unchanged.
        File file = new File(String.valueOf(Uri.parse(path)));
        if (path.startsWith("asset:///")) {
            // 拷贝图片到外部存储
            String tmpPath = ExternalStrageUtil.getExternalFilesDir(ime, "tmp") + File.separator + System.currentTimeMillis() + path.substring(path.lastIndexOf(File.separator, path.length()));
            FileUtils.copyAssetFileToDataDir(ime, path.substring("asset:///".length(), path.length()), tmpPath);
            // Asset copies are shared without the shareSub value.
            ShareHelper.shareFile(ime, packageName, tmpPath, null, listener);
        } else if (file.exists()) {
            ShareHelper.shareFileFromSource(ime, packageName, file.getAbsolutePath(), null, shareSub, listener);
        } else {
            ShareHelper.shareFileFromSource(ime, packageName, path, null, shareSub, listener);
        }
    }

    @Override
    public final void shareAsset(final Context context, String path, boolean crop, ShareListener listener, String shareSub) {

        String packageName = resolvePackageName();

        // 拷贝图片到外部存储
        String tmpPath = ExternalStrageUtil.getExternalFilesDir(ime, "tmp") + File.separator + System.currentTimeMillis() + path.substring(path.lastIndexOf(File.separator, path.length()));
        // The path here is already asset-relative, so no prefix is stripped, and the copy uses the
        // given context rather than the IME.
        FileUtils.copyAssetFileToDataDir(context, path, tmpPath);
        ShareHelper.shareFileWithFlag(ime, packageName, tmpPath, crop, shareSub, listener);
    }

    @Override
    public final void shareAssetAsSticker(final Context context, String path, boolean crop, ShareListener listener, String shareSub) {
        String packageName = resolvePackageName();
        saveAssetToDataDir(context, path, crop, listener, packageName, shareSub);
    }

    public final void saveAssetToDataDir(final Context context, String path, boolean crop, ShareListener listener, String packageName, String shareSub) {
        // 拷贝图片到外部存储
        String tmpPath = ExternalStrageUtil.getExternalFilesDir(ime, "tmp") + File.separator + System.currentTimeMillis() + path.substring(path.lastIndexOf(File.separator, path.length()));
        FileUtils.copyAssetFileToDataDir(context, path, tmpPath);
        ShareHelper.shareImageAsGif(ime, packageName, tmpPath, crop, shareSub, listener);
    }

    @Override
    public final void shareZipEntry(ZipFile zipFile, String path, ShareListener listener, String shareSub) {
        String packageName = resolvePackageName();

        // 拷贝图片到外部存储
        String tmpPath = ExternalStrageUtil.getExternalFilesDir(ime, "tmp") + File.separator + System.currentTimeMillis() + path;
        FileUtils.copyZipFileToDataDir(zipFile, path, tmpPath);
        // Shares with crop false and the fixed sub value "none" instead of shareSub.
        ShareHelper.shareFileWithFlag(ime, packageName, tmpPath, false, "none", listener);
    }

    @Override
    public final void shareZipEntryAsSticker(ZipFile zipFile, String path, ShareListener listener, String shareSub) {

        String packageName = resolvePackageName();
        // Zip stickers are always shared uncropped.
        saveZipToDataDir(zipFile, path, false, listener, packageName, shareSub);
    }

    public final void saveZipToDataDir(ZipFile zipFile, String path, boolean crop, ShareListener listener, String packageName, String shareSub) {
        // 拷贝图片到外部存储
        String tmpPath = ExternalStrageUtil.getExternalFilesDir(ime, "tmp") + File.separator + System.currentTimeMillis() + path;
        FileUtils.copyZipFileToDataDir(zipFile, path, tmpPath);
        ShareHelper.shareImageAsGif(ime, packageName, tmpPath, crop, shareSub, listener);
    }

    /**
     * Returns the current editor's package. For one specific host package whose private options
     * carry the sticker marker, it returns "PACKAGE_MORE" instead, after recording a counter and
     * hiding the keyboard.
     */
    private String resolvePackageName() {

        String packageName = ime.getCurrentInputEditorInfo().packageName;
        if (TextUtils.equals(packageName, "com.facemoji.lite.zte")) {
            String privateImeOptions = ime.getCurrentInputEditorInfo().privateImeOptions;
            if (privateImeOptions != null && privateImeOptions.contains("simejiglobal_extapk_sticker")) {
                packageName = "PACKAGE_MORE";
                StatisticUtil.recordId(100352);

                // hide the keyboard
                onCodeInput(-22, 0, 0, false);
                // The same -22 is also passed on as the width delta for onReleaseKey.
                onKeyReleased(-22, false);
            }
        }
        return packageName;
    }

    @Override
    public final void onBeforeInput(int code) {
        InputMediator controller = ime.controller;
        // Acts only for non-negative codes and delete (-5). For example, 97 and -5 clear the
        // clipboard suggestion, while -1 does not.
        if (!(code < 0 && code != -5)) {
            if (controller != null && controller.clipboardHelper.isEnabled()) {
                BaseSettings settings = controller.inputState.currentSettings;
                // The editor is notified only for normal fields while no hardware keyboard is
                // visible.
                if (!settings.editorAttributes.isSpecialField() && !settings.hardwareKeyboardVisible) {
                    controller.notifyChanged();
                }
                controller.clipboardHelper.suggestion = null;
            }
        }
    }

    @Override
    public final void onInputViewStarted() {
        if (inputLogic != null) {
            inputLogic.onStartInputView();
        }
    }

}
