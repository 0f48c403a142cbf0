package com.android.inputmethod.latin.input;

import android.text.TextUtils;

import com.android.inputmethod.suggestion.Suggestion;
import com.android.inputmethod.suggestion.SuggestionResultSet;
import com.android.inputmethod.latin.settings.CurrentSettings;
import com.c.c.SubRegistry;

/**
 * Deferred commit of the chosen suggestion. skipCheck is always false here.
 */
final class InputLogic$1 implements Runnable {
   final InputLogic inputLogic;
   final CurrentSettings settings;
   final Suggestion suggestion;
   final SuggestionResultSet resultSet;
   final boolean skipCheck;
   final boolean committed;
   final boolean withSpace;
   final boolean forceCommit;

   InputLogic$1(InputLogic inputLogic, CurrentSettings settings, Suggestion suggestion, SuggestionResultSet resultSet, boolean committed, boolean withSpace, boolean forceCommit) {
      super();
      this.inputLogic = inputLogic;
      this.settings = settings;
      this.suggestion = suggestion;
      this.resultSet = resultSet;
      this.skipCheck = false;
      this.committed = committed;
      this.withSpace = withSpace;
      this.forceCommit = forceCommit;
   }

   @Override
   public void run() {
      // Does nothing once the composing text is empty, so a second run has no effect.
      if(!TextUtils.isEmpty(this.inputLogic.mComposer.getComposingText())) {
         // The composing text must be cleared and composing finished before applySuggestion, or
         // the suggestion would land inside the old composition.
         this.inputLogic.commitSuggestionText(this.settings, "");
         this.inputLogic.mRichInputConnection.finishComposing();
         this.inputLogic.applySuggestion(this.suggestion, this.resultSet, this.skipCheck, this.committed, this.withSpace, this.forceCommit);
         if(this.resultSet.shouldRecordStats) {
            // Typed wins over prediction. Stats record 0 for typed, 3 for prediction and 1
            // otherwise, with the user-typing flag sent as 1 or 0.
            int word_type = 1;
            if(this.resultSet.bestSuggestion.isTyped()) {
               word_type = 0;
            } else if(this.resultSet.bestSuggestion.isPrediction()) {
               word_type = 3;
            } 
            boolean isFromUser = this.resultSet.fromUserTyping;
            SubRegistry.getInstance().getSuggestionHandlerSub().updateRange(word_type, isFromUser?1:0, false);
         }

      }
   }

}
