package com.lantavel;

import com.android.inputmethod.keyboard.f;
import com.android.inputmethod.latin.input.a_2;
import com.lantavel.host.HostHolder;

/**
 * Static pass-throughs to the host config. Each call reads HostHolder's config when it runs, so
 * nothing here caches host state.
 */
public final class KeyboardDelegate {
  private static KeyboardDelegate instance;
  
  private KeyboardDelegate() {}
  
  public static KeyboardDelegate getInstance() {
    return instance;
  }
  static {
    instance = new KeyboardDelegate();
  }

  public static f getKeyboard() {
    return HostHolder.getInstance().config.getKeyboard();
  }

  public static void closeKeyboard() {
    HostHolder.getInstance().config.closeKeyboard();
  }

  public static a_2 getSuggestionDictionary() {
    return HostHolder.getInstance().config.getSuggestionDictionary();
  }

  public static boolean isSuggestionEnabled() {
    return HostHolder.getInstance().config.isSuggestionEnabled();
  }

  public static boolean isInputActive() {
    return HostHolder.getInstance().config.isInputActive();
  }
}
