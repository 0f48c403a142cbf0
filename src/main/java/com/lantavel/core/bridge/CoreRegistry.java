package com.lantavel.core.bridge;

import android.content.Context;

import com.android.inputmethod.latin.input.InputLogic;
import com.android.inputmethod.latin.settings.SettingsHolder;
import com.baidu.simeji.dictionary.manager.DictionaryManager;
import com.lantavel.core.ime.api.ImeHolder;

/**
 * Process-wide registry of bridge objects. Fields are public and must be assigned before the
 * static helpers use them.
 */
public final class CoreRegistry {
  private static CoreRegistry instance;
  public Context context;
  public ImeBridge helper;
  public DictionaryManager dictionaryManager;
  public ImeHolder imeComponent;
  public SettingsHolder settingsHolder;
  public InputLogic inputLogic;
  public boolean newUser;

  /**
   * Built once from imeComponent and settingsHolder as they are on the first call. Later changes to
   * them don't rebuild the manager.
   */
  public final DictionaryManager getDictionaryManager() {
    if (dictionaryManager == null) {
      dictionaryManager = new DictionaryManager(imeComponent, settingsHolder);
    }
    return dictionaryManager;
  }

  /**
   * Writes the enabled flag of the dictionary manager's lookup handler.
   */
  public static void setDebug(boolean enabled) {
    getInstance().getDictionaryManager().dictionaryHandler.enabled = enabled;
  }

  /**
   * Whether this install is a new user's, as App worked it out at start-up.
   */
  public final void setNewUser(boolean newUser) {
    this.newUser = newUser;
  }

  private CoreRegistry() {}

  public static CoreRegistry getInstance() {
    return instance;
  }

  static {
    instance = new CoreRegistry();
  }
}
