/*
 * Static state queries and toggles forwarded to ImeHolder's delegate, read on every call so
 * results track whichever delegate is current. Names map to differently named delegate calls, for
 * example isAlphaMode reports isEmpty and toggleCaps calls reload.
 */
package com.lantavel.core.ime.api.state;

import com.lantavel.core.ime.api.ImeHolder;

public final class StateHelper {
  private static StateHelper instance;

  private StateHelper() {}

  public static StateHelper getInstance() {
    return instance;
  }

  static {
    instance = new StateHelper();
  }

  public static boolean isShiftLocked() {
    return ImeHolder.getInstance().delegate.isVisible();
  }

  public static boolean isCapsLocked() {
    return ImeHolder.getInstance().delegate.isLocked();
  }

  public static boolean isAlphaMode() {
    return ImeHolder.getInstance().delegate.isEmpty();
  }

  public static boolean isSymbolMode() {
    return ImeHolder.getInstance().delegate.isDirty();
  }

  public static void toggleShift() {
    ImeHolder.getInstance().delegate.clearState();
  }

  public static void toggleCaps() {
    ImeHolder.getInstance().delegate.reload();
  }

  public static void resetState() {
    ImeHolder.getInstance().delegate.refresh();
  }

  /**
   * Only setMode checks for a missing delegate and then does nothing; the other methods need it
   * set.
   */
  public static void setMode(int mode) {
    if (ImeHolder.getInstance().delegate == null) {
      return;
    }
    ImeHolder.getInstance().delegate.setIndex(mode);
  }
}
