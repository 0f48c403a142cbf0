/*
 * Static accessors for key width, key height, row height and keyboard height, each measured by
 * CoreRegistry's helper for the given Context; the helper must be assigned first.
 */
package com.lantavel.core.ime.api.view;

import android.content.Context;

import com.lantavel.core.bridge.CoreRegistry;

public final class MetricsHelper {
  public static int getKeyWidth(Context ctx) {
    return CoreRegistry.getInstance().helper.getWidth(ctx);
  }

  public static int getKeyHeight(Context ctx) {
    return CoreRegistry.getInstance().helper.getHeight(ctx);
  }

  public static int getRowHeight(Context ctx) {
    return CoreRegistry.getInstance().helper.getRowHeight(ctx);
  }

  public static int getKeyboardHeight(Context ctx) {
    return CoreRegistry.getInstance().helper.getKeyboardHeight(ctx);
  }
}
