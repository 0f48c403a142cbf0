/*
 * Front end for suggestion requests. It owns the request handler, the dictionary facilitator and a
 * SuggestionHelper. requestSuggestions reads the typed word on the UI thread, builds a simple
 * request through the handler and dispatches it. In the callback on the handler thread it filters
 * emoji words, trims the list to the facilitator's maximum, and chooses between the result, a
 * single typed-word candidate, or the typed word plus previous suggestions before passing the
 * chosen list to the suggestion handler sub. translateEmoji and cancelTranslateEmoji forward to
 * the handler, and reset clears the handler and the cached emoji check.
 */
package com.baidu.simeji.dictionary.manager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.Dictionary.DictionaryWord;
import com.android.inputmethod.latin.SuggestionHelper;
import com.baidu.simeji.common.statistic.EventLogger;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.simeji.common.tracker.TimeTracker;
import com.baidu.simeji.debug.input.TimeManager;
import com.baidu.alredor.dictionary.DictionaryConfig;
import com.baidu.alredor.dictionary.DictionaryType;
import com.baidu.simeji.dictionary.engine.Candidate;
import com.baidu.simeji.dictionary.facilitator.AbstractDictionaryFacilitator;
import com.baidu.simeji.dictionary.facilitator.AlredorDictionaryFacilitator;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.c.c.SubRegistry;
import com.lantavel.core.bridge.CoreRegistry;
import com.lantavel.core.ime.api.ImeHolder;
import com.lantavel.core.ime.api.view.ViewHelper;
import com.lantavel.core.ime.api.view.emoji.util.EmojiSkinTone;

import java.util.ArrayList;
import java.util.List;

public final class DictionaryManager {
    public static boolean enabled = true;

    public final ImeHolder session;
    public final DictionaryHandler dictionaryHandler;
    public final AbstractDictionaryFacilitator dictionary;
    /**
     * The update receiver reads this for the bigram prediction setting.
     */
    final com.android.inputmethod.latin.settings.SettingsHolder settings;
    final SuggestionHelper sessionProvider;

    //国际化：海外Emoji
    Boolean emojiSubtypeCache;

    /**
     * getCurrentDictionary checks this together with the handler's enabled flag when it logs event
     * 100328.
     */
    public boolean firstInput;

    //////////////////////////////////   Public function   /////////////////////////////////////////
    public DictionaryManager(){
        // All-null instance used by the receiver's no-arg constructor. onReceive skips it because
        // dictionary is null.
        this.dictionary = null;
        this.dictionaryHandler = null;
        this.session = null;
        this.settings = null;
        this.sessionProvider = null;
    }
    public DictionaryManager(ImeHolder holder, com.android.inputmethod.latin.settings.SettingsHolder settingsHolder) {
        this.session = holder;
        this.settings = settingsHolder;
        this.dictionaryHandler = new DictionaryHandler(holder);
        DictionaryHandler dictionaryHandler = this.dictionaryHandler;
        // The facilitator receives the looper of the handler thread.
        this.dictionary = new AlredorDictionaryFacilitator(dictionaryHandler.handler != null ? dictionaryHandler.handler.getLooper() : null);
        this.sessionProvider = new SuggestionHelper(this);
    }

    @UiThread
    public final void requestSuggestions(final int minWordLength, final int mode, final int priority) {
        // Read on the UI thread before dispatch, so the callback works with the word as it was
        // when the request was made.
        final String typedWord = CoreRegistry.getInstance().inputLogic.getWordComposer().getTypedWord();

        //Alredor:Time1 - Start track
        if (TimeTracker.TIME_DEBUG) {
            Bundle bundle = new Bundle();
            bundle.putString("typedword", typedWord);
            // prepare suggestion engine
            TimeTracker.endTrack("event_update_suggestion_prepare", bundle);
            TimeTracker.startTrack("event_update_suggestion_engine", bundle);
        }
        //Alredor:Time1 - Time debug
        TimeManager.Holder.getInstance().startSuggestionEngineUpdate();
        TimeManager.Holder.getInstance().finishSuggestionsPrepare();

        // This callback runs on the handler thread.
        DictionaryConfig config = dictionaryHandler.createSimpleRequest(minWordLength, mode, priority, new SuggestionHelper.ResultCallback() {
            @Override
            public final void onResult(DictionaryConfig config, Dictionary words) {
                List<DictionaryWord> wordList = words.getWordList();
                if (wordList != null) {
                    // Computed once and kept until reset(). It is true when any mixed input family
                    // has an emoji dictionary or, when there are no families, when the current
                    // subtype has one.
                    if (emojiSubtypeCache == null) {
                        String[] mixedInput = SubtypeManager.getMixedInputFamilyArray();
                        if (mixedInput != null) {
                            emojiSubtypeCache = false;
                            for (int i = 0; i < mixedInput.length; i++) {
                                if (DictionaryUtils.hasEmojiDict(mixedInput[i])) {
                                    emojiSubtypeCache = true;
                                    break;
                                }
                            }
                        } else {
                            emojiSubtypeCache = DictionaryUtils.hasEmojiDict(SubtypeManager.getCurrentSubtype().name);
                        }
                    }
                    boolean emojiOnly = emojiSubtypeCache != null ? emojiSubtypeCache.booleanValue() : false;
                    if (emojiOnly) {
                        for (int i = 0; i < words.size(); i++) {
                            // U+FE0F is stripped before counting. A word is filtered only when its
                            // count is positive, equals its length, and session.delegate lacks it.
                            String word = words.getWord(i).word.replace("\ufe0f", "");

                            int codePointCount = EmojiSkinTone.getCodePointCount(word);
                            boolean isSkin = (codePointCount > 0 && codePointCount == word.length());
                            if (isSkin && !session.delegate.hasWord(word)) {
                                // remove(i--) steps back so that the word which shifted into index
                                // i is checked next.
                                words.getWordList().remove(i--);
                            }
                        }
                    }
                    int maxSuggestionCount = getCurrentDictionary().getMaxSuggestionCount();
                    // Example: with a maximum of 5 and 8 words, indexes 7, 6 and 5 are removed.
                    for (int i = wordList.size() - 1; i >= 0; i--)
                        if (i >= maxSuggestionCount)
                            wordList.remove(i);
                }

                // Fetched after filtering, and its type chooses the branch below. Dictionary.EMPTY
                // is matched by identity because the handler returns that shared instance for
                // strict or empty requests.
                AbstractDictionaryFacilitator facilitator = getCurrentDictionary();

                // start show suggestion
                if (TimeTracker.TIME_DEBUG) {
                    Bundle bundle = new Bundle();
                    bundle.putString("typedword", typedWord);
                    TimeTracker.endTrack("event_update_suggestion_engine", bundle);
                    TimeTracker.startTrack("event_update_suggestion_show", bundle);
                    TimeTracker.startTrack("event_update_suggestion_show_new", bundle);
                }
                EventLogger.log("event_show_suggestions");
                TimeManager.Holder.getInstance().finishSuggestionEngineUpdate();

                if (null == facilitator || !(facilitator instanceof AlredorDictionaryFacilitator)) {
                    // For a non-Alredor facilitator, one or no result with a typed word of two or
                    // more characters shows the typed word plus the previous suggestions instead.
                    if (words.size() <= 1 && typedWord.length() > 1) {
                        Dictionary previousWords = CoreRegistry.getInstance().inputLogic.getSuggestedWords();
                        // The fallback list keeps the type of the previous list.
                        config.listener = new Dictionary(getTypedWordAndPreviousSuggestions(typedWord, previousWords), false, true, previousWords.type);
                    } else {
                        config.listener = words;
                    }
                } else {
                    //simeji词典
                    if (Dictionary.EMPTY == words){
                        //词典未加载完毕时 显示单个候选
                        config.listener = DictionaryManager.singleCandidate(typedWord);
                    }else {

                        config.listener = words;
                    }
                }

                // Unlike requestCandidates, the result goes to addWord without an end flag.
                SubRegistry.getInstance().getSuggestionHandlerSub().addWord(config);
            }
        });

        dictionaryHandler.dispatchRequest(config);
    }

    public final void translateEmoji(String prevWord, final SuggestionHelper.CandidatesCallback callback) {
           // The view is refreshed and reset before the lookup is queued. A caller-supplied
           // callback receives the candidates directly.
           ViewHelper.refreshView();
           ViewHelper.resetView();
           dictionaryHandler.translateEmoji(prevWord, new SuggestionHelper.CandidatesCallback() {
               @Override
               public final void onCandidates(Candidate[] candidates) {
                   if (callback != null) {
                       callback.onCandidates(candidates);
                       return;
                   }
                   if (candidates != null && candidates.length > 0) {
                       SubRegistry.getInstance().getSuggestionHandlerSub();
                   }
               }
           });
    }


    public final void cancelTranslateEmoji() {
        if (dictionaryHandler != null) {
            dictionaryHandler.cancelTranslateEmoji();
        }
    }

    /**
     * A null or empty word gives Dictionary.EMPTY; any other word gives a one-word list with score
     * 1.
     */
    @NonNull
    public static Dictionary singleCandidate(String word){
        if (TextUtils.isEmpty(word)){
            return Dictionary.EMPTY;
        }
        DictionaryWord value = new DictionaryWord(word, 1, 0, null, 0, 0, -1);
        ArrayList<DictionaryWord> list = new ArrayList<>();
        list.add(value);
        return new Dictionary(list,false, false, 0);
    }


    /**
     * The typed word first, then the previous suggestions other than the typed word, each word
     * once.
     */
    private static ArrayList<DictionaryWord> getTypedWordAndPreviousSuggestions(String typedWord, Dictionary previousWords) {
        ArrayList<DictionaryWord> list = new ArrayList<>();
        list.add(new DictionaryWord(typedWord, Integer.MAX_VALUE, DictionaryWord.KIND_TYPED, DictionaryType.USER_TYPED, -1, -1, 0));
        // Example: typing "cat" with previous [ca, cat, car, car] gives [cat, car]. Index 0 is
        // skipped, and the rest are deduplicated through seen.
        ArrayList<String> seen = new ArrayList<>();
        seen.add(typedWord);
        // Entry 0 is the earlier typed word, which the new typed word replaces.
        for (int i = 1; i < previousWords.size(); i++) {
            DictionaryWord previous = previousWords.getWord(i);
            if (!seen.contains(previous.word)) {
                seen.add(previous.word);
                list.add(previous);
            }
        }
        return list;
    }

    public final void reset() {
        dictionaryHandler.reset();
        // Clearing the cache makes the next result recompute the emoji check.
        emojiSubtypeCache = null;
    }

    /**
     * Returns the facilitator field; enabled and firstInput only decide whether the statistic is
     * logged.
     */
    @Deprecated
    public final AbstractDictionaryFacilitator getCurrentDictionary() {
        DictionaryUtils.getCurrentLocale();
        return getDictionaryWithStats(dictionaryHandler.enabled);
    }

    /**
     * Get current dictionary and log event 100328 when both flags are set
     * @param requestsEnabled whether the handler takes requests
     * @return dictionary
     */
    private AbstractDictionaryFacilitator getDictionaryWithStats(boolean requestsEnabled) {
        if (requestsEnabled && firstInput) {
            StatisticLogger.logEventById(100328);
        }
        return dictionary;
    }

    public final void setWeight(float weight) {
        SuggestionHelper provider = sessionProvider;
        // provider is null only in the no-arg instance, where the weight is dropped.
        if (provider != null) {
            provider.score = weight;
        }
    }

}
