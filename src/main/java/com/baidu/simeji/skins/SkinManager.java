package com.baidu.simeji.skins;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.alredor.skins.InputMethodGuide;
import com.baidu.simeji.App;

/**
 * Whether the keyboard can be used (enabled and picked as the current input method), and the
 * guide that leads the user there before a skin is applied.
 */
public final class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    public final InputMethodGuide inputMethodGuide;

    private SkinManager() {
        inputMethodGuide = new InputMethodGuide(this);
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public boolean isReady(Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return InputMethodUtils.isImeEnabled(context, manager)
                && InputMethodUtils.isCurrentImeSelected(context, manager);
    }

    /**
     * Starts the guide at the step the keyboard is at: enabling it, or picking it.
     */
    public void prepare(Context context) {
        inputMethodGuide.guideToEnableIme(context);
    }

    /**
     * Continues the guide once the user is back from enabling the keyboard.
     */
    public void finishGuide() {
        inputMethodGuide.guideToEnableIme(App.getInstance());
    }

    /**
     * Called by the guide once the keyboard is the current input method.
     */
    public void onImeSelected() {
        inputMethodGuide.cancelGuide();
    }
}
