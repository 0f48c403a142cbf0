/*
 * Connects the keyboard's input flow to an AlredorDictionary engine. Queries such as
 * getSuggestions, fetchCandidates and getStrokeString run on the calling thread against whatever
 * dictionary is current. Loading, unloading, resets, word selections, undos, history updates and
 * enter events are instead posted as numbered messages to MessageHandler on the looper given to
 * the constructor. The dictionary field is shared between the two sides: in this class only the
 * handler assigns it, after renaming pending temporary dictionary files into place. Callers read
 * it without locks and handle it being null or not ready.
 */
package com.baidu.simeji.dictionary.facilitator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.PointerBuffer;
import com.android.inputmethod.latin.SuggestionHelper;
import com.android.inputmethod.latin.SuggestionResult2;
import com.android.inputmethod.latin.input.SpacingHelper;
import com.android.inputmethod.latin.utils.BoundedSuggestionSet;
import com.android.inputmethod.suggestion.Suggestion;
import com.appcontext.AppContextProvider;
import com.baidu.alredor.common.statistic.KeyboardTracker;
import com.baidu.alredor.common.statistic.PerformanceSwitch;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.simeji.common.tracker.TimeTracker;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.debug.ServerEnvironment;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.simeji.dictionary.AlredorDictionary;
import com.baidu.simeji.dictionary.engine.Candidate;
import com.baidu.simeji.dictionary.engine.KeyStroke;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.abtest.AbTestManager;
import com.lantavel.core.ime.api.view.emoji.util.EmojiSkinTone;
import debug.DebugConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class AlredorDictionaryFacilitator extends AbstractDictionaryFacilitator {

    /**
     * Current engine wrapper, or null before a load, after an unload, or when the native library
     * is missing. Several readers copy it into a local first so that one call sees a single
     * instance.
     */
    AlredorDictionary dictionary;
    /**
     * Overwritten, possibly with null, by each loadLocale call that triggers a reload; message 4
     * invokes whichever callback is current when it runs.
     */
    LoadCallback reloadCallback;
    /**
     * Updated on the caller's thread as soon as loadLocale passes its null check, ahead of the
     * handler-side load, and left unchanged by unloadDictionary.
     */
    private Locale locale;
    public final MessageHandler messageHandler;

    /**
     * Every message this facilitator posts is handled on the given looper's thread.
     */
    public AlredorDictionaryFacilitator(Looper looper) {
        messageHandler = new MessageHandler(looper);
    }

    @Override
    public final Locale getLocale() {
        return locale;
    }

    @Override
    public final void loadLocale(Locale newLocale, boolean reload, LoadCallback callback,
            boolean has_space,
            boolean isDownload) {
        // A null locale returns before any state changes, and the callback is never invoked.
        if (newLocale == null) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("AlredorDictionaryFacilitator", isDownload + " :: mLocale = " + this.locale + " newLocale = " + newLocale);
        }
        // Example: with en_US loaded, loadLocale(en_US, false, ...) posts nothing and the callback
        // is not called, while loadLocale(fr_FR, false, ...) or loadLocale(en_US, true, ...) posts
        // a load.
        boolean reloadDictOnLocaleChange = !newLocale.equals(this.locale);
        this.locale = newLocale;
        boolean shouldReloadDictionary =
                reloadDictOnLocaleChange
                        || reload;
        if (DebugLog.DEBUG) {
            DebugLog.d("AlredorDictionaryFacilitator", "current reload " + shouldReloadDictionary);
        }
        if (shouldReloadDictionary) {
            String localeString = newLocale.toString();
            // The callback and locale string are not carried in the message; the handler reads
            // both fields when message 4 runs.
            reloadCallback = callback;
            messageHandler.localeString = localeString;
            // Cancels a queued unload, so the current dictionary is not torn down before the load
            // that replaces it.
            messageHandler.handler.removeMessages(5);
            Message m = messageHandler.handler.obtainMessage(4);
            Bundle data = new Bundle();
            // These flags travel in the message bundle; case 4 reads is_download when it
            // constructs the new dictionary.
            data.putBoolean("Language_has_spaces", has_space);
            data.putBoolean("is_download", isDownload);
            m.setData(data);
            m.sendToTarget();
        }
    }

    @Override
    public final void unloadDictionary() {
        // Clearing localeString makes any load message that is still queued return early in case
        // 4.
        messageHandler.localeString = null;
        messageHandler.handler.removeMessages(4);
        // Passing null drops every pending message and callback on this handler, including queued
        // selections, history updates and resets, before the unload itself is posted.
        messageHandler.handler.removeCallbacksAndMessages(null);
        messageHandler.handler.obtainMessage(5).sendToTarget();
    }

    @Override
    public final boolean hasDictionaryForLocale() {
        // A null locale gives false before any mixed input family is checked.
        if (this.locale == null) {
            return false;
        }
        // A system dictionary for any mixed input family is enough; only if none has one is the
        // current locale's own system dictionary checked.
        String[] inputs = SubtypeManager.getMixedInputFamilyArray();
        if (inputs != null) {
            for (int i = 0; i < inputs.length; i++) {
                if (DictionaryUtils.hasSysDict(inputs[i])) {
                    return true;
                }
            }
        }
        return DictionaryUtils.hasSysDict(this.locale.toString());
    }

    @Override
    public final void commitSuggestion(final String text, String input, SuggestionResult2 results,
            String[] after,
            String[] texts,
            boolean enableSpaceAfterPicking,
            boolean isCommit,
            boolean pickEvent) {
        // Builds the words that precede the commit from the result tokens. Null results give four
        // empty strings, and a null token or empty token text becomes an empty string at its
        // index.
        SuggestionResult2.SuggestedToken[] tokens = results != null ? results.tokens : null;
        String[] beforeArray = tokens == null ? new String[]{"", "", "", ""} :
                new String[tokens.length];
        for (int i = 0; tokens != null && i < tokens.length; i++) {
            beforeArray[i] = "";
            if (tokens[i] != null) {
                beforeArray[i] = TextUtils.isEmpty(tokens[i].text) ? "" : tokens[i].text.toString();
            }
        }
        // This reverseWords result feeds both the selection and the history pushes below.
        String[] reversedBefore = SpacingHelper.reverseWords(beforeArray);

        // texts must hold at least three entries, because indexes 1 and 2 are read
        // unconditionally. When either is non-empty, an undo is posted for their concatenation:
        // texts[1] "ab" and texts[2] "cd" give {"abcd"}.
        if (!TextUtils.isEmpty(texts[1]) || !TextUtils.isEmpty(texts[2])) {
            String[] textArray = new String[]{
                    (!TextUtils.isEmpty(texts[1]) ? texts[1] : "")
                            + (!TextUtils.isEmpty(texts[2]) ? texts[2] : "")};
            // When texts[1] is non-empty, the before words go through shiftWords before they are
            // reversed.
            String[] reversedUndoBefore = SpacingHelper.reverseWords(!TextUtils.isEmpty(texts[1])
                    ? SpacingHelper.shiftWords(beforeArray) : beforeArray);
            // The undo is built and queued before the selection, because selectWords with pinyin
            // true overwrites texts[1] and texts[2] in this same array.
            messageHandler.undoSelect(reversedUndoBefore, textArray, after);
        }
        if (isCommit) {
            messageHandler.selectWords(reversedBefore, texts, after, true, pickEvent);
        }

        // text must be non-null and non-empty whenever enableSpaceAfterPicking is true, since its
        // first code point is read. History is rebuilt only when no input remains and the text
        // does not start with an emoji. The handler runs the clear, then each reversed before
        // word, then the committed text, in posting order, and it skips empty entries.
        if (enableSpaceAfterPicking && !EmojiSkinTone.isEmojiCodePoint(text.codePointAt(0)) && TextUtils.isEmpty
                (input)) {
            messageHandler.clearHistory();
            for (int i = 0; i < reversedBefore.length; i++) {
                pushHistory(reversedBefore[i]);
            }
            pushHistory(text);
        }
    }

    @Override
    public final BoundedSuggestionSet getSuggestions(InputController inputController,
            SuggestionResult2 results, int prevWordCount) {

        // Unlike commitSuggestion, results must be non-null and results.tokens must have at least
        // one entry.
        BoundedSuggestionSet suggestionSet = new BoundedSuggestionSet(locale, prevWordCount, results.tokens.length == 0);

        // An empty set is returned when no dictionary is loaded, for example before the first load
        // or when the native library is missing.
        AlredorDictionary dictionary = this.dictionary;
        if (dictionary == null) {
            return suggestionSet;
        }
        // Mixed locales are refreshed on every query; outside the debug configuration the super
        // mini locales are refreshed as well.
        dictionary.refreshMixedLocales();
        if (!DebugConfig.isEnabled()) {
            AbTestManager.getInstance();
            AbTestManager.isSuperMiniDic();
            dictionary.refreshSuperMiniLocales();
        }

        // first becomes true only on the prediction path with at least one candidate, and it then
        // marks every resulting word as predicted.
        boolean first = false;
        // composingWord holds getTypedWord() and previousWord holds getComposingWord(); the
        // typed-key lookup below prefers the latter.
        String composingWord = inputController.getTypedWord();
        final String previousWord = inputController.getComposingWord();
        if (TimeTracker.TIME_DEBUG) {
            Bundle eventDesc = new Bundle();
            eventDesc.putString("input", composingWord);
            TimeTracker.startTrack("event_get_suggestions4own", eventDesc);
        }

        TimeManager timeManager = TimeManager.Holder.getInstance();
        if (PerformanceSwitch.isPerformanceEnabled()) {
            timeManager.startTiming("dictionary_suggest");
        }

        // Checked in priority order: an upper-case first letter gives 3 only when neither
        // isAllCapitals() nor isRecapitalizing() holds.
        int proximityInfoHandle;
        if (inputController.isAllCapitals()) {
            proximityInfoHandle = 1;
        } else if (inputController.isRecapitalizing()) {
            proximityInfoHandle = 4;
        } else if (!TextUtils.isEmpty(composingWord) && Character.isUpperCase(composingWord.charAt(0))) {
            proximityInfoHandle = 3;
        } else {
            proximityInfoHandle = 0;
        }

        // candidates stays null whenever dictionary.ready is false or the session or engine is
        // null; null and an empty array both produce zero words.
        Candidate[] candidates = null;
        ArrayList<Dictionary.DictionaryWord> resultList = new ArrayList<>();
        String composingBufferStr = inputController.getComposingBuffer().composingText.toString();

        // Three paths: while isUpdating(), convert() works on the getResult() pointers; a non-empty
        // composing word looks up key strokes; otherwise a prediction is made with nothing
        // composed.
        if (inputController.isUpdating()) {
            if (!dictionary.ready || dictionary.session == null || dictionary.engine == null) {
                // Candidates is null.
            } else {
                // getResult() must be non-null on this path, because its coordinates are read
                // without a check, unlike the typed path below. A failed convert yields an empty
                // array rather than null.
                if (dictionary.session.convert(inputController.getResult().xCoords.getPrimitiveArray(),
                        inputController.getResult().yCoords.getPrimitiveArray(), proximityInfoHandle, prevWordCount)) {
                    candidates = dictionary.session.getCandidates();
                } else {
                    candidates = new Candidate[0];
                }
            }
        } else if (!TextUtils.isEmpty(composingWord)) {
            // Typed keys carry no pointers: the strokes are then the letters alone.
            PointerBuffer pointers = inputController.getResult();
            KeyStroke[] keys = AlredorDictionary.toKeyStrokes(inputController.getTypedWord(),
                    pointers != null ? pointers.xCoords.getPrimitiveArray() : new int[0],
                    pointers != null ? pointers.yCoords.getPrimitiveArray() : new int[0]);
            if (!dictionary.ready || dictionary.session == null || dictionary.engine == null) {
                // Candidates is null.
            } else {
                // A non-empty getComposingWord() value is looked up; otherwise the typed word is
                // used, in both cases together with the strokes.
                String targetInput = TextUtils.isEmpty(previousWord) ? composingWord : previousWord;
                candidates = dictionary.session.getCandidates(targetInput, keys, proximityInfoHandle, prevWordCount, composingBufferStr);
                // A typed word with no candidates is counted through event 100300; in a test
                // environment each candidate is also logged in debug builds.
                if (candidates == null || candidates.length == 0) {
                    StatisticLogger.logEventById(100300);
                } else {
                    if (ServerEnvironment.isTestEnvironment()) {
                        for (int i = 0; i < candidates.length; i++) {
                            if (DebugLog.DEBUG) {
                                DebugLog.d("AlredorDictionary", "candidates[" + i + "] : " + candidates[i].toString());
                            }
                        }
                    }
                }
            }
        } else {
            // Predictions are asked for only when getSuggestions() and getSuggestionText() are
            // empty. If getSuggestions() has entries, an empty set is returned.
            ArrayList<Suggestion> suggestions = inputController.getSuggestions();
            if (suggestions == null || suggestions.size() == 0) {
                if (TextUtils.isEmpty(inputController.getSuggestionText())) {
                    if (!dictionary.ready || dictionary.session == null || dictionary.engine == null) {
                        // Candidates is null.
                    } else {
                        // This prediction call is the only source of candidates that sets first.
                        candidates = dictionary.session.getCandidates(0, prevWordCount, composingBufferStr);
                    }
                    if (candidates != null && candidates.length != 0) {
                        first = true;

                        // The two scans ask whether at least one candidate has getProperty(15)
                        // different from 3, and whether at least one has it equal to 3; each match
                        // logs its own event. Example: flags {3, 0} log both events, while {3, 3}
                        // logs only the second.
                        boolean firstSogouWord = false;
                        for (int index = 0; index < candidates.length; index++) {
                            int flag = candidates[index].getProperty(15);
                            boolean isDownload = (flag == 3);
                            if (!isDownload) {
                                firstSogouWord = true;
                                break;
                            }
                        }
                        boolean firstDownWord = false;
                        for (int index = 0; index < candidates.length; index++) {
                            int flag = candidates[index].getProperty(15);
                            boolean isDownload = (flag == 3);
                            if (isDownload) {
                                firstDownWord = true;
                                break;
                            }
                        }
                        if (firstSogouWord) {
                            StatisticLogger.logEventById(100220);
                        }
                        if (firstDownWord) {
                            StatisticLogger.logEventById(100329);
                        }
                    }
                }
            } else {
                return suggestionSet;
            }
        }
        // The second constructor argument counts down with position while index counts up: three
        // candidates pass 2, 1, 0 and 0, 1, 2 respectively.
        int candidateCount = candidates == null ? 0 : candidates.length;
        for (int index = 0; index < candidateCount; index++) {
            Candidate candidate = candidates[index];
            String text = candidate.text;
            String composingString = candidate.reading;
            Dictionary.DictionaryWord
                    entry = new Dictionary.DictionaryWord(text, candidateCount - 1 - index, 0, dictionary, 0, 0,
                    candidate.property, 0, composingString, index, candidate.lang);

            // Each compared value lies inside its mask: 15 covers bits 0–3, 240 bits 4–7, 768 bits
            // 8–9, 61440 bits 12–15 and 3145728 bits 20–21. The word keeps the whole property in
            // flags, where readers test those bits.
            if (first) {
                entry.isPredicted = true;
            } else {
                entry.isPredicted = false;
            }
            // 候选词自带的性质属性
            entry.flags = candidate.property;
            if (DebugLog.DEBUG) {
                DebugLog.d("AlredorDictionary", "后端word:" + entry.word);
                DebugLog.d("AlredorDictionary", "后端isSystem:" + (candidate.getProperty(3145728) == 1048576));
            }
            resultList.add(entry);
        }

        timeManager = TimeManager.Holder.getInstance();
        if (PerformanceSwitch.isPerformanceEnabled()) {
            timeManager.stopTiming("dictionary_suggest");
        }
        if (TimeTracker.TIME_DEBUG) {
            Bundle eventDesc = new Bundle();
            eventDesc.putString("input", composingWord);
            TimeTracker.endTrack("event_get_suggestions4own", eventDesc);
        }

        // The words are added to the set and, when its suggestions list exists, appended there
        // too, in candidate order.
        suggestionSet.addAll(resultList);
        if (suggestionSet.suggestions != null) {
            suggestionSet.suggestions.addAll(resultList);
        }
        return suggestionSet;
    }

    @Override
    public final void undoSelect(String[] before, String[] texts, String[] after) {
        // Applies the same empty check as commitSuggestion's undo and is handled in posting order
        // with other session messages.
        messageHandler.undoSelect(before, texts, after);
    }

    @Override
    public final void selectWords(String[] before, String[] texts, String[] after, boolean pickEvent) {
        // Passes pinyin false, so texts reach the engine without the merge that commitSuggestion
        // requests.
        messageHandler.selectWords(before, texts, after, false, pickEvent);
    }

    @Override
    public final int[] getDictionaryIds() {
        // Null when there is no dictionary or its engine is absent; otherwise the ids are copied
        // in loadedDictIds order.
        if (dictionary == null) {
            return null;
        }
        AlredorDictionary dic = dictionary;
        if (dic.engine == null) {
            return null;
        }
        int ids[] = new int[dic.loadedDictIds.size()];
        for (int i = 0; i < dic.loadedDictIds.size(); i++) {
            ids[i] = dic.loadedDictIds.get(i);
        }
        return ids;
    }

    @Override
    public final void fetchCandidates(String word,
            SuggestionHelper.CandidatesCallback callback) {
        AlredorDictionary dic;
        Candidate[] candidates;
        // Runs synchronously on the calling thread, and the callback is always invoked. It
        // receives null when the dictionary is missing or not ready, the word is null, the engine
        // is absent, or convert fails.
        if (dictionary != null && (dic = dictionary).ready && word != null && dic.engine != null
                && dic.session.convert(word, 6, 3, "")) {
            candidates = dic.session.getCandidates();
        } else {
            candidates = null;
        }
        callback.onCandidates(candidates);
    }

    public final void pushHistory(CharSequence text) {
        messageHandler.sendPushHistory(text);
    }

    @Override
    public final int getMaxSuggestionCount() {
        // Falls back to the base value of 3 while no dictionary is loaded.
        if (dictionary != null)
            return dictionary.wordLimit;
        else
            return super.getMaxSuggestionCount();
    }

    @Override
    public final void notifyEnter() {
        // Queued, so the enter event reaches the session after any selections posted before it.
        messageHandler.handler.obtainMessage(3).sendToTarget();
    }

    /**
     * Resets the engine session (its input and context) on the handler thread.
     */
    @Override
    public final void reset() {
        messageHandler.handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public final String getStrokeString(KeyStroke[] strokes, String mode) {
        if (dictionary == null)
            return null;

        AlredorDictionary dic = dictionary;
        // Returns null for a missing dictionary or engine, for null or empty strokes, or for a
        // null engine result; otherwise the bytes are decoded with the platform default charset.
        if (dic.engine == null || strokes == null || strokes.length <= 0)
            return null;

        byte[] result = dic.engine.getInputStroke(mode, strokes);
        if (result == null) {
            return null;
        }

        return new String(result);
    }

    /**
     * Runs each dictionary-changing request on the looper thread, one message at a time, so the
     * session sees selections, undos, history changes and loads in the order they were posted.
     */
    public final class MessageHandler implements Handler.Callback {
        public final Handler handler;
        /**
         * Written after each load and each unload.
         */
        private String currentLocale;
        /**
         * Written by loadLocale and unloadDictionary on the caller's thread and read when message
         * 4 runs, so a load uses the latest value rather than the one current when it was posted.
         */
        String localeString;
        private final boolean reloadDisabled = false;

        MessageHandler(Looper looper) {
            handler = new Handler(looper, this);
        }

        @Override
        public final boolean handleMessage(Message msg) {
            // Each case works on this snapshot of the shared field; only cases 4 and 5 assign the
            // field itself.
            AlredorDictionary dictionary = AlredorDictionaryFacilitator.this.dictionary;
            switch (msg.what) {
                case 1: // reset session
                    // Like the other session cases, this does nothing when the dictionary, session
                    // or engine is null, so such requests are dropped rather than retried.
                    if (dictionary != null &&
                            dictionary.session != null && dictionary.engine != null) {
                        dictionary.session.reset();
                    }
                    break;
                case 2: // select
                    if (dictionary != null) {
                        Bundle data = msg.getData();
                        String[] before = data.getStringArray("before");
                        String[] resultString = data.getStringArray("texts");
                        String[] after = data.getStringArray("after");
                        // learn carries the pickEvent flag the facilitator was given.
                        boolean learn = data.getBoolean("learn");
                        if (dictionary.session != null && dictionary.engine != null) {
                            dictionary.session.select(before, resultString, after, learn);
                        }
                    }
                    break;
                case 8: // undo select
                    if (dictionary != null) {
                        Bundle data = msg.getData();
                        String[] before = data.getStringArray("before");
                        String[] resultString = data.getStringArray("texts");
                        String[] after = data.getStringArray("after");
                        if (dictionary.session != null && dictionary.engine != null) {
                            dictionary.session.undoSelect(before, resultString, after);
                        }
                    }
                    break;
                case 9: // clear history
                    if (dictionary != null &&
                            dictionary.session != null && dictionary.engine != null) {
                        dictionary.session.clearHistory();
                    }
                    break;
                case 6: // push history
                    if (dictionary != null) {
                        // Null or empty text is skipped, so the empty before words pushed by
                        // commitSuggestion add nothing.
                        CharSequence cand = (CharSequence) msg.obj;
                        if (!TextUtils.isEmpty(cand) &&
                                dictionary.session != null && dictionary.engine != null) {
                            dictionary.session.pushHistory(cand.toString());
                        }
                    }
                    break;
                case 13: // clear learn
                    if (dictionary != null) {
                        if (dictionary != null &&
                                dictionary.session != null && dictionary.engine != null) {
                            dictionary.engine.clearLearn();
                        }
                        DebugLog.d("AlredorDictionaryFacilitator", "clear Learn");
                    }
                    break;
                case 11: // flush learn
                    if (dictionary != null) {
                        boolean result = dictionary != null &&
                                dictionary.session != null && dictionary.engine != null ? dictionary.engine.flushLearn() : false;
                        DebugLog.d("AlredorDictionaryFacilitator", "flush Learn : " + result);
                    }
                    break;
                case 4: { // load locale
                    String newLocale = localeString;
                    // An empty localeString, for example after unloadDictionary ran later than
                    // this load was posted, abandons the load.
                    if (TextUtils.isEmpty(newLocale)) {
                        return true;
                    }
                    // Drops later queued loads. Example: loadLocale(de) then loadLocale(fr) before
                    // this runs post two loads; the first one handled loads fr, keeps its own
                    // bundle flags, and removes the second.
                    this.handler.removeMessages(4);
                    // A ready old dictionary is reset before files move. Files are migrated in
                    // both branches, and the callback, when set, runs after migration and before
                    // the new dictionary is built below.
                    if (dictionary != null && dictionary.ready) {
                        dictionary.reset();

                        long startTime = System.currentTimeMillis();
                        KeyboardTracker.startTiming("event_reload_dictionary");

                        migrateDictionaryFiles(newLocale);
                        if (DebugLog.DEBUG) {
                            DebugLog.d("AlredorDictionaryFacilitator", "check need " + (System.currentTimeMillis() - startTime));
                        }
                        if (reloadCallback != null) {
                            LoadCallback callback = reloadCallback;
                            AlredorDictionaryFacilitator.this.hasDictionaryForLocale();
                            callback.onLoaded();
                        }
                    } else {
                        KeyboardTracker.startTiming("event_reload_dictionary");
                        migrateDictionaryFiles(newLocale);
                        if (reloadCallback != null) {
                            LoadCallback callback = reloadCallback;
                            AlredorDictionaryFacilitator.this.hasDictionaryForLocale();
                            callback.onLoaded();
                        }
                    }
                    Bundle data = msg.getData();
                    data.getBoolean("Language_has_spaces", false);
                    boolean isDownload = data.getBoolean("is_download", false);
                    // The old dictionary is replaced, never reused; if the native library is
                    // missing the field ends null, and queries then return empty results.
                    AlredorDictionaryFacilitator.this.dictionary = null;
                    AlredorDictionaryFacilitator.this.dictionary = new AlredorDictionary(newLocale, "main", isDownload);
                    if (AlredorDictionary.isLibraryLoaded()) {
                        AlredorDictionaryFacilitator.this.dictionary.createEngine();
                    } else {
                        AlredorDictionaryFacilitator.this.dictionary = null;
                    }

                    currentLocale = newLocale;
                    break;
                }
                case 5: // unload locale
                    // Removes duplicate unloads, then resets and drops the old dictionary, so
                    // getSuggestions returns empty sets until the next load.
                    this.handler.removeMessages(5);
                    if (dictionary != null) {
                        dictionary.reset();
                    }
                    AlredorDictionaryFacilitator.this.dictionary = null;
                    currentLocale = null;
                    break;
                case 7: // update config
                    // Posted only through scheduleConfigUpdate.
                    if (dictionary != null) {
                        dictionary.updateKeyboardLayout();
                    }
                    break;
                case 3: // enter
                    if (dictionary != null &&
                            dictionary.session != null && dictionary.engine != null) {
                        dictionary.session.enter();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        final void selectWords(String[] before, String[] texts, String[] after, boolean pinyin, boolean learn) {
            // Nothing is posted when every word in all three arrays is null or empty.
            if (allWordsEmpty(before, texts, after)) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("AlredorDictionaryFacilitator", "all words empty");
                }
                return;
            }

            String oldFirstText = null;
            // With pinyin true the caller's array is changed in place: {"ab", "x", "cd"} becomes
            // {"abcd", "", ""}, so texts needs three entries and a non-null texts[0].
            if (pinyin) {
                oldFirstText = texts[0];
                texts[0] = texts[0].concat(texts[2]);
                texts[1] = "";
                texts[2] = "";
            }
            String[] resultStringArray = texts;
            // A mixed emoji first text replaces the array with {oldFirstText, ""}; oldFirstText is
            // the text before the merge, and it is null when pinyin is false.
            if (!TextUtils.isEmpty(texts[0]) && EmojiSkinTone.isMixedEmoji(texts[0])) {
                resultStringArray = new String[]{oldFirstText, ""};
            }

            // The arrays travel in a Bundle, and case 2 reads them back by these keys.
            Message msg = handler.obtainMessage();
            msg.what = 2;
            Bundle data = new Bundle();
            data.putStringArray("before", before);
            data.putStringArray("after", after);
            data.putStringArray("texts", resultStringArray);
            data.putBoolean("learn", learn);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        final void sendPushHistory(CharSequence text) {
            // The text is carried as msg.obj and read back by case 6.
            Message msg = handler.obtainMessage(6, text);
            msg.sendToTarget();
        }

        final void undoSelect(String[] before, String[] texts, String[] after) {
            // Same empty check as selectWords; here texts are sent unmerged.
            if (allWordsEmpty(before, texts, after)) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("AlredorDictionaryFacilitator", "all words empty");
                }
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = 8;
            Bundle data = new Bundle();
            data.putStringArray("before", before);
            data.putStringArray("after", after);
            data.putStringArray("texts", texts);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        public final void clearHistory() {
            Message msg = handler.obtainMessage(9);
            msg.sendToTarget();
        }

        /**
         * Removing queued updates first means a burst of calls made before the handler runs
         * performs a single layout update.
         */
        public final void scheduleConfigUpdate() {
            handler.removeMessages(7);
            Message msg = handler.obtainMessage(7);
            msg.sendToTarget();
        }
    }

    /**
     * Returns true only when every entry of all three arrays is null or empty; the arrays
     * themselves must be non-null. Example: {"", null}, {""}, {} gives true, while any non-empty
     * entry returns false at once.
     */
    static boolean allWordsEmpty(String[] before, String[] texts, String[] after) {
        for (int index = 0; index < before.length; index++) {
            String word = before[index];
            if (!TextUtils.isEmpty(word) && !word.equals("")) {
                return false;
            }
        }
        for (int index = 0; index < texts.length; index++) {
            String word = texts[index];
            if (!TextUtils.isEmpty(word) && !word.equals("")) {
                return false;
            }
        }
        for (int index = 0; index < after.length; index++) {
            String word = after[index];
            if (!TextUtils.isEmpty(word) && !word.equals("")) {
                return false;
            }
        }
        return true;
    }

    private static void renameDictionaryFile(String locale) {
        // An empty name does nothing, and the rename happens only if the temporary system
        // dictionary file exists.
        if (TextUtils.isEmpty(locale)) {
            return;
        }
        String tmpFile = DictionaryUtils.getSysTmpDictPath(locale);
        if (new File(tmpFile).exists()) {
            FileUtils.renameFile(tmpFile, DictionaryUtils.getSysDictPath(locale));
        }
    }

    /**
     * Renames pending temporary files for the locale into their final paths: the system dictionary
     * when its temp exists, and the emoji dictionary when a temp is reported. The mini system
     * dictionary moves only while no full system dictionary exists, followed by the EMOJIT system
     * dictionary. English locales also get miniIN, superminiIN and the locale's system and emoji
     * temps. Case 4 calls this on the handler thread before the new dictionary is created.
     */
    public static void migrateDictionaryFiles(String locale) {
        boolean hasSysDictTmp = !TextUtils.isEmpty(locale) && DictionaryUtils.hasSysTmpDict(locale) && new File(DictionaryUtils.getSysTmpDictPath(locale)).exists();
        if (hasSysDictTmp) {
            FileUtils.renameFile(DictionaryUtils.getSysTmpDictPath(locale), DictionaryUtils.getSysDictPath(locale));
        }

        if (DictionaryUtils.hasEmojiTmpDict(locale)) {
            FileUtils.renameFile(DictionaryUtils.getEmojiTmpDictPath(locale), DictionaryUtils.getEmojiDictPath(locale));
        }

        boolean hasMiniSysDictTmp = !TextUtils.isEmpty(locale) && !DictionaryUtils.hasSysDict(locale) && DictionaryUtils.hasMiniSysTmpDict(locale) && new File(DictionaryUtils.getMiniSysTmpDictPath(locale)).exists();
        if (hasMiniSysDictTmp) {
            FileUtils.renameFile(DictionaryUtils.getMiniSysTmpDictPath(locale), DictionaryUtils.getMiniSysDictPath(locale));
        }

        boolean hasEmojiDict = DictionaryUtils.hasSysDict("EMOJIT");
        if (hasEmojiDict) {
            renameDictionaryFile("EMOJIT");
        }

        boolean isEnglishLocale = DictionaryUtils.isEnglishLocale(locale);
        if (isEnglishLocale) {
            // move pending mini and super mini dictionary files into place
            renameDictionaryFile("miniIN");
            renameDictionaryFile("superminiIN");

            if (locale != null) {
                FileUtils.renameFile(DictionaryUtils.getSysTmpDictPath(locale), DictionaryUtils.getSysDictPath(locale));

                FileUtils.renameFile(DictionaryUtils.getEmojiTmpDictPath(locale), DictionaryUtils.getEmojiDictPath(locale));
            }
        }
    }

    @Override
    public final void applyPendingConfig() {
        // The shared preference flag is cleared before the switch status is applied, so each
        // raised flag is applied once; with no dictionary the flag stays set for a later call.
        if (dictionary != null && AlredorMultiProcessPreference.getBooleanPreference(AppContextProvider.AppContextHolder.getInstance().getContext(),
                "key_ime_config_data_update", false)) {
            AlredorMultiProcessPreference.saveBooleanPreference(AppContextProvider.AppContextHolder.getInstance().getContext(),
                    "key_ime_config_data_update", false);
            AlredorDictionary.applySwitchStatus();
        }
    }

    @Override
    public final String getDictionaryVersion() {
        // Returns the dictionary directory from AlredorDictionary, or "" when no dictionary is
        // loaded.
        if (dictionary != null)
            return AlredorDictionary.getDictDir();
        return "";
    }
}
