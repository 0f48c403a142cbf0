/*
 * Static pass-throughs that fetch the keyboard, suggestion dictionary and status flags from
 * HostHolder's config, or release it; every call reads the singleton afresh, so that config must
 * be set before use.
 */
package com.lantavel;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.latin.input.SuggestionListener;
import com.lantavel.host.HostHolder;

public final class KeyboardDelegate {
  private static KeyboardDelegate instance;
  
  private KeyboardDelegate() {}
  
  public static KeyboardDelegate getInstance() {
    return instance;
  }
  static {
    instance = new KeyboardDelegate();
  }

  public static Keyboard getKeyboard() {
    return HostHolder.getInstance().config.getKeyboard();
  }

  public static void closeKeyboard() {
    HostHolder.getInstance().config.release();
  }

  public static SuggestionListener getSuggestionDictionary() {
    return HostHolder.getInstance().config.getDictionary();
  }

  public static boolean isSuggestionEnabled() {
    return HostHolder.getInstance().config.isEnabled();
  }

  public static boolean isInputActive() {
    return HostHolder.getInstance().config.hasNoKeyboardSwitcher();
  }
}
