/*
 * Contract that CoreRegistry's helper fulfils: per-Context keyboard dimensions, the key array,
 * fuzzy-key input, and an active flag with reset and enabled queries.
 */
package com.lantavel.core.bridge;

import android.content.Context;

import com.android.inputmethod.keyboard.Key;
import com.baidu.simeji.dictionary.engine.FuzzyKey;

public interface ImeBridge {
  int getWidth(Context ctx);
  Key[] getKeys();
  void setFuzzyKeys(FuzzyKey[] fuzzyKeys);
  boolean isActive();
  int getRowHeight(Context ctx);
  int getKeyboardHeight(Context ctx);
  int getHeight(Context ctx);
  void reset();
  void setActive(boolean enabled);
  boolean isEnabled();
}
