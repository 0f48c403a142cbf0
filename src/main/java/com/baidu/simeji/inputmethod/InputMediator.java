/*
 * Coordinates the input method service with its settings, dictionaries, suggestion logic and
 * keyboard view. The constructor builds one InputLogic, stores it in the shared CoreRegistry and
 * uses it as the suggestion listener and to build the SuggestionEngine and keyboard input handler.
 * Dictionaries and clipboard text reach the candidate strip through showInputView, which always
 * updates the listener and passes the dictionary to the view switcher only when its gate allows.
 * resetKeyboard, onSubtypeChanged2 and updateSuggestion share languageHelper and currentSubtype: a
 * subtype change clears both, resetKeyboard rebuilds them, and updateSuggestion flushes whichever
 * combiner is set.
 */
package com.baidu.simeji.inputmethod;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import bolts.Task;

import com.android.inputmethod.dictionarypack.DictionaryLocaleUtils;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.LayoutSetIds;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.SoundManager;
import com.android.inputmethod.latin.callback.ActionCallback;
import com.android.inputmethod.latin.input.InputLogic;
import com.android.inputmethod.latin.input.SuggestionListener;
import com.android.inputmethod.latin.settings2.SettingsManager;
import com.android.inputmethod.latin.settings2.BaseSettings;
import com.android.inputmethod.latin.settings.CurrentSettings;
import com.android.inputmethod.latin.settings.SettingsHolder;
import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import com.lantavel.core.ime.api.ImeHolder;
import com.lantavel.core.ime.api.suggestion.SuggestionEngine;
import com.lantavel.core.bridge.CoreRegistry;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.clipboard.ClipboardItem;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.KeyboardTracker;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.dictionary.DictionaryType;
import com.baidu.simeji.dictionary.facilitator.AbstractDictionaryFacilitator;
import com.baidu.simeji.dictionary.facilitator.AlredorDictionaryFacilitator;
import com.baidu.simeji.dictionary.manager.DictionaryManager;
import com.baidu.simeji.dictionary.manager.DictionaryUpdateReceiver;
import com.baidu.alredor.dictionary.voicelog.VoiceWordLogManager;
import com.baidu.alredor.inputmethod.KeyboardInputHandler;
import com.baidu.alredor.inputmethod.receiver.DictionaryInstallReceiver;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.CandidateViewManager;
import com.baidu.simeji.inputview.candidate.region.MiuiRegionReceiver;
import com.baidu.alredor.inputview.convenient.kaomoji.KaomojiLayoutProvider;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.alredor.inputview.convenient.gif.GifTabProvider;
import com.baidu.simeji.keyboard.combiner.CombinerChain;
import com.baidu.simeji.keyboard.combiner.CombinerFactory;
import com.baidu.alredor.keyboard.combiner.SimplifiedChineseApostropheKey;
import com.baidu.simeji.keyboard.combiner.TextCombiner;
import com.baidu.alredor.keyboard.combiner.TraditionalChineseToneKey;
import com.baidu.alredor.keyboard.emoji.RecentEmojiCache;
import com.baidu.simeji.plutus.PlutusProxy;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.egg.EggManager;
import com.baidu.simeji.util.AreaUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.util.SceneMonitor;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.simeji.voice.VoiceConfigFetcher;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.baidu.facemoji.util.DataCollectionHelper;
import com.c.b.LatinConnectionImpl;
import com.c.c.LifecycleSub;
import com.c.c.SubRegistry;
import com.facemoji.router.RouterManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One object serves five callback interfaces; loadDictionaries and onSettingChanged hand it to the
 * facilitator as the load callback, and the constructor hands it to InputLogic.
 */
public class InputMediator implements ClipboardManager.OnPrimaryClipChangedListener, SettingsManager.SettingsListener, ActionCallback, AbstractDictionaryFacilitator.LoadCallback, LifecycleSub {

    public static boolean enabled = true;
    public final BroadcastReceiver dictionaryInstallReceiver;
    public final DictionaryUpdateReceiver dictionaryUpdateReceiver;
    public final BroadcastReceiver miuiRegionReceiver;
    public final AlredorIME ime;
    public final DictionaryManager dictionaryManager;
    public final SuggestionListener suggestionController;
    public final InputViewSwitcher inputView;
    public final SettingsManager inputState;
    public final BroadcastReceiver connectivityReceiver;
    public Dialog dialog;
    /**
     * May be null; showInputView checks for null and then treats the clipboard path of its gate as
     * closed.
     */
    public ClipboardItem clipboardHelper;
    /**
     * Set to true after each keyboard rebuild in onSubtypeChanged2; nothing in this class sets it
     * back to false.
     */
    public boolean subtypeChanged;
    /**
     * Guarded for null in onPrimaryClipChanged, where a null manager leaves the clip unread and
     * nothing happens.
     */
    public ClipboardManager clipboardManager;
    /**
     * Refreshed from VoiceSDKManager on every subtype change; the static isVoiceInputActive reads
     * it through the IME's controller.
     */
    public boolean voiceInputActive;
    /**
     * Declared as Keyboard2 but built in the constructor as a KeyboardInputHandler over the same
     * suggestion listener and settings manager.
     */
    public Keyboard2 inputHandler;
    /**
     * Captured at the end of resetKeyboard when a keyboard view exists; it stays null after a
     * subtype change until the next such reset, and updateSuggestion's "hi" check needs it
     * non-null.
     */
    private Subtype currentSubtype = null;
    /**
     * Text combiner picked by resetKeyboard for the loaded keyboard; null means updateSuggestion
     * does nothing.
     */
    private TextCombiner languageHelper;

    /**
     * Order matters: InputLogic is created and stored in appManager.inputLogic first, because the
     * router binding, the SuggestionEngine and suggestionController all read it, and the keyboard
     * input handler comes last since it needs suggestionController and inputState. The broadcast
     * receivers are only built here; registerReceivers registers them.
     */
    public InputMediator(AlredorIME ime) {
        // A ringer-mode change re-reads sound preferences and returns early, a connectivity change
        // resets the network type kept by NetworkUtils, and any other action is ignored.
        this.connectivityReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                    SoundManager.getInstance().readPreferences();
                    return;
                }
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkUtils.resetNetworkType(App.getInstance());
                }
            }
        };
        this.dictionaryInstallReceiver = new DictionaryInstallReceiver(this);
        this.miuiRegionReceiver = new MiuiRegionReceiver();
        this.ime = ime;
        this.inputView = InputViewSwitcher.getInstance();
        this.inputState = new SettingsManager();
        this.dictionaryManager = ime.appManager.getDictionaryManager();
        SubRegistry.getInstance().emojiTranslateSub = ime.getLazyHelper();
        SubRegistry.getInstance().composingSub = RecentEmojiCache.getInstance();
        final CoreRegistry appManager = ime.appManager;
        // The mediator itself is passed in, so the new InputLogic keeps a reference back to it.
        appManager.inputLogic = new InputLogic(appManager.imeComponent, appManager.settingsHolder, this, appManager.dictionaryManager);
        RouterManager.getInstance().bindLatinConnection(new LatinConnectionImpl(appManager.inputLogic.mRichInputConnection));
        final ImeHolder imeComponent = appManager.imeComponent;
        final InputLogic inputLogic = appManager.inputLogic;
        final SettingsHolder settingsHolder = appManager.settingsHolder;
        final DictionaryManager dictionaryManager = appManager.dictionaryManager;
        // Replaces the component's stateHolder with a new SuggestionEngine over the InputLogic
        // just built.
        imeComponent.stateHolder = new SuggestionEngine(imeComponent, inputLogic, settingsHolder, dictionaryManager);
        // Refers to the same InputLogic as appManager.inputLogic, so both share one input
        // state.
        this.suggestionController = appManager.inputLogic;
        // Uses the dictionary manager taken from getDictionaryManager() at the top of the
        // constructor.
        this.dictionaryUpdateReceiver = new DictionaryUpdateReceiver(this.dictionaryManager);
        this.inputHandler = new KeyboardInputHandler(this.ime, this.ime.appManager.imeComponent, this.suggestionController, this.inputState, this.inputView);
    }

    public static void notifyStartInput(EditorInfo editorInfo, boolean restarting) {
        PlutusProxy.getInstance().onStartInput(editorInfo, restarting);
    }

    /**
     * Refreshes the keyboard view, removes any queued message of kind 2 from the IME handler so it
     * cannot run after input ends, then flushes pending work in the suggestion listener.
     */
    public final void finishInput() {
        inputView.refreshKeyboardView();
        ime.handler.removeMessages(2);
        suggestionController.flushPending();
    }

    public final CurrentSettings getComposingState() {
        return inputState.currentSettings.current;
    }

    public static Subtype getSubtype() {
        return SubtypeManager.getCurrentSubtype();
    }

    /**
     * Converts the current subtype's name into a Locale; updateLocale substitutes the resource
     * configuration's locale when the result's string form is empty.
     */
    public static Locale getLocale() {
        return DictionaryLocaleUtils.toLocale(SubtypeManager.getCurrentSubtype().name);
    }

    public static void setSubtype(Subtype subtype) {
        SubtypeManager.setCurrentSubtype(subtype);
    }

    @Override
    public final void onLoaded() {
        // When a keyboard view exists it is told whether the current facilitator has a dictionary
        // for the locale; if not, statistic 320003 is recorded with the mixed-input family name
        // or, when there is no mixed family, the subtype name.
        final MainKeyboardView keyboardView = inputView.mainKeyboardView;
        if (keyboardView != null) {
            boolean available = dictionaryManager.getCurrentDictionary().hasDictionaryForLocale();
            keyboardView.setMainDictionaryAvailability(available);
            if (!available) {
                String mixedFamily = SubtypeManager.getMixedInputFamily();
                String currentName = SubtypeManager.getCurrentSubtype().name;
                // Example: with no mixed family and subtype name "fr", the recorded value is "fr".
                StatisticUtil.recordValue(320003, mixedFamily == null ? currentName : mixedFamily);
            }
        }
        // A queued message 8 is dropped and replaced by an immediate setShowing(true, false).
        if (ime.handler.hasMessages(8)) {
            ime.handler.removeMessages(8);
            ime.handler.setShowing(true, false);
        }
    }

    @Override
    public final void notifyChanged() {
        showInputView(Dictionary.EMPTY, false);
    }

    public final void showInputViewForced() {
        showInputView(Dictionary.EMPTY, true);
    }

    /**
     * Empty dictionaries are swapped for the shared Dictionary.EMPTY so the identity check below
     * sends them to notifyChanged; any non-empty dictionary goes to showInputView unforced.
     */
    public final void updateInputViewType(Dictionary dictionary) {
        if (dictionary.isEmpty()) dictionary = Dictionary.EMPTY;
        if (Dictionary.EMPTY == dictionary) notifyChanged();
        else showInputView(dictionary, false);
    }

    /**
     * Always hands the dictionary to the suggestion listener, even when the view is not shown.
     * Passing true for force bypasses the auto-correct and clipboard gate.
     */
    public final void showInputView(Dictionary dictionary, boolean force) {
        // The gate opens when the current settings want auto-correction, or when a clipboard
        // helper exists, is enabled and the field is not a password. Once the gate is open or
        // forced, the view is updated if suggestions are on in user settings, the app supplies
        // completions, the dictionary counts as empty, or it is a clipboard suggestion. Example: a
        // password field, no auto-correction and force false give the listener the dictionary but
        // leave the view untouched.
        BaseSettings settingsState = inputState.currentSettings;
        suggestionController.setSuggestionListener(dictionary);
        // Returns when the IME reports the input view as not shown, after the listener already has
        // the dictionary.
        if (!ime.onEvaluateInputViewShown()) return;
        boolean gateOpen;
        gateOpen = inputState.currentSettings.current.shouldAutoCorrect();
        gateOpen |= clipboardHelper != null && clipboardHelper.isEnabled() && !settingsState.inputAttributes.mIsPasswordField;
        if (gateOpen || force) {
            // emptySuggesting covers an app-completion field with an empty dictionary; isDefault
            // matches only the shared EMPTY instance, by identity.
            boolean emptySuggesting = settingsState.inputAttributes.mApplicationSpecifiedCompletionOn && dictionary.isEmpty();
            boolean isDefault = Dictionary.EMPTY == dictionary;
            boolean suggestionEmptyFlag = isDefault || emptySuggesting;
            // A clipboard suggestion needs an enabled helper and any dictionary other than the
            // EMPTY instance; only this case records statistic 100508.
            boolean suggestFlag = clipboardHelper != null && clipboardHelper.isEnabled() && dictionary != Dictionary.EMPTY;
            if ((settingsState.current.mSuggestionsEnabledPerUserSettings || settingsState.inputAttributes.mApplicationSpecifiedCompletionOn || suggestionEmptyFlag || suggestFlag)) {
                if (suggestFlag) StatisticUtil.recordId(100508);
                updateInputView(dictionary);
            }
        }
    }

    public final void updateInputView(Dictionary dictionary) {
        InputViewSwitcher switcher = inputView;
        LocaleLayoutUtils.isRtlLocale(SubtypeManager.getCurrentSubtype());
        switcher.onSuggestionsUpdated(dictionary);
    }

    public final void updateLocale(boolean reload) {
        Locale locale = getLocale();
        // Example: a subtype whose name yields a Locale printing as an empty string loads the
        // resource configuration's locale instead.
        loadDictionaries(android.text.TextUtils.isEmpty(locale.toString()) ? ime.getResources().getConfiguration().locale : locale, reload);
    }

    private void loadDictionaries(Locale locale, boolean reload) {
        BaseSettings settingsState = inputState.currentSettings;
        AbstractDictionaryFacilitator facilitator = dictionaryManager.dictionary;
        App.getInstance();
        // Passes this mediator as the load callback, together with the user's bigram prediction
        // setting.
        facilitator.loadLocale(locale, reload, this, settingsState.current.mBigramPredictionEnabled);
        // The weight is set to the auto-correction threshold only when the user enabled
        // auto-correction; otherwise the previous weight stays.
        if (settingsState.current.mAutoCorrectionEnabledPerUserSettings) dictionaryManager.setWeight(settingsState.autoCorrectionThreshold);
    }

    public final View getInputView(boolean useHardwareAcceleration) {
        return inputView.createInputView(useHardwareAcceleration);
    }

    /**
     * Does nothing without a main keyboard view. Otherwise it clears the key drawer, reloads the
     * keyboard for the current editor, then picks a combiner: the first matching branch wins, so a
     * restricted keyboard gets a factory combiner by mode even if its locale is zh_CN. Only the
     * restricted branch installs the combiner as the view's keyboard input listener.
     */
    public final void resetKeyboard() {
        if (inputView.mainKeyboardView != null) {
            inputView.mainKeyboardView.keyDrawer.reset();
            inputView.loadKeyboard(ime.getCurrentInputEditorInfo(),
                    inputState.currentSettings,
                    getCursorPosition(),
                    getSelectionEnd());
            final Keyboard keyboard = inputView.getKeyboard();
            if (keyboard != null && keyboard.restricted) {
                languageHelper = CombinerFactory.create(keyboard.keyboardId.mode);
                inputView.keyboardInputListener = languageHelper;
            } else if (keyboard != null && keyboard.keyboardId.extra != null) {
                // Chains the keyboard's extra onto the existing combiner; right after
                // onSubtypeChanged2 that combiner is null.
                languageHelper = CombinerChain.chain(languageHelper, keyboard.keyboardId.extra);
            } else if (keyboard != null && keyboard.keyboardId.locale != null && TextUtils.equals(keyboard.keyboardId.locale.toString(), "zh_CN")) {
                languageHelper = new TextCombiner(new SimplifiedChineseApostropheKey());
            } else if (keyboard != null && keyboard.keyboardId.locale != null && TextUtils.equals(keyboard.keyboardId.locale.toString(), "zh_TW")) {
                languageHelper = new TextCombiner(new TraditionalChineseToneKey());
            } else {
                languageHelper = null;
            }
            // Set only here, so currentSubtype reflects the subtype of the last keyboard actually
            // loaded.
            this.currentSubtype = SubtypeManager.getCurrentSubtype();
        }
    }

    /**
     * Needs a combiner from resetKeyboard. While the word composer is auto-correcting, or when it
     * is unshifted on the "hi" subtype with a special-mode keyboard, the whole combiner is
     * flushed; in every other case, including a null composer, only its handler is flushed.
     */
    public final void updateSuggestion() {
        if (languageHelper != null) {
            if (suggestionController.getWordComposer() != null && suggestionController.getWordComposer().isAutoCorrecting()) {
                languageHelper.flush();
                return;
            }
            final Keyboard keyboard = InputViewSwitcher.getInstance().getKeyboard();
            final InputController inputController = suggestionController.getWordComposer();
            if (inputController != null && !inputController.isShifted() && currentSubtype != null && "hi".equals(currentSubtype.name) && keyboard != null && KeyboardId.isSpecialMode(keyboard.keyboardId.flags)) {
                languageHelper.flush();
                return;
            }
            languageHelper.handler.flush();
        }
    }

    /**
     * Returns the suggestion listener's word length for the current settings, which resetKeyboard
     * passes to loadKeyboard right after the settings.
     */
    public final int getCursorPosition() {
        return suggestionController.getWordLength(inputState.currentSettings.current);
    }

    /**
     * Returns the listener's cursor position, which resetKeyboard passes as the last loadKeyboard
     * argument.
     */
    public final int getSelectionEnd() {
        return suggestionController.getCursorPosition();
    }

    @Override
    public final void onExtraChanged(BaseSettings settingsState) {
        // The candidate layout is reset, with viewType set to -1, only when the number-row setting
        // differs from the stored compact flag, so an unchanged setting keeps the current view
        // type.
        if (InputViewSwitcher.getInstance().candidateController != null) {
            CandidateViewManager viewManager = InputViewSwitcher.getInstance().candidateController;
            boolean compact = settingsState.keyboardSettings.numberRowEnable;
            if (compact != viewManager.useCompactLayout) {
                viewManager.viewType = -1;
                viewManager.useCompactLayout = compact;
            }
        }
        // From here on inputState.currentSettings is read and pushed to the sound manager, the
        // shared settings holder and KeyboardEvents.
        SoundManager.getInstance().setSettings(inputState.currentSettings.settingsValues);
        CoreRegistry appManager = ime.appManager;
        CurrentSettings currentSettings = inputState.currentSettings.current;
        appManager.settingsHolder.mCurrentSettings = currentSettings;
        KeyboardEvents.onSettingsChanged(inputState.currentSettings.settingsValues);
    }

    @Override
    public final void onSubtypeChanged2(Subtype subtype) {
        // Clears languageHelper and currentSubtype before resetKeyboard so the keyboard and
        // combiner are rebuilt for the new subtype, and updates the listener's typed text with the
        // subtype's ComposingProcessor tag before that rebuild. Afterwards it sets subtypeChanged,
        // queues handler message 5, starts EggManager on a worker thread, resets the lazy helper
        // and refreshes gesture flags.
        KeyboardTracker.endTiming("event_switch_language");
        DataCollectionHelper.refreshEnglishFlag();
        LayoutSetIds.setSubtype(subtype);
        VoiceConfigFetcher.fetchVoiceConfig();
        languageHelper = null;
        currentSubtype = null;
        VoiceSDKManager.getInstance();
        voiceInputActive = VoiceSDKManager.shouldShowAudioPrompt();
        suggestionController.updateTypedText(subtype.getTag("ComposingProcessor"), inputState.currentSettings.current);
        resetKeyboard();
        subtypeChanged = true;
        ime.handler.sendMessage(ime.handler.obtainMessage(5));
        PlutusProxy.getInstance().onSubtypeChanged();
        SceneMonitor.updateScene(ime, ime.getCurrentInputEditorInfo());
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                App.getInstance();
                EggManager.start();
            }
        });
        ime.getLazyHelper().reset();
        InputViewSwitcher switcher = InputViewSwitcher.getInstance();
        // Translation languages are refreshed only while the translate controller exists and is
        // visible.
        if (switcher.translateController != null && switcher.isTranslateVisible()) {
            switcher.translateController.refreshLanguages(subtype != null ? subtype.name : null);
        }
        BaseSettings settingsState = inputState.currentSettings;
        boolean gestureEnabled = settingsState.gestureEnabled;
        MainKeyboardView mainKeyboardView = inputView.mainKeyboardView;
        // When getSpaceState().isEastAsian() is true, gestures are turned off whatever the setting
        // says. Example: gestureEnabled true with that state gives setGestureFlags(false, trail,
        // floating).
        boolean pending = suggestionController.getSpaceState().isEastAsian();
        if (pending) {
            gestureEnabled = false;
        }
        if (mainKeyboardView != null) {
            mainKeyboardView.setGestureFlags(gestureEnabled, settingsState.gestureTrail, settingsState.gestureFloating);
        }
        // The flag is cleared right after statistic 200551 is recorded, so each flagged switch is
        // counted once.
        if (MainProcessPreference.getBoolean(App.getInstance(),
                "key_subtype_changed_from_keyboard_switch",
                false)) {
            StatisticUtil.recordValue(200551, AreaUtils.getSubtypeParams());
            MainProcessPreference.putBoolean(App.getInstance(),
                    "key_subtype_changed_from_keyboard_switch",
                    false);
        }
        if (ScreenOffsetHelper.isEnabled()) {
            InputViewSwitcher.getInstance().candidateController.plutusHelper.refreshPopupHeight();
        }
        if (InputStateHolder.getInstance().active) {
            StatisticUtil.recordId(120777);
        }
        VoiceWordLogManager.getInstance().finishEditing(true);
        if (DebugLog.DEBUG) {
            DebugLog.d("InputMediator", "onSubtypeChanged = " + subtype.name);
        }
    }

    @Override
    public final void onSubtypeGroupChanged(SubtypeGroup subtypeGroup) {
        // Resets the listener state and runs the full subtype change for the current subtype, not
        // for a member of the group; a null group is only logged afterwards.
        suggestionController.resetState();
        onSubtypeChanged2(SubtypeManager.getCurrentSubtype());
        if (subtypeGroup == null) {
            DebugLog.d("InputMediator", "MixedInput is null");
            return;
        }
        // Reads indexes 0 and 1, so a non-null group is expected to report at least two enabled
        // names.
        DebugLog.d("InputMediator", "onMixedInputChanged = " + subtypeGroup.getEnabledNames()[0] + "+" + subtypeGroup.getEnabledNames()[1]);
    }

    /**
     * A search box of the keyboard takes the keys: the word typed in the editor is committed and
     * the strip is cleared.
     */
    public final void clearInput() {
        suggestionController.resetState();
        notifyChanged();
    }

    /**
     * The keys go back to the editor, whose text around the cursor is read again.
     */
    public final void restoreInput() {
        suggestionController.onResume();
        notifyChanged();
    }

    public final void reloadDictionary() {
        AbstractDictionaryFacilitator facilitator = dictionaryManager.getCurrentDictionary();
        // Only an AlredorDictionaryFacilitator schedules a config update; any other facilitator
        // type makes this a no-op.
        if (facilitator instanceof AlredorDictionaryFacilitator) {
            ((AlredorDictionaryFacilitator) facilitator).messageHandler.scheduleConfigUpdate();
        }
    }

    public final void onSettingChanged(String key) {
        // Null or empty keys are ignored, and only key "1" reloads: the current dictionary's
        // locale is loaded again with reload true and this mediator as callback. Unlike
        // loadDictionaries, no weight is set here.
        if (TextUtils.isEmpty(key)) return;
        BaseSettings settingsState = inputState.currentSettings;
        if (key.equals("1")) {
            AbstractDictionaryFacilitator facilitator = dictionaryManager.dictionary;
            App.getInstance();
            facilitator.loadLocale(dictionaryManager.getCurrentDictionary().getLocale(), true, this, settingsState.current.mBigramPredictionEnabled);
        }
    }

    public static void releaseCaches() {
        // Asks the emoji, kaomoji and GIF providers to release their pages.
        EmojiManager.getInstance().releasePage();
        KaomojiLayoutProvider.getInstance().releasePage();
        GifTabProvider.getInstance().releasePage();
    }

    @Override
    public void onPrimaryClipChanged() {
        // An exception while reading the clip is swallowed and leaves clipData null, so nothing
        // happens. Only the first item's non-empty text is used.
        ClipData clipData = null;
        try {
            if (clipboardManager != null) {
                clipData = clipboardManager.getPrimaryClip();
            }
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.e("onPrimaryClipChanged error ....");
            }
        }
        ClipboardItem clipboardHelper = this.clipboardHelper;
        EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        if (clipData != null && clipData.getItemCount() > 0) {
            CharSequence text = clipData.getItemAt(0).getText();
            if (!TextUtils.isEmpty(text)) {
                // The suggestion is rebuilt and shown when the editor is known and is not the
                // excluded package, or when the text differs from the last one stored; the
                // background add runs only for new text. Example: copying the same text twice in
                // the excluded package shows and adds it the first time, then does nothing.
                if ((editorInfo != null && !TextUtils.equals(editorInfo.packageName, "com.android.notes")) || !TextUtils.equals(clipboardHelper.text, text)) {
                    // The clip text is wrapped as a one-word Dictionary, stored on the helper and
                    // shown through the normal gate, unforced.
                    Dictionary.DictionaryWord word = new Dictionary.DictionaryWord(text.toString(), Integer.MAX_VALUE, 16, DictionaryType.HARDCODED, -1, -1, 0);
                    ArrayList<Dictionary.DictionaryWord> list = new ArrayList<>();
                    list.add(word);
                    clipboardHelper.suggestion = new Dictionary(list, true, false, 16);
                    showInputView(clipboardHelper.suggestion, false);
                }
                if (!TextUtils.equals(clipboardHelper.text, text)) {
                    Task.callInBackground(new ClipboardItem.AddClipTask(clipboardHelper, text));
                }
                // Stored after both checks, so the next clip is compared against this text.
                clipboardHelper.text = text;
            }
        }
    }

    public static boolean isVoiceInputActive() {
        // With an IME on the view switcher, the result is its controller's voiceInputActive flag,
        // or false without a controller; only when there is no IME is VoiceSDKManager queried
        // directly.
        AlredorIME alredorIME = InputViewSwitcher.getInstance().ime;
        if (alredorIME != null) {
            InputMediator inputMediator = alredorIME.controller;
            if (inputMediator == null || !inputMediator.voiceInputActive) {
                return false;
            }
            return true;
        }
        VoiceSDKManager.getInstance();
        return VoiceSDKManager.shouldShowAudioPrompt();
    }

    @Override
    public final void release() {
        // Skipped when inputView is null; otherwise the keyboard view's dictionary availability is
        // refreshed from the current facilitator.
        if (inputView == null) {
            return;
        }

        final MainKeyboardView view = inputView.mainKeyboardView;
        if (view != null && dictionaryManager != null) {
            view.setMainDictionaryAvailability(dictionaryManager.getCurrentDictionary().hasDictionaryForLocale());
        }
    }

    static void registerReceivers(InputMediator mediator) {
        // Registers four receivers: the connectivity receiver for both network and ringer-mode
        // actions, and the install and region receivers, all on the IME context; the update
        // receiver goes through LocalBroadcastManager, so it only hears broadcasts sent within the
        // app process.
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        IntentFilter dictionaryInstallFilter = new IntentFilter();
        dictionaryInstallFilter.addAction("com.baidu.simeji.inputmethod.dictionary.DictionaryInstallReceiver");
        mediator.ime.registerReceiver(mediator.connectivityReceiver, connectivityFilter);
        mediator.ime.registerReceiver(mediator.dictionaryInstallReceiver, dictionaryInstallFilter);
        IntentFilter dictionaryUpdateFilter = new IntentFilter();
        dictionaryUpdateFilter.addAction(DictionaryUpdateReceiver.ACTION_UPDATE_DICTIONARY);
        LocalBroadcastManager.getInstance(mediator.ime).registerReceiver(mediator.dictionaryUpdateReceiver, dictionaryUpdateFilter);
        IntentFilter miuiFilter = new IntentFilter();
        miuiFilter.addAction("miui.intent.action.MIUI_REGION_CHANGED");
        mediator.ime.registerReceiver(mediator.miuiRegionReceiver, miuiFilter);
    }
}
