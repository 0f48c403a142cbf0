/*
 * Singleton holding the current ImeController delegate, the InputMethodService and a
 * SuggestionEngine; its methods forward to the delegate. The fields are public and start null, so
 * whoever assigns delegate decides when forwarding works: getEditorInfo and isNotActive tolerate a
 * missing delegate, while every other forwarder dereferences it and throws NullPointerException
 * without one.
 */
package com.lantavel.core.ime.api;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

import com.lantavel.core.bridge.ImeController;
import com.lantavel.core.ime.api.suggestion.SuggestionEngine;

public final class ImeHolder {
  public static ImeHolder instance;
  public ImeController delegate;
  public InputMethodService inputService;
  public SuggestionEngine stateHolder;
  
  private ImeHolder() {}
  
  public static ImeHolder getInstance() {
    return instance;
  }

  static {
    instance = new ImeHolder();
  }

  public final int getInputType() {
    return delegate.getCount();
  }

  public final EditorInfo getEditorInfo() {
    // Returns null rather than throwing when no delegate has been set yet.
    return delegate != null ?
      delegate.getEditorInfo() : null;
  }

  public final void finishInput() {
    delegate.commit();
  }

  public final void close() {
    delegate.close();
  }

  public final void flush() {
    delegate.flush();
  }

  public final int[] filterCodes(int[] codes) {
    return delegate.filterCodes(codes);
  }

  public final boolean isFullscreen() {
    return delegate.isFullscreen();
  }

  public final boolean isCandidateShown() {
    return delegate.isShown();
  }

  public final boolean isNotActive() {
    // With no delegate the holder counts as not active, so this returns true.
    return delegate == null ||
      delegate.isNotActive();
  }
  
  public static final class InputMode {
    public static final int MODE_TEXT = 1;
    public static final int MODE_NUMBER = 2;
    public static final int MODE_SYMBOL = 3;
    private static final int[] ALL_MODES = {MODE_TEXT, MODE_NUMBER, MODE_SYMBOL};

    protected InputMode() {}
  }
}
