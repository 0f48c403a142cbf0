package com.alredor.keyboardbridge;

import android.content.Context;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyDetector;
import com.baidu.alredor.AppConfig;
import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.dictionary.engine.FuzzyKey;
import com.lantavel.core.bridge.ImeBridge;

/**
 * The keyboard side of the core bridge: key and row sizes for the engine, and the fuzzy key
 * detection it switches. App hands it to CoreRegistry.
 */
public final class BridgeHelper implements ImeBridge {

    /**
     * Keys on the top letter row; a key is that share of the keyboard width.
     */
    private static final int KEYS_PER_ROW = 10;

    private static final Key[] NO_KEYS = new Key[0];

    private int rowCount() {
        return AppConfig.isNumberRowEnabled() ? 5 : 4;
    }

    @Override
    public int getWidth(Context ctx) {
        return KeyboardHeightManager.getCurrentScreenWidth(ctx) / KEYS_PER_ROW;
    }

    @Override
    public Key[] getKeys() {
        return NO_KEYS;
    }

    @Override
    public void setFuzzyKeys(FuzzyKey[] fuzzyKeys) {
        KeyDetector.fuzzyKeys = fuzzyKeys;
    }

    @Override
    public boolean isActive() {
        return KeyDetector.fuzzyEnabled;
    }

    @Override
    public int getRowHeight(Context ctx) {
        return KeyboardHeightManager.getMainKeyboardHeight(ctx) / rowCount();
    }

    @Override
    public int getKeyboardHeight(Context ctx) {
        return KeyboardHeightManager.getMainKeyboardHeight(ctx);
    }

    @Override
    public int getHeight(Context ctx) {
        return getRowHeight(ctx);
    }

    /**
     * After a shortcut is committed the fuzzy keys of the last word no longer apply.
     */
    @Override
    public void reset() {
        KeyDetector.fuzzyKeys = null;
    }

    @Override
    public void setActive(boolean enabled) {
        KeyDetector.fuzzyEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return AppContextHolder.fuzzyDetectionEnabled;
    }
}
