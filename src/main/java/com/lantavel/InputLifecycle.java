package com.lantavel;

import com.lantavel.host.HostHolder;

/**
 * Each method forwards straight to the host config and keeps no state of its own.
 */
public final class InputLifecycle {
  public static void onStartInput() {
    HostHolder.getInstance().config.open();
  }

  public static void onFinishInput() {
    HostHolder.getInstance().config.isOpen();
  }

  public static boolean isComposing() {
    return HostHolder.getInstance().config.close();
  }
}
