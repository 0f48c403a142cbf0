/*
 * Action callback holding an ImeHolder plus the lookup delegate, settings cache and dictionary
 * manager it was built with; resume and notifyChanged reach through the holder to its current
 * delegate, calling resume and open.
 */
package com.lantavel.core.ime.api.suggestion;

import com.baidu.simeji.dictionary.manager.DictionaryManager;
import com.lantavel.core.ime.api.ImeHolder;

public final class SuggestionEngine implements com.android.inputmethod.latin.callback.ActionCallback {
  private ImeHolder controller;
  public com.android.inputmethod.latin.settings.SettingsHolder cache;
  public final DictionaryManager dictionaryManager;
  public final com.android.inputmethod.latin.input.SuggestionListener lookupDelegate;

  /**
   * Reads controller.delegate at call time, so a delegate assigned to the holder after
   * construction is the one resumed.
   */
  public final void resume() {
    controller.delegate.resume();
  }
  
  public SuggestionEngine(ImeHolder controller, com.android.inputmethod.latin.input.SuggestionListener lookupDelegate,
      com.android.inputmethod.latin.settings.SettingsHolder cache, DictionaryManager dictionaryManager) {
    super();
    this.controller = controller;
    this.cache = cache;
    this.dictionaryManager = dictionaryManager;
    this.lookupDelegate = lookupDelegate;
  }
  
  public final void notifyChanged() {
    controller.delegate.open();
  }
}
