package com.baidu.simeji.skins.preview;

import android.text.TextUtils;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.SoundManager;

/**
 * Key listener of the skin preview keyboard: nothing is typed, a pressed key only gives the
 * feedback the skin brings, its own key sound or the default one.
 */
public final class PreviewKeyboardActionListener extends Keyboard2.Adapter {

    private final MainKeyboardView keyboardView;

    public PreviewKeyboardActionListener(MainKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    @Override
    public void onKeyPressed(int code, int rawCode, boolean longPress) {
        SoundManager soundManager = SoundManager.getInstance();
        soundManager.hapticFeedback(keyboardView);
        Keyboard keyboard = keyboardView.getKeyboard();
        Key2 key = keyboard != null ? keyboard.getKeyByCode(code) : null;
        if (key != null && !TextUtils.isEmpty(key.soundName)) {
            soundManager.playSound(key.soundName);
        } else {
            soundManager.playKeySound(code);
        }
    }
}
