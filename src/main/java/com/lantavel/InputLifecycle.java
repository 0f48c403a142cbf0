/*
 * Forwards input start, finish and composing queries to the config object held by the HostHolder
 * singleton.
 */
package com.lantavel;

import com.lantavel.host.HostHolder;

public final class InputLifecycle {
  public static void onStartInput() {
    HostHolder.getInstance().config.refresh();
  }

  public static void onFinishInput() {
    HostHolder.getInstance().config.dismiss();
  }

  public static boolean isComposing() {
    return HostHolder.getInstance().config.isShowing();
  }
}
