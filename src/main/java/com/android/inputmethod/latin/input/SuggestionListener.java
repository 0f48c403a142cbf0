/*
 * Declares the operations a suggestion controller offers to the rest of the keyboard. They cover
 * producing SuggestionResultSet values from a Suggestion or a dictionary word under
 * CurrentSettings, and scoring words. They also cover tracking typed text, cursor position and
 * selection, and committing, deleting or removing words. Lifecycle hooks include input start and
 * finish, pause and resume, batch start and composition end. The interface holds no state and
 * fixes no call order itself.
 */
package com.android.inputmethod.latin.input;

import android.view.inputmethod.InputConnection;

import com.android.inputmethod.suggestion.Suggestion;
import com.android.inputmethod.suggestion.SuggestionResultSet;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.InputController;
import com.android.inputmethod.latin.PointerBuffer;
import com.android.inputmethod.latin.TextEditor;
import com.android.inputmethod.latin.callback.ActionCallback;
import com.android.inputmethod.latin.input.language.LanguageChecker;
import com.android.inputmethod.latin.settings.CurrentSettings;
import com.baidu.simeji.dictionary.engine.KeyStroke;

public interface SuggestionListener {
   String getKeyStrokeText(KeyStroke[] strokes, String typedText);
   SuggestionResultSet getSuggestionResult(CurrentSettings settings, Suggestion suggestion, int flag);
   /**
    * Takes the same inputs as getSuggestionResult plus two boolean switches whose effect the
    * implementation defines.
    */
   SuggestionResultSet getSuggestionResultFiltered(CurrentSettings settings, Suggestion suggestion, int flag, boolean strict, boolean forced);
   SuggestionResultSet getSuggestionResultForSpan(CurrentSettings settings, Dictionary.DictionaryWord dictionaryWord, int i, boolean forced);
   int getWordScore(CurrentSettings settings, int index);
   void resetState();
   void setCursorPosition(int cursorPos);
   void updateSelection(int selectionStart, int selectionEnd, boolean force);
   void performInputAction(InputConnection connection, int imeOptions);
   void showSuggestions(Suggestion suggestion, SuggestionResultSet resultSet);
   void setSuggestedWord(SuggestedWord word);
   void setSuggestionListener(Dictionary dictionary);
   void setTypedText(String typedText);
   void updateTypedText(String typedText, CurrentSettings settings);
   void setEnabled(boolean enabled);
   void applyTypedText(CurrentSettings settings, String lastWord);
   void applyTypedSuggestion(CurrentSettings settings, Dictionary dictionary);
   void setAutoCorrectEnabled(CurrentSettings settings, boolean isAutoCorrectEnabled);
   void onWordChanged(CurrentSettings settings, int lastSelectionStart, int lastSelectionEnd);
   void onWordRangeChanged(CurrentSettings settings, int oldStart, int newStart, int newEnd);
   void commitWord(CurrentSettings settings);
   boolean isSpaceCommit(int cursorPos, int wordSize, int lastSelectionStart, int lastSelectionEnd, CurrentSettings settings, boolean space);
   int getWordLength(CurrentSettings settings);
   SuggestedWord copySuggestedWord(SuggestedWord suggestedWord);
   
   /**
    * The declared return type is TextEditor, whatever the getter's name suggests. Likewise
    * getDictionaryFacilitator returns an ActionCallback, getSpaceState a LanguageChecker and
    * getSuggestedWords a Dictionary.
    */
   TextEditor getSettings();
   
   String toDisplayText(String string);
   void hideSuggestions(Suggestion suggestion, SuggestionResultSet resultSet);
   void removeSettingsListener(PointerBuffer pointerBuffer);
   /**
    * Takes the same PointerBuffer type as removeSettingsListener.
    */
   void setSettingsListener(PointerBuffer pointerBuffer);
   void finishComposing();
   void onWordStarted(CurrentSettings settings);
   void clearSuggestions();
   void onWordDeleted(CurrentSettings settings);
   void flushPending();
   void onWordRemoved(CurrentSettings settings);
   void resetComposer();
   int getCursorPosition();
   void onUpdateSuggestions();
   InputController getWordComposer();
   ActionCallback getDictionaryFacilitator();
   boolean isComposing();
   void onCompositionEnd();
   void onPause();
   void onResume();
   void refreshSuggestions();
   void onStartBatch();
   boolean isSuggestionsEnabled();
   boolean isWordComposing();
   Dictionary getSuggestedWords();
   int[] getSuggestionScores();
   String getTypedText();
   boolean isAutoCorrecting();
   LanguageChecker getSpaceState();
   void onFinishInput();
   void onStartInputView();
}
