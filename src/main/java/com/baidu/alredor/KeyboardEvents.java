package com.baidu.alredor;

import app.context.ImeContext;
import app.settings.KeyboardSettings;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.baidu.simeji.bridge.KeyboardBridge;

import org.greenrobot.eventbus.EventBus;

/**
 * The meeting point of the keyboard and the app half: App hands in the bridge and the install
 * settings, the input method service its context.
 */
public final class KeyboardEvents {

    private static volatile KeyboardEvents instance;

    public KeyboardBridge bridge;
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
}
