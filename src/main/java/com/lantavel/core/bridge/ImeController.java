/*
 * Contract for the object ImeHolder stores as its delegate, through which the helper classes reach
 * editor info, visibility and lock states, suggestion and word input, code filtering, and
 * lifecycle calls such as open, close, pause, resume, flush and commit.
 */
package com.lantavel.core.bridge;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.SuggestionSource;
import com.baidu.alredor.dictionary.voicelog.SelectionChange;

public interface ImeController {
  boolean isShown();
  boolean isReady();
  void resume();
  void setSuggestions(SuggestionSource suggestionSource);
  void addWord(SelectionChange wordDetected);
  void setEnabled(boolean enabled);
  EditorInfo getEditorInfo();
  int getCount();
  int[] filterCodes(int[] codes);
  boolean isFullscreen();
  void commit();
  boolean isNotActive();
  void show();
  void open();
  void close();
  void flush();
  View getView();
  boolean isVisible();
  boolean isOpen();
  void clearState();
  boolean isLocked();
  void reload();
  boolean isEmpty();
  boolean isDirty();
  void setIndex(int index);
  boolean hasWord(String word);
  void pause();
  void refresh();
}
