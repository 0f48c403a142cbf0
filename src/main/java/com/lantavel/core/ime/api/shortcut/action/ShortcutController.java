/*
 * Commits a shortcut by resetting CoreRegistry's helper, which must already be set.
 */
package com.lantavel.core.ime.api.shortcut.action;

import com.lantavel.core.bridge.CoreRegistry;

public final class ShortcutController {
  public static void commitShortcut() {
    CoreRegistry.getInstance().helper.reset();
  }
}
