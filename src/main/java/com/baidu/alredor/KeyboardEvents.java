package com.baidu.alredor;

import app.context.ImeContext;
import app.settings.KeyboardSettings;
import app.suggestion.InputViewRegistry;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.alredor.inputview.suggestions.MainSuggestionScrollView;
import com.baidu.simeji.bridge.KeyboardBridge;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.inputview.KeyboardRegion;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;

import org.greenrobot.eventbus.EventBus;

/**
 * The meeting point of the keyboard and the app half: App hands in the bridge and the install
 * settings, the input method service its context.
 */
public final class KeyboardEvents {

    private static volatile KeyboardEvents instance;

    public KeyboardBridge bridge;
    /**
     * The input method side of the settings and theme code; App hands in the bridge.
     */
    public Delegate delegate;
    public ImeContext imeContext;
    public final EventBus eventBus = EventBus.getDefault();

    public boolean newUser;
    public KeyboardSettings keyboardSettings;

    private KeyboardEvents() {
    }

    public static KeyboardEvents getInstance() {
        if (instance == null) {
            synchronized (KeyboardEvents.class) {
                if (instance == null) {
                    instance = new KeyboardEvents();
                }
            }
        }
        return instance;
    }

    public void init(boolean newUser, KeyboardSettings keyboardSettings) {
        this.newUser = newUser;
        this.keyboardSettings = keyboardSettings;
    }

    /**
     * A fresh keyboard switcher for the input view; the caller fills in the service context.
     */
    public static KeyboardSwitcher createKeyboardHolder() {
        return new KeyboardSwitcher();
    }

    /**
     * Settings reloaded by the input method replace the ones handed in at start-up.
     */
    public static void onSettingsChanged(KeyboardSettings keyboardSettings) {
        getInstance().keyboardSettings = keyboardSettings;
    }

    /**
     * Makes a freshly built view tree the current one in InputViewRegistry; inputView is null for
     * a preview keyboard.
     */
    public static void bindViews(InputView inputView, KeyboardRegion keyboardRegion,
            KeyboardContainer keyboardContainer, MainKeyboardView mainKeyboardView) {
        InputViewRegistry registry = InputViewRegistry.getInstance();
        registry.inputView = inputView;
        registry.keyboardRegion = keyboardRegion;
        registry.keyboardContainer = keyboardContainer;
        registry.mainKeyboardView = mainKeyboardView;
    }

    public static void register(MainSuggestionView suggestionView) {
        InputViewRegistry.getInstance().suggestionView = suggestionView;
    }

    public static void register(MainSuggestionScrollView suggestionScrollView) {
        InputViewRegistry.getInstance().suggestionScrollView = suggestionScrollView;
    }

    public interface Delegate {

        /**
         * Reads the keyboard settings of the input method again.
         */
        void refreshSettings();

        /**
         * The look of the keyboard changed: its views are laid out and drawn again.
         */
        void notifyInputChanged();

        boolean isEmojiPanelOpen();
    }
}
