/*
 * Holds the editor text split around the cursor into before, composing and after parts, along with
 * a batch counter and status flags. Each setter empties its builder and appends in place, so the
 * same builder objects are reused. Only setComposingText also raises composingSet.
 */
package com.android.inputmethod.latin;

public final class ComposingBuffer {
    public int batchCount = 0;
    public StringBuilder beforeText = new StringBuilder();
    public StringBuilder composingText = new StringBuilder();
    public StringBuilder afterText = new StringBuilder();
    public boolean pending = false;
    public boolean active = false;
    public boolean composingSet;
    public String lastSuggestion = "";

    public final void setComposingText(CharSequence text) {
        this.composingText.setLength(0);
        this.composingText.append(text);
        this.composingSet = true;
    }

    public final void setBeforeText(CharSequence text) {
        this.beforeText.setLength(0);
        this.beforeText.append(text);
    }

    public final void setAfterText(CharSequence text) {
        this.afterText.setLength(0);
        this.afterText.append(text);
    }

    /**
     * Returns every field to its initial value except lastSuggestion, which survives a reset.
     */
    public final void reset() {
        this.batchCount = 0;
        this.active = false;
        this.composingText.setLength(0);
        this.beforeText.setLength(0);
        this.afterText.setLength(0);
        this.composingSet = false;
        this.pending = false;
    }
}
