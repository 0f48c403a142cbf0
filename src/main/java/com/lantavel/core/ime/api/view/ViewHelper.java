/*
 * Static view controls forwarded to ImeHolder's delegate: refreshView closes it, resetView shows
 * it, isVisible reports isOpen and getView returns its view, each needing the delegate set.
 */
package com.lantavel.core.ime.api.view;

import android.view.View;

import com.lantavel.core.ime.api.ImeHolder;

public final class ViewHelper {
  private static ViewHelper instance;

  static {
    instance = new ViewHelper();
  }

  private ViewHelper() {}

  public static ViewHelper getInstance() {
    return instance;
  }

  public static boolean isReady() {
    ImeHolder.getInstance();
    return false;
  }

  public static void refreshView() {
    ImeHolder.getInstance().delegate.close();
  }

  public static void resetView() {
    ImeHolder.getInstance().delegate.show();
  }

  public static boolean isVisible() {
    return ImeHolder.getInstance().delegate.isOpen();
  }

  public static View getView() {
    return ImeHolder.getInstance().delegate.getView();
  }
}
