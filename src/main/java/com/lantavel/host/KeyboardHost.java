/*
 * Contract a keyboard host implements to supply drawables, names and paths by id, key sizes, the
 * suggestion dictionary and the current keyboard, and to load, apply and check themes. It also
 * declares lifecycle calls (init, reset, release) and display calls (refresh, dismiss, isShowing),
 * with no call order fixed by the interface.
 */
package com.lantavel.host;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lantavel.ThemeResources;
import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.latin.input.SuggestionListener;
import com.baidu.alredor.theme.ThemeDataSource;

public interface KeyboardHost {
    Drawable getDrawable(int id);

    int[] getKeyboardSizes(Key2 key, boolean showDictHintSetting);

    boolean isEnabled();

    String getNameById(int id);

    SuggestionListener getDictionary();

    /**
     * This takes an application context, while loadTheme, isThemeInstalled and getMainKeyboardHeight take
     * a context per call.
     */
    void init(Context appContext);

    void reset();

    void release();

    boolean isSupported(ThemeResources resources);

    boolean hasNoKeyboardSwitcher();

    void loadTheme(Context context, String name);

    void applyTheme(ThemeDataSource source, String path);

    String getPath(int id);

    Keyboard getKeyboard();

    boolean isThemeInstalled(Context context, String name);

    int getMainKeyboardHeight(Context context);

    int getCount();

    String getCurrentName();

    void refresh();

    void dismiss();

    boolean isShowing();
}
