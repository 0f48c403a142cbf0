/*
 * Mutable record of one suggestion: its origin, input and output text, the surrounding before and
 * after text, and flags for spacing, whole-word handling, emoji and pause. reset clears it for
 * reuse.
 */
package com.android.inputmethod.latin.input;

public final class SuggestedWord {
   public String origin = null;
   public String input = null;
   public CharSequence output = null;
   public String before = null;
   public String after = null;
   public boolean completed = false;
   public boolean needSpaceAfter = false;
   public boolean needSpaceBefore = false;
   public boolean isInWholeWord = false;
   public boolean handleWholeWord = false;
   public boolean deprecated = false;
   public boolean requestEmoji = false;
   public boolean paused;
   public String emoji;

   public SuggestedWord() {
      this.paused = false;
      this.emoji = null;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      // Includes every field except completed.
      builder.append("origin : ").append(this.origin).append(", input : ").append(this.input).append(", output : ").append(this.output).append("\n , isNeedSpaceBefore : ").append(this.needSpaceBefore).append("\n , isNeedSpaceAfter : ").append(this.needSpaceAfter).append("\n isInWholeWord : ").append(this.isInWholeWord).append("\n , isHandleWholeWord : ").append(this.handleWholeWord).append("\n before : ").append(this.before).append("\n after : ").append(this.after).append("\n isDeprecated : ").append(this.deprecated).append("\n isRequestEmoji : ").append(this.requestEmoji).append("\n emoji : ").append(this.emoji).append("\n isPaused : ").append(this.paused);
      return builder.toString();
   }

   public final void reset() {
      this.origin = null;
      this.input = null;
      this.output = null;
      this.before = null;
      this.after = null;
      this.emoji = null;
      this.completed = false;
      this.needSpaceAfter = false;
      this.needSpaceBefore = false;
      this.isInWholeWord = false;
      this.handleWholeWord = false;
      // Unlike a new instance, which starts with deprecated false, reset leaves deprecated true.
      this.deprecated = true;
      this.requestEmoji = false;
      this.paused = false;
   }
}
