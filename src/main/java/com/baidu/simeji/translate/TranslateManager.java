/*
 * Acts as the translate panel's presenter and holds its state: the source and target labels, a
 * translating flag, an active flag and the latest network request. The constructor builds the
 * language tables from the keyboard's subtypes, and refreshLanguages pushes the chosen pair to the
 * view. translate takes one of two paths: an emoji target goes through InputLogic.applyTranslation
 * with emojiCallback, and any other target posts to a translation URL on WorkerThreadPool. Both
 * paths hand results back to the view on the main-thread handler and only while active is set.
 * finish clears active, saves the target for next time and detaches the panel from the IME.
 */
package com.baidu.simeji.translate;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestionHelper;
import com.android.inputmethod.latin.input.InputLogic;
import com.android.inputmethod.latin.input.SuggestionListener;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.dictionary.DictionaryType;
import com.baidu.simeji.dictionary.engine.Candidate;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.translate.LanguageDialog;
import com.baidu.simeji.util.ToastManager;
import com.zalbetia.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TranslateManager implements TranslateContract.Presenter {

    private static final String[] BROWSER_PACKAGES = {
            "com.android.chrome",
            "com.sec.android.app.sbrowser",
            "com.android.browser",
            "com.uc.browser.en",
            "com.UCMobile.intl",
            "com.opera.mini.native",
            "org.mozilla.firefox",
            "com.android.vending"  // google play store
    };

    private TranslateContract.View2 view;
    /**
     * Set true at the end of the constructor and false by finish; each posted result checks it, so
     * nothing reaches the view after finish.
     */
    public boolean active;
    /**
     * The most recent network fetcher; a worker whose fetcher is no longer this one drops its
     * reply.
     */
    private UrlFetcher request;
    private String dstLang;
    /**
     * Set at the start of translate and cleared by whichever path finishes it; while set, new
     * translate calls are ignored and edit-text changes are not echoed.
     */
    private boolean translating;
    private String srcLang;
    private Subtype subtype;

    /**
     * Insertion order follows the subtype list. Two subtypes of one language, such as en_US and
     * en_GB, keep two entries in langCodes but collapse into one "English" to "en" entry in
     * langNames.
     */
    private Map<String, String> langCodes;
    private Map<String, String> langNames;

    private String defaultLang;
    private boolean emojiMode;
    private SuggestionHelper.CandidatesCallback emojiCallback;

    private String emojiLang;

    /**
     * Main-looper handler, so view calls from worker threads or suggestion callbacks run on the UI
     * thread.
     */
    private Handler handler;

    /**
     * The languages are the keyboard's own: a source for each layout (its display name to its
     * subtype) and a target for each language (its English name to the code the server takes).
     * The source starts on auto detect, the target on the one used last time. An emoji result is
     * shown like a server result.
     */
    public TranslateManager(TranslateContract.View2 view) {
        this.view = view;
        handler = new Handler(Looper.getMainLooper());
        defaultLang = App.getInstance().getString(R.string.translate_auto);
        emojiLang = App.getInstance().getString(R.string.translate_emoji);
        srcLang = defaultLang;
        // The target saved by the last finish; an empty default lets refreshLanguages choose one.
        dstLang = MainProcessPreference.getString(App.getInstance(), "translate_target_lang_last_time", "");
        // Subtype in use when translation began, passed back to resetTemporarySubtypes in finish.
        subtype = SubtypeManager.getCurrentSubtype();
        langCodes = new LinkedHashMap<>();
        langNames = new LinkedHashMap<>();
        for (Subtype s : SubtypeManager.getAllSubtypes()) {
            langCodes.put(SubtypeManager.getSubtypeDisplayName(s), s.name);
            Locale locale = LocaleUtils.toLocale(s.name);
            langNames.put(locale.getDisplayLanguage(Locale.ENGLISH), locale.getLanguage());
        }
        emojiCallback = new SuggestionHelper.CandidatesCallback() {
            @Override
            public void onCandidates(final Candidate[] candidates) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!active) {
                            return;
                        }
                        if (candidates != null && candidates.length > 0) {
                            TranslateManager.this.view.showResult(candidates[0].text);
                        } else {
                            TranslateManager.this.view.showError(0);
                        }
                        translating = false;
                    }
                });
            }
        };
        active = true;
    }

    /**
     * Picks the target language for the given local language and shows the languages.
     *
     * @param initLang local lang name, or null for the current subtype
     */
    public final void refreshLanguages(String initLang) {
        // Emoji is offered only for a source whose subtype name starts with "en" and does not have
        // mixed input active. The target is then adjusted. An empty target becomes emoji or
        // English. Emoji becomes English when emoji is not offered, and English becomes emoji when
        // it is. For example, with dstLang "" and source en_US, the target becomes the emoji
        // label.
        String name = initLang == null ? SubtypeManager.getCurrentSubtype().name : initLang;
        boolean showEmoji = name != null && name.startsWith("en") && !SubtypeManager.isMixedInputActive(SubtypeManager.getSubtypeByName(name));
        if (TextUtils.isEmpty(dstLang)) {
            dstLang = App.getInstance().getString(showEmoji ? R.string.translate_emoji : R.string.translate_english);

        } else if (TextUtils.equals(dstLang, emojiLang) && !showEmoji) {
            dstLang = App.getInstance().getString(R.string.translate_english);

        } else if (TextUtils.equals(dstLang, App.getInstance().getString(R.string.translate_english)) && showEmoji) {
            dstLang = App.getInstance().getString(R.string.translate_emoji);
        }
        if (TextUtils.equals(dstLang, emojiLang)) {
            emojiMode = true;
        }
        // langCodes.get(srcLang) is null for a label that is not a subtype display name, such as
        // the auto label, and showLanguages then loads en_US button texts.
        view.showLanguages(srcLang, dstLang, langCodes.get(srcLang));
    }


    @Override
    public final void finish(boolean deleteInputs) {
        if (DebugLog.DEBUG) {
            DebugLog.d("TranslateManager", "finishTranslate: " + deleteInputs);
        }
        if (!active) {
            return;
        }
        active = false;
        translating = false;
        SubtypeManager.resetTemporarySubtypes(subtype);
        view.dismiss();

        MainProcessPreference.putString(App.getInstance(), "translate_target_lang_last_time", dstLang);
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            if (deleteInputs || !ime.controller.suggestionController.getSettings().isActive()) {
                ime.controller.getCursorPosition();
            }
            ime.setCustomInputConnection(null, 0);
            ime.resetKeyboard();
        }
    }

    @Override
    public final void onInputChanged(String inputText) {
        view.showInput(inputText);
    }

    @Override
    public final void sendResult(CharSequence result) {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            if (TextUtils.equals(dstLang, emojiLang)) {
                StatisticUtil.recordId(100695);
            }
            ime.setCustomInputConnection(null, 0);
            if (result != null) {
                int lastCodePoint = ime.getSuggestionState().getLastCodePoint();
                if (lastCodePoint == -1 || lastCodePoint == 10 || lastCodePoint == 32) {
                    ime.controller.suggestionController.setCursorPosition(0);
                } else {
                    ime.controller.suggestionController.setCursorPosition(1);
                }
                Dictionary.DictionaryWord dictionaryWord = new Dictionary.DictionaryWord(
                        result.toString(),
                        Integer.MAX_VALUE, 2, DictionaryType.HARDCODED, -1, -1, 0);
                ime.controller.inputHandler.onPickSuggestionManually(dictionaryWord);
            }
        }
    }

    @Override
    public final boolean isTranslating() {
        return translating;
    }

    @Override
    public final void openLanguagePicker() {
        LanguageDialog languageDialog = new LanguageDialog(App.getInstance(), langCodes, langNames, srcLang, dstLang, this);
        try {
            InputViewSwitcher.getInstance().ime.keyboardDialogManager.showDialog(languageDialog);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void changeLanguage(@NonNull String srcNew, @NonNull String dstNew) {
        if (TextUtils.equals(srcNew, srcLang) && TextUtils.equals(dstNew, dstLang)) {
            return;
        }
        // Clearing request makes a reply still in flight fail the request != currentRequest check, so it is
        // dropped.
        request = null;

        String oldLocalLang = srcLang;
        srcLang = srcNew;
        dstLang = dstNew;

        String newLocalLang = langCodes.get(srcNew);
        refreshLanguages(newLocalLang);

        if (DebugLog.DEBUG) {
            DebugLog.d("TranslateManager", "old local: " + oldLocalLang + ", dst local: " + newLocalLang);
        }

        // A temporary subtype and matching dictionary are loaded only when the new source is a
        // subtype display name, not for auto detect.
        if (!TextUtils.isEmpty(newLocalLang)) {
            SubtypeManager.addTemporarySubtype(newLocalLang);
            DictionaryUtils.updateDictionary(newLocalLang, DictionaryUtils.getBaseLanguage(newLocalLang));
        }
    }

    /**
     * Translate input text.
     *
     * @param text the input text to be translated
     */
    @Override
    public final void translate(@NonNull String text) {
        if (translating || TextUtils.isEmpty(text)) {
            return;
        }
        translating = true;
        if (TextUtils.equals(dstLang, emojiLang)) {
            SuggestionListener listener = InputViewSwitcher.getInstance().ime == null ? null : InputViewSwitcher.getInstance().ime.controller.suggestionController;
            if (listener instanceof InputLogic) {
                StatisticUtil.recordId(100694);
                ((InputLogic) listener).applyTranslation(text, emojiCallback);

            } else {
                if (view != null) {
                    view.showError(0);
                }
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            if (view != null) {
                view.showError(0);
            }
            translating = false;
            return;
        }
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String from;
                // from is a subtype name such as "en_US", or "auto" for the auto label, while to
                // is a plain language code such as "fr" taken from langNames.
                if (TextUtils.equals(srcLang, defaultLang)) {
                    from = "auto";

                } else {
                    from = langCodes.get(srcLang);
                }
                String to = langNames.get(dstLang);

                // Auto detect falls back to the current subtype's name, so the check below passes
                // for it as long as that subtype is in the table.
                String localSrc = langCodes.get(srcLang);
                if (localSrc == null) {
                    localSrc = SubtypeManager.getCurrentSubtype().name;
                }

                // A source outside the subtype table, or a target without a code, gets the
                // no-language toast and showError(0). The translating flag is cleared here on the
                // worker thread.
                if (!langCodes.values().contains(localSrc) || TextUtils.isEmpty(to)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastManager.getInstance().showToast(
                                    App.getInstance().getResources().getString(R.string.translate_no_lang_hint, "\uD83D\uDE2D"), Toast.LENGTH_SHORT);
                            if(view != null){
                                view.showError(0);
                            }
                        }
                    });
                    translating = false;
                    return;
                }

                boolean success = false;
                String result = "";
                int error = 0;
                // The new fetcher is recorded as the latest before the blocking fetch, so a later
                // translate or changeLanguage call can replace it.
                UrlFetcher currentRequest = new UrlFetcher(ServerConfig.ApiUrls.translateUrl);
                synchronized (this) {
                    request = currentRequest;
                }
                currentRequest.method = UrlFetcher.METHOD_POST;
                currentRequest.timeout = 10;
                Map<String, String> params = new HashMap<>();
                if (TextUtils.equals(srcLang, defaultLang)) {
                    StatisticUtil.recordId(100513);
                }
                if (DebugLog.DEBUG) {
                    DebugLog.d("TranslateManager", "translate: " + text);
                }
                StatisticUtil.recordValue(200366, from + "/" + to);
                if (DebugLog.DEBUG) {
                    DebugLog.d("TranslateManager", "from [" + from + "] to [" + to + "]");
                }
                StatisticUtil.recordIntValue(200367, text.length());
                params.put("query", text);
                params.put("from", from);
                params.put("to", to);
                currentRequest.params = params;
                String response = currentRequest.fetch();
                if (DebugLog.DEBUG) {
                    DebugLog.d("TranslateManager", "translate result : " + response);
                }
                // A reply without errno counts as error -1. errno 0 takes data[0] as the result;
                // for example, {"errno":0,"data":["bonjour"]} gives "bonjour". Any parse
                // exception, including a missing data array, leaves success false with the error
                // read so far.
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        error = object.optInt("errno", -1);
                        if (error != 0) {
                            if (DebugLog.DEBUG) {
                                DebugLog.d("TranslateManager", "translate error: " + error);
                            }

                        } else {
                            JSONArray data = object.optJSONArray("data");
                            result = data.optString(0);
                            if (DebugLog.DEBUG) {
                                DebugLog.d("TranslateManager", "translate result : " + result);
                            }
                            success = true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!success) {
                    StatisticUtil.recordId(100522);
                    if (error == 2001) {
                        StatisticUtil.recordId(100528);
                    }
                    StatisticUtil.recordIntValue(200400, error);
                }
                // Only deliver the result of the latest request
                synchronized (this) {
                    // A reply whose fetcher was replaced clears the translating flag and is not
                    // delivered.
                    if (request != currentRequest) {
                        translating = false;
                        return;
                    }
                    final boolean finalSuccess = success;
                    final String finalText = result;
                    final int finalErrno = error;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // active is checked again on the main thread because finish may have
                            // run after this was posted; the server errno is passed on so
                            // showError can pick a matching toast.
                            if (view == null || !active) {
                                return;
                            }
                            if (finalSuccess) {
                                view.showResult(finalText);
                            } else {
                                view.showError(finalErrno);
                            }
                            translating = false;
                        }
                    });
                }
            }
        }, true);
    }
}
