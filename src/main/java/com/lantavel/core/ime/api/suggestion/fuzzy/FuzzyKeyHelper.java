/*
 * Passes fuzzy keys and the fuzzy on/off flag to CoreRegistry's helper, the flag going to its
 * setActive call.
 */
package com.lantavel.core.ime.api.suggestion.fuzzy;

import com.baidu.simeji.dictionary.engine.FuzzyKey;
import com.lantavel.core.bridge.CoreRegistry;

public final class FuzzyKeyHelper {
  public static void setFuzzyKeys(FuzzyKey[] fuzzyKeys) {
    CoreRegistry.getInstance().helper.setFuzzyKeys(fuzzyKeys);
  }

  public static void setFuzzyEnabled(boolean enabled) {
    CoreRegistry.getInstance().helper.setActive(enabled);
  }
}
