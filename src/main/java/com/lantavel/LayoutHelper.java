/*
 * Static wrappers that check for and load resources by Context and name, and turn an int code into
 * a path string, all by delegating to HostHolder's config on each call.
 */
package com.lantavel;

import android.content.Context;

import com.lantavel.host.HostHolder;

public final class LayoutHelper {
  private static final LayoutHelper instance = new LayoutHelper();

  public static LayoutHelper getInstance() {
    return instance;
  }

  public static boolean hasResource(Context ctx, String name) {
    return HostHolder.getInstance().config.isThemeInstalled(ctx, name);
  }

  public static String getLabel(int code) {
    return HostHolder.getInstance().config.getPath(code);
  }

  public static void setResource(Context ctx, String name) {
    HostHolder.getInstance().config.loadTheme(ctx, name);
  }
}
