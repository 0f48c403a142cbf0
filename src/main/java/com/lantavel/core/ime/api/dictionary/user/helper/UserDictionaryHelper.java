/*
 * Static shortcuts that route user-dictionary actions (enabling, adding a selection change,
 * setting a suggestion source and flushing) to ImeHolder's current delegate.
 */
package com.lantavel.core.ime.api.dictionary.user.helper;

import com.android.inputmethod.latin.SuggestionSource;
import com.baidu.alredor.dictionary.voicelog.SelectionChange;
import com.lantavel.core.ime.api.ImeHolder;

public final class UserDictionaryHelper {
  private static UserDictionaryHelper instance;

  public static UserDictionaryHelper getInstance() {
    return instance;
  }

  static {
    instance = new UserDictionaryHelper();
  }

  private UserDictionaryHelper() {}

  public static void setEnabled(boolean enabled) {
    ImeHolder.getInstance().delegate.setEnabled(enabled);
  }

  public static void addWord(SelectionChange selectionChange) {
    ImeHolder.getInstance().delegate.addWord(selectionChange);
  }

  public static void setSuggestions(SuggestionSource suggestionSource) {
    ImeHolder.getInstance().delegate.setSuggestions(suggestionSource);
  }

  /**
   * Calls the same delegate flush as ImeHolder.flush; a null delegate throws NullPointerException
   * here, as in every method of this class.
   */
  public static void flushDictionary() {
    ImeHolder.getInstance().delegate.flush();
  }
}
