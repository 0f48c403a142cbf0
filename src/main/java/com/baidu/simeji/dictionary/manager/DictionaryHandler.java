/*
 * Runs dictionary lookups for the keyboard on a dedicated HandlerThread and returns ranked
 * suggestion lists through callbacks. Callers build a DictionaryConfig with createRequest or
 * createSimpleRequest and pass it to dispatchRequest, which stores it in pendingRequest and posts
 * MSG_SET_DICTIONARY. handleMessage then reads the newest stored request, queries the facilitator,
 * reorders, case-adjusts and deduplicates the words, decides whether auto-correction applies and
 * calls the request's descriptor on the handler thread. requestCandidates wraps this for pointer
 * input under lock, translateEmoji and cancelTranslateEmoji post or drop MSG_TRANSLATE_EMOJI, and
 * reset clears both message kinds and disables requestCandidates.
 */
package com.baidu.simeji.dictionary.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.Dictionary.DictionaryWord;
import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.PointerBuffer;
import com.android.inputmethod.latin.SuggestionHelper;
import com.android.inputmethod.latin.SuggestionResult2;
import com.android.inputmethod.latin.SuggestionSource;
import com.android.inputmethod.latin.input.SuggestionListener;
import com.android.inputmethod.latin.input.language.LanguageChecker;
import com.android.inputmethod.latin.settings.CurrentSettings;
import com.android.inputmethod.latin.utils.BoundedSuggestionSet;
import com.android.inputmethod.latin.utils.StringUtils;
import com.baidu.facemoji.input.R;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.dictionary.DictionaryConfig;
import com.baidu.alredor.dictionary.DictionaryConfig.DictionaryConfigBuilder;
import com.baidu.alredor.dictionary.DictionaryType;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.appcontext.AppContextProvider.AppContextHolder;
import com.c.c.SubRegistry;
import com.lantavel.core.bridge.CoreRegistry;
import com.lantavel.core.ime.api.ImeHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the Callback of its own Handler, so every posted message is processed by handleMessage
 * on the worker thread, not on the caller's thread.
 */
public final class DictionaryHandler implements Handler.Callback {

    private static final String TAG = "DictionaryHandler";
    /**
     * handleMessage switches on these two codes and ignores any other what value.
     */
    public static final int MSG_SET_DICTIONARY = 1;
    public static final int MSG_TRANSLATE_EMOJI = 2;

    private final ImeHolder sessionContext;
    /**
     * Holds the latest request passed to dispatchRequest. Each call overwrites it, so when the
     * posted message is handled only the newest request is seen.
     */
    private DictionaryConfig pendingRequest;
    /**
     * Callback for the next MSG_TRANSLATE_EMOJI. As with pendingRequest, a later translateEmoji
     * call replaces it before the earlier message runs.
     */
    private SuggestionHelper.CandidatesCallback translateCallback;
    /**
     * requestCandidates holds this monitor while it checks enabled and then builds and dispatches
     * a request.
     */
    public final Object lock = new Object();
    final Handler handler;
    /**
     * Gates requestCandidates. reset and a result with end=true set it to false, and the manager's
     * getCurrentDictionary reads it.
     */
    public boolean enabled;
    /**
     * Set to System.currentTimeMillis() for each accepted requestCandidates call, and set back to
     * zero by reset or by an end result.
     */
    public long lastRequestTime;
    /**
     * Caches the key_suggestion_toast_show preference in three states: null until dispatchRequest
     * first reads it, then true once the check has run for a non-English locale.
     */
    private Boolean suggestionToastShown;
    /**
     * Shared holder, built from an empty token array, that is used whenever no preceding words are
     * supplied.
     */
    private static final SuggestionResult2 NO_PREVIOUS_WORDS = new SuggestionResult2(new SuggestionResult2.SuggestedToken[0]);

    /**
     * Each instance starts its own HandlerThread and binds the handler to that thread's looper, so
     * lookups never block the caller.
     */
    DictionaryHandler(ImeHolder sessionContext) {
        HandlerThread thread = new HandlerThread("DictionaryHandler");
        thread.start();
        this.handler = new Handler(thread.getLooper(), this);
        this.sessionContext = sessionContext;
    }

    /**
     * A null token matches everything, so this drops every queued message of both kinds.
     * requestCandidates stays disabled until enabled is set again.
     */
    public final void reset() {
        lastRequestTime = 0;
        enabled = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SET_DICTIONARY: {

                //If request ready again , ignore
                handler.removeMessages(MSG_SET_DICTIONARY);
                // Several dispatchRequest calls made before this runs collapse into one pass,
                // because the queued duplicates were just removed and only the newest config is
                // read here.
                DictionaryConfig req = pendingRequest;
                if (req == null) {
                    break;
                }

                // Strict requests come from createRequest/createSimpleRequest when the symbols
                // keyboard is shown or there is no word composer. They answer with an empty list
                // and never touch the dictionary.
                if (req.isStrict) {
                    req.descriptor.onResult(req, Dictionary.EMPTY);
                    break;
                }

                SuggestionHelper session = sessionContext.stateHolder.dictionaryManager.sessionProvider;

                InputController composer = req.composer;
                // Batch (gesture) input
                if (composer.isUpdating()) {

                    SuggestionResult2 holder = req.dictionaryHolder;
                    // Gesture lookups query the facilitator's inner dictionary directly instead of
                    // going through getCurrentDictionary().
                    BoundedSuggestionSet predictions = session.dictionary.dictionary.getSuggestions(composer, holder, req.priority);

                    // The words are copied into a new list so they can be replaced, moved and
                    // removed, while predictions keeps the locale that adjustCase needs.
                    ArrayList<DictionaryWord> suggestions = new ArrayList<DictionaryWord>(predictions);
                    int suggestionsCount = suggestions.size();
                    boolean isFirstCharCapitalized = composer.isFirstCharCapitalized();
                    boolean isAllUpper = composer.isAllCapitals();
                    if (isFirstCharCapitalized || isAllUpper) {
                        for (int i = 0; i < suggestionsCount; ++i) {
                            suggestions.set(i, SuggestionHelper.adjustCase(suggestions.get(i), predictions.locale,
                                    isAllUpper, isFirstCharCapitalized));
                        }
                    }
                    // Move the first word that is neither getSuggestionText() nor flagged 0x10000 to the front
                    for (int j = 0; j < suggestions.size(); j++) {
                        // The mask 0xf0000 keeps bits 16 to 19 of flags, and 65536 equals 0x10000,
                        // so a word with that nibble equal to exactly 1 is skipped. Example:
                        // [typed, A(flags 0x10000), B] becomes [B, typed, A]. If every word is
                        // skipped, the order stays as it was.
                        if (TextUtils.equals(suggestions.get(j).word, composer.getSuggestionText())
                                || (suggestions.get(j).flags & 0xf0000) == 65536) {
                            continue;
                        }
                        if (j != 0) {
                            suggestions.add(0, suggestions.remove(j));
                        }
                        break;
                    }

                    // Deduplication runs after the move, so the word just placed first survives
                    // over any later copy.
                    removeDuplicates(suggestions);
                    // Walking backward lets remove(i) run without skipping the element that shifts
                    // into index i. Any score below -2,000,000,000 is dropped.
                    for (int i = suggestions.size() - 1; i >= 0; i--) {
                        if (suggestions.get(i).score < -2000000000)
                            suggestions.remove(i);
                    }

                    final Dictionary words = new Dictionary(suggestions, true, false, req.minWordLength);
                    req.descriptor.onResult(req, words);
                    break;
                }


                // With no typed text and an empty tokens array there is nothing to look up, so the
                // empty list is returned.
                if (TextUtils.isEmpty(composer.getTypedWord()) && req.dictionaryHolder.tokens.length == 0) {
                    req.descriptor.onResult(req, Dictionary.EMPTY);
                    break;
                }

                BoundedSuggestionSet predictions;
                SuggestionResult2 holder = req.dictionaryHolder;
                CurrentSettings cache = req.cache;
                boolean isPreloaded = req.isPreloaded;
                String typedWord = composer.getTypedWord();
                // Example: the typed word "dont''" gives a count of 2 and a primaryString of
                // "dont". With no trailing quotes, primaryString is the typed word itself.
                int trailingTrimmed = StringUtils.getTrailingSingleQuotesCount(typedWord);

                // Strip trailing single quotes
                String primaryString = trailingTrimmed > 0
                        ? typedWord.substring(0, typedWord.length() - trailingTrimmed) : typedWord;

                // Typed lookups go through getCurrentDictionary(), and the trailing quote count is
                // passed on to the case adjustment.
                predictions = session.dictionary.getCurrentDictionary().getSuggestions(composer, holder, req.priority);
                ArrayList<DictionaryWord> suggestions = SuggestionHelper.adjustCaseAll(composer, predictions, trailingTrimmed);
                // This first deduplication runs on the adjusted list, so the kind of the surviving
                // top word decides topWord.
                removeDuplicates(suggestions);

                String topWord = null;
                if (!suggestions.isEmpty()) {
                    DictionaryWord topSuggestion = suggestions.get(0);
                    // Only a top word of kind 3 sets topWord, which in turn feeds isTyped below.
                    if (topSuggestion.kind == 3) {
                        topWord = topSuggestion.word;
                    }
                }

                // When the composer is not suggesting, the request counts as a prediction. That
                // rules out correction and selects the 6 or 7 input style.
                boolean isPrediction = !composer.isSuggesting();
                // Example: typing "a" gives a primaryString of length 1, so isTyped is false
                // unless the top word has kind 3.
                boolean isTyped = topWord != null || primaryString.length() > 1;

                // Every condition must hold. The order of the && terms matters, because
                // predictions.first() is only reached after !predictions.isEmpty() has passed.
                boolean correctionAvailable = isPreloaded
                        && isTyped
                        && !isPrediction
                        && !predictions.isEmpty()
                        && !hasDigits(typedWord)
                        && !composer.isAllCapitals()
                        && !composer.isRecapitalizing()
                        && session.dictionary.getCurrentDictionary().hasDictionaryForLocale()
                        && predictions.first().kind != 7;

                if (correctionAvailable) {
                    session.dictionary.getCurrentDictionary();
                    predictions.first();
                }

                // Set when the typed word is inserted at index 0, so that entry can be flagged
                // isTyped after the list is built.
                boolean typedWordValid = false;
                if (!TextUtils.isEmpty(typedWord) && suggestions.size() > 0) {

                    // If the typed word differs from the top suggestion and isRecapitalizing() is
                    // false, it goes first with Integer.MAX_VALUE score, correction is turned on and
                    // it is later marked isTyped. If it matches, correction is turned off.
                    if (!typedWord.equals(suggestions.get(0).word) && !composer.isRecapitalizing()) {
                        // Put the typed word on the first position
                        suggestions.add(0, new DictionaryWord(typedWord, Integer.MAX_VALUE, 0, DictionaryType.USER_TYPED,
                                -1, -1, 1));
                        // This replaces the conjunction computed above. An inserted typed word
                        // turns correction on even when, for example, the word contains digits.
                        // Only the no-auto-correct veto below can still turn it off.
                        correctionAvailable = true;
                        typedWordValid = true;
                    } else {
                        // Correction is turned off when the typed word already heads the list or
                        // when recapitalization is active.
                        correctionAvailable = false;
                    }
                }


                // This second pass drops any later copy of the inserted typed word. Example:
                // typing "teh" with [the, teh] gives [teh(MAX), the, teh], which becomes [teh,
                // the].
                removeDuplicates(suggestions);

                // mInputTypeNoAutoCorrect vetoes correction regardless of everything above.
                if (correctionAvailable && cache.mInputAttributes != null && cache.mInputAttributes.mInputTypeNoAutoCorrect) {
                    correctionAvailable = false;
                }

                boolean willAutoCorrect;
                if (correctionAvailable){
                    // After an insertion, index 1 holds the former top suggestion. If the second
                    // word has kind 11, auto-correct is blocked.
                    if (suggestions.size() > 1
                            && suggestions.get(1).kind == 11) {
                        willAutoCorrect = false;
                    }else {
                        willAutoCorrect = correctionAvailable;
                    }
                }else {
                    willAutoCorrect = correctionAvailable;
                }

                // Example: a non-prediction request from requestCandidates with end=true carries
                // minWordLength 3, so the style is 3. A prediction uses 7 when
                // predictions.isEnabled is set, otherwise 6.
                int inputStyle = isPrediction ? (predictions.isEnabled ? 7 : 6) : req.minWordLength;

                // Auto-correct also requires cache.mAutoCorrectionEnabledPerUserSettings.
                final Dictionary words = new Dictionary(suggestions, !isPrediction && !isTyped, willAutoCorrect && cache.mAutoCorrectionEnabledPerUserSettings, inputStyle);


                if (typedWordValid){
                    // Index 0 is the typed word inserted above. removeDuplicates kept it because
                    // it always keeps first occurrences.
                    words.getWord(0).isTyped = true;
                }

                // The descriptor runs on this handler thread, not on the UI thread.
                req.descriptor.onResult(req, words);

                break;
            }
            case MSG_TRANSLATE_EMOJI: {
                // Only the newest emoji request runs. translateCallback is read at this point, so
                // it belongs to the latest translateEmoji call.
                handler.removeMessages(MSG_TRANSLATE_EMOJI);
                SuggestionHelper.CandidatesCallback callback = translateCallback;
                // msg.obj carries the prevWord that was passed to translateEmoji.
                sessionContext.stateHolder.dictionaryManager.dictionary.fetchCandidates((String) msg.obj, callback);

                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "============ Translate Emoji =============");
                }
                break;
            }
        }
        return true;
    }

    /**
     * Does nothing while enabled is false. Results are cut to three words and handed to the
     * suggestion handler sub. end=true marks the final request: it disables further calls and
     * removes the config from that sub.
     */
    public final void requestCandidates(PointerBuffer buffer, int mode, boolean end) {
        synchronized (lock) {
            if (!enabled) {
                return;
            }
            lastRequestTime = System.currentTimeMillis();
            // This callback runs later on the handler thread, outside the lock taken here.
            SuggestionHelper.ResultCallback callback = new SuggestionHelper.ResultCallback() {

                @Override
                public final void onResult(DictionaryConfig config , Dictionary words) {
                    List<DictionaryWord> wordList = words.getWordList();
                    if (wordList != null) {
                        // The backward walk removes every index of 3 or more. Example: a list of 5
                        // words loses indexes 4 and 3, leaving 3 words.
                        for (int index = wordList.size() - 1; index >= 0; index--)
                            if (index >= 3)
                                wordList.remove(index);
                    }

                    // Event 320005 records the typed word when the trimmed list is empty.
                    if (wordList != null && wordList.size() == 0 && null != config.composer) {
                        StatisticLogger.logEvent(320005,config.composer.getTypedWord());
                    }
                    config.listener = words;
                    SubRegistry.getInstance().getSuggestionHandlerSub().addWord(config, end);
                    if (end) {
                        enabled = false;
                        lastRequestTime = 0;
                        SubRegistry.getInstance().getSuggestionHandlerSub().removeWord(config);
                    }
                }
            };
            // The pointer buffer is applied to the composer before the request is built, so
            // createRequest reads the updated composer.
            CoreRegistry.getInstance().inputLogic.getWordComposer().applyResult(buffer);
            // Arguments map by position: 3 or 2 becomes minWordLength (and later the input style),
            // mode becomes maxWordLength, and 0 goes to mode, so isUpdatable is false.
            DictionaryConfig request = createRequest( end ? 3 : 2, mode, 0, callback);
            dispatchRequest(request);
        }
    }

    @UiThread
    public final void dispatchRequest(DictionaryConfig config) {
        // The preference is read once per instance and cached after that.
        if (suggestionToastShown == null) {
            suggestionToastShown = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getInstance().getContext(), "key_suggestion_toast_show", false);
        }
        // The check runs only for a non-English locale. The toast appears only when that locale
        // has no system dictionary, and its text depends on whether the network is available.
        if (!suggestionToastShown && !DictionaryUtils.isEnglishLocale(DictionaryUtils.getCurrentLocale())) {
            if (!DictionaryUtils.hasSysDict(DictionaryUtils.getCurrentLocale())) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "check to show suggestion toast");
                }

                int msgId = R.string.toast_suggestion_update_with_network;
                Context context = AppContextHolder.getInstance().getContext();
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    msgId = R.string.toast_suggestion_update_without_network;
                }
                ToastManager.getInstance().showToast(msgId, Toast.LENGTH_SHORT);
                String family = SubtypeManager.getMixedInputFamily();
                String subtypeName = SubtypeManager.getCurrentSubtype().name;
                // Event 320004 is tagged with the mixed input family, or with the subtype name
                // when there is no family.
                StatisticLogger.logEvent(320004, family == null ? subtypeName : family);
            }
            // The flag is saved even when no toast was shown, so the check does not run again.
            AlredorMultiProcessPreference.saveBooleanPreference(AppContextHolder.getInstance().getContext(), "key_suggestion_toast_show", true);
            suggestionToastShown = true;
        }
        if (handler != null) {
            // Stored before posting, so handleMessage finds a request; a newer call replaces it
            // before an older message runs.
            pendingRequest = config;
            Message msg = handler.obtainMessage(MSG_SET_DICTIONARY);
            msg.sendToTarget();
        }
    }

    /**
     * Any pending emoji message is replaced rather than queued next to the new one.
     */
    public final void translateEmoji(String prevWord, SuggestionHelper.CandidatesCallback callback) {
        if (handler != null) {
            translateCallback = callback;
            handler.removeMessages(MSG_TRANSLATE_EMOJI);
            handler.sendMessage(handler.obtainMessage(MSG_TRANSLATE_EMOJI, prevWord));
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "Translate Emoji immediately");
            }
        }
    }

    /**
     * Drops a queued emoji lookup. A lookup already running on the handler thread is not stopped.
     */
    public final void cancelTranslateEmoji() {
        if (handler != null) {
            handler.removeMessages(MSG_TRANSLATE_EMOJI);
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "cancel Translate Emoji");
            }
        }
    }

    /**
     * Returns a strict (empty-answer) request when the symbols keyboard is shown or there is no
     * word composer. Otherwise it returns a full request whose priority is 64 for a CJK locale
     * and 3 for any other.
     */
    public final DictionaryConfig createRequest(int minWordLength, int maxWordLength, int mode, SuggestionHelper.ResultCallback descriptor) {
        if (SubRegistry.getInstance().getKeyboardSwitcherSub().isSymbols()) {
            DictionaryConfigBuilder builder = new DictionaryConfigBuilder();
            builder.descriptor = descriptor;
            DictionaryConfig request = builder.build();
            request.isStrict = true;
            return request;
        }

        // The settings captured here travel with the request. In handleMessage they decide
        // auto-correct and apply the no-auto-correct veto.
        CurrentSettings settings = sessionContext.stateHolder.cache.mCurrentSettings;
        SuggestionListener controller = CoreRegistry.getInstance().inputLogic;
        // The input logic's composer keeps the words before it itself, so it is read as it is.
        final InputController composer = controller.getWordComposer();

        if (composer == null) {
            DictionaryConfigBuilder builder = new DictionaryConfigBuilder();
            builder.descriptor = descriptor;
            DictionaryConfig request = builder.build();
            request.isStrict = true;
            return request;
        }

        // No preceding words are gathered here, so an empty typed word receives Dictionary.EMPTY
        // from handleMessage.
        SuggestionResult2 holder = NO_PREVIOUS_WORDS;

        boolean isCjk = LanguageChecker.isCjkLocale(settings.mLocale);
        DictionaryConfigBuilder builder = new DictionaryConfigBuilder();
        builder.descriptor = descriptor;
        builder.composer = composer;
        builder.minWordLength = minWordLength;
        builder.maxWordLength = maxWordLength;
        builder.dictionaryHolder = holder;
        builder.cache = settings;
        // The user's auto-correct setting also serves as isPreloaded, the first condition for
        // correction in handleMessage.
        builder.isPreloaded = settings.mAutoCorrectionEnabledPerUserSettings;
        builder.isUpdatable = mode == 1;
        builder.priority = isCjk ? 64 : 3;
        return builder.build();
    }

    /**
     * Uses the same strict fallbacks as createRequest, but maxWordLength is -1, the priority comes
     * from the caller, and an empty typed word gathers preceding words for prediction.
     */
    public final DictionaryConfig createSimpleRequest(int minWordLength, int mode, int priority, SuggestionHelper.ResultCallback descriptor) {
        if (SubRegistry.getInstance().getKeyboardSwitcherSub().isSymbols()) {
            DictionaryConfigBuilder builder = new DictionaryConfigBuilder();
            builder.descriptor = descriptor;
            DictionaryConfig request = builder.build();
            request.isStrict = true;
            return request;
        }

        CurrentSettings settings = sessionContext.stateHolder.cache.mCurrentSettings;
        SuggestionListener controller = CoreRegistry.getInstance().inputLogic;
        // The input logic's composer keeps the words before it itself, so it is read as it is.
        final InputController composer = controller.getWordComposer();

        if (composer == null) {
            DictionaryConfigBuilder builder = new DictionaryConfigBuilder();
            builder.descriptor = descriptor;
            DictionaryConfig request = builder.build();
            request.isStrict = true;
            return request;
        }

        // With nothing composed, the words before the cursor are what a prediction follows.
        SuggestionResult2 holder = NO_PREVIOUS_WORDS;
        if (composer.getTypedWord().length() == 0 && settings.mSpacingAndPunctuations != null
                && controller.getSettings() instanceof SuggestionSource) {
            // The result replaces the empty holder, so handleMessage can still look up predictions
            // when nothing has been typed.
            holder = ((SuggestionSource) controller.getSettings()).getSuggestions(settings.mSpacingAndPunctuations, 1, null, null, false);
        }

        DictionaryConfigBuilder builder = new DictionaryConfigBuilder();
        builder.descriptor = descriptor;
        builder.composer = composer;
        builder.minWordLength = minWordLength;
        builder.maxWordLength = -1;
        builder.dictionaryHolder = holder;
        builder.cache = settings;
        builder.isPreloaded = settings.mAutoCorrectionEnabledPerUserSettings;
        builder.isUpdatable = mode == 1;
        builder.priority = priority;
        return builder.build();
    }

    /**
     * Character.isDigit accepts any Unicode decimal digit, so a word such as "abc1" blocks
     * correction.
     */
    private static boolean hasDigits(String word) {
        for (int i = 0; i < word.length(); i++) {
            if (Character.isDigit(word.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first of words with the same text, in place.
     */
    private static void removeDuplicates(ArrayList<DictionaryWord> suggestions) {
        // Walks from the end so that removing index i leaves the earlier indexes unchanged, at a
        // cost of O(n²) in the list size. Example: [a, b, a, c, b] becomes [a, b, c].
        for (int i = suggestions.size() - 1; i > 0; i--) {
            String word = suggestions.get(i).word;
            for (int j = 0; j < i; j++) {
                if (TextUtils.equals(word, suggestions.get(j).word)) {
                    suggestions.remove(i);
                    break;
                }
            }
        }
    }
}
