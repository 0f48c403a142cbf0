package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.settings2.SpacingAndPunctuations;

import java.util.ArrayList;

/**
 * The editor's input connection with a cache of the text around the cursor: the committed text
 * before the composing text, the composing text itself and the selection. Every edit of the
 * input engine goes through here, so the cache follows the editor.
 */
public final class SuggestionSource implements TextEditor {
    private static final int LOOKBACK = 1000;

    private final InputMethodService service;
    // Edits go through this wrapper, so that its listener hears of them.
    public final InputConnectionWrapper connectionWrapper;
    public InputConnection inputConnection;
    public int selectionStart;
    public int selectionEnd;
    public final StringBuilder committedTextBeforeComposingText = new StringBuilder();
    public final StringBuilder composingText = new StringBuilder();
    public final StringBuilder textBeforeCursorCache = new StringBuilder();
    public final StringBuilder textAfterCursorCache = new StringBuilder();
    // The text before the cursor as last read from the editor.
    public CharSequence textBeforeCursor = "";
    // Characters our edits added that the editor has not yet reported a selection for.
    public int unconfirmedLength;

    public SuggestionSource(InputMethodService service) {
        this.service = service;
        this.connectionWrapper = service != null ? new InputConnectionWrapper(service) : null;
    }

    /**
     * Takes the service's current connection and reloads the cache from the editor at the given
     * selection.
     */
    public final void onStartInput(int newSelStart, int newSelEnd) {
        bindConnection(service != null ? service.getCurrentInputConnection() : null);
        selectionStart = newSelStart;
        selectionEnd = newSelEnd;
        unconfirmedLength = 0;
        composingText.setLength(0);
        reloadCache();
    }

    /**
     * Edits go to the service's current connection, which is ic, from now on (none when ic is
     * null).
     */
    public final void bindConnection(InputConnection ic) {
        if (connectionWrapper != null) {
            connectionWrapper.refreshConnection();
        }
        inputConnection = ic == null ? null : connectionWrapper != null ? connectionWrapper : ic;
        composingText.setLength(0);
    }

    public final void reloadCache() {
        committedTextBeforeComposingText.setLength(0);
        textBeforeCursorCache.setLength(0);
        textAfterCursorCache.setLength(0);
        if (inputConnection == null) {
            textBeforeCursor = "";
            return;
        }
        CharSequence before = inputConnection.getTextBeforeCursor(LOOKBACK, 0);
        if (before != null) {
            committedTextBeforeComposingText.append(before);
            textBeforeCursorCache.append(before);
        }
        CharSequence after = inputConnection.getTextAfterCursor(LOOKBACK, 0);
        if (after != null) {
            textAfterCursorCache.append(after);
        }
        textBeforeCursor = textBeforeCursorCache.toString();
    }

    public final void onUpdateSelection(int newSelStart, int newSelEnd) {
        selectionStart = newSelStart;
        selectionEnd = newSelEnd;
        unconfirmedLength = 0;
    }

    /**
     * Whether a reported cursor is one our own edits passed through on the way to the expected
     * one (the editor reports each edit, after the next may already have been sent).
     */
    public final boolean isBelatedReport(int newSelStart, int newSelEnd) {
        return newSelStart == newSelEnd && selectionStart == selectionEnd
                && Math.abs(selectionStart - newSelStart) <= unconfirmedLength;
    }

    @Override
    public final boolean isActive() {
        return inputConnection != null;
    }

    @Override
    public final void commitText(CharSequence text, int newCursorPosition) {
        committedTextBeforeComposingText.append(text);
        textBeforeCursorCache.setLength(0);
        textBeforeCursorCache.append(committedTextBeforeComposingText);
        textBeforeCursor = textBeforeCursorCache.toString();
        int moved = text.length() - composingText.length();
        selectionStart += moved;
        selectionEnd = selectionStart;
        unconfirmedLength += Math.abs(moved);
        composingText.setLength(0);
        if (inputConnection != null) {
            inputConnection.commitText(text, newCursorPosition);
        }
    }

    public final void setComposingText(CharSequence text, int newCursorPosition) {
        int moved = text.length() - composingText.length();
        selectionStart += moved;
        selectionEnd = selectionStart;
        unconfirmedLength += Math.abs(moved);
        composingText.setLength(0);
        composingText.append(text);
        textBeforeCursorCache.setLength(0);
        textBeforeCursorCache.append(committedTextBeforeComposingText).append(composingText);
        textBeforeCursor = textBeforeCursorCache.toString();
        if (inputConnection != null) {
            inputConnection.setComposingText(text, newCursorPosition);
        }
    }

    @Override
    public final void finishComposing() {
        committedTextBeforeComposingText.append(composingText);
        composingText.setLength(0);
        if (inputConnection != null) {
            inputConnection.finishComposingText();
        }
    }

    @Override
    public final boolean isComposing() {
        return composingText.length() > 0;
    }

    /**
     * Deletes around the cursor; with removeFromCache the cached text loses the same characters.
     */
    public final void deleteSurroundingText(int beforeLength, int afterLength, boolean removeFromCache) {
        if (removeFromCache) {
            int remaining = committedTextBeforeComposingText.length() - beforeLength;
            committedTextBeforeComposingText.setLength(Math.max(0, remaining));
            textBeforeCursorCache.setLength(0);
            textBeforeCursorCache.append(committedTextBeforeComposingText);
            textBeforeCursor = textBeforeCursorCache.toString();
            textAfterCursorCache.delete(0, Math.min(afterLength, textAfterCursorCache.length()));
            selectionStart = Math.max(0, selectionStart - beforeLength);
            selectionEnd = selectionStart;
            unconfirmedLength += beforeLength;
        }
        if (inputConnection != null) {
            inputConnection.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    @Override
    public final void deleteSurroundingText(int beforeLength, int afterLength) {
        deleteSurroundingText(beforeLength, afterLength, true);
    }

    @Override
    public final void deleteBefore(int length) {
        deleteSurroundingText(length, 0, true);
    }

    public final void sendKeyEvent(KeyEvent keyEvent) {
        if (inputConnection != null) {
            inputConnection.sendKeyEvent(keyEvent);
        }
    }

    public final void performEditorAction(int actionId) {
        if (inputConnection != null) {
            inputConnection.performEditorAction(actionId);
        }
    }

    @Override
    public final CharSequence getTextBeforeCursor(int length, int flags) {
        if (inputConnection != null) {
            CharSequence text = inputConnection.getTextBeforeCursor(length, flags);
            if (text != null) {
                return text;
            }
        }
        int cached = textBeforeCursorCache.length();
        return textBeforeCursorCache.substring(Math.max(0, cached - length), cached);
    }

    public final CharSequence getTextBeforeCursor(int length) {
        return getTextBeforeCursor(length, 0);
    }

    @Override
    public final CharSequence getTextAfterCursor(int length, int flags) {
        if (inputConnection != null) {
            CharSequence text = inputConnection.getTextAfterCursor(length, flags);
            if (text != null) {
                return text;
            }
        }
        return textAfterCursorCache.substring(0, Math.min(length, textAfterCursorCache.length()));
    }

    public final CharSequence getTextAfterCursor(int length) {
        return getTextAfterCursor(length, 0);
    }

    /**
     * Up to length characters before the cursor, leaving out the last skip characters.
     */
    public final CharSequence getTextBeforeCursorRange(int length, int skip) {
        CharSequence text = getTextBeforeCursor(length + skip, 0);
        if (text == null) {
            return "";
        }
        return text.subSequence(0, Math.max(0, text.length() - skip));
    }

    /**
     * Up to length characters after the cursor, leaving out the first skip characters.
     */
    public final CharSequence getTextAfterCursorRange(int length, int skip) {
        CharSequence text = getTextAfterCursor(length + skip, 0);
        if (text == null) {
            return "";
        }
        return text.subSequence(Math.min(skip, text.length()), text.length());
    }

    /**
     * Up to length characters before the given separator text, which is the end of the text
     * before the cursor; the whole range when the separator is not there.
     */
    public final String getTextBefore(CharSequence separator, int length) {
        CharSequence before = getTextBeforeCursor(length + (separator == null ? 0 : separator.length()), 0);
        if (before == null) {
            return "";
        }
        String text = before.toString();
        if (!TextUtils.isEmpty(separator) && text.endsWith(separator.toString())) {
            text = text.substring(0, text.length() - separator.length());
        }
        return text.length() > length ? text.substring(text.length() - length) : text;
    }

    public final int getLastCodePoint() {
        CharSequence before = getTextBeforeCursor(2, 0);
        if (TextUtils.isEmpty(before)) {
            return -1;
        }
        return Character.codePointBefore(before, before.length());
    }

    /**
     * The first word of the text (up to the first white space).
     */
    public final String toWord(CharSequence text) {
        if (text == null) {
            return "";
        }
        String s = text.toString();
        int i = 0;
        while (i < s.length() && !Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return s.substring(0, i);
    }

    /**
     * The word that follows the cursor in the given text, or in the editor when text is null.
     */
    public final String getNextText(CharSequence text) {
        return toWord(text != null ? text : getTextAfterCursor(30, 0));
    }

    /**
     * The number of white-space separated words of the text, or of the text before the cursor
     * when text is null.
     */
    public final int countWords(CharSequence text) {
        CharSequence source = text != null ? text : textBeforeCursor;
        if (TextUtils.isEmpty(source)) {
            return 0;
        }
        String trimmed = source.toString().trim();
        return trimmed.isEmpty() ? 0 : trimmed.split("\\s+").length;
    }

    /**
     * Splits the text before the cursor (the given text, or the editor's when null), followed by
     * extra when given, into words on the separators of spacing; tokens[0] is the last word. The
     * result holds at least minTokens entries; with skipLastWord a word being typed at the end is
     * left out.
     */
    public final SuggestionResult2 getSuggestions(SpacingAndPunctuations spacing, int minTokens, CharSequence before, CharSequence extra, boolean skipLastWord) {
        CharSequence text = before != null ? before : getTextBeforeCursor(50, 0);
        StringBuilder all = new StringBuilder();
        if (text != null) {
            all.append(text);
        }
        if (extra != null) {
            all.append(extra);
        }
        ArrayList<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < all.length(); i++) {
            char c = all.charAt(i);
            if (Character.isWhitespace(c) || spacing.isSeparator(c)) {
                if (word.length() > 0) {
                    words.add(word.toString());
                    word.setLength(0);
                }
            } else {
                word.append(c);
            }
        }
        if (word.length() > 0 && !skipLastWord) {
            words.add(word.toString());
        }
        int count = Math.min(words.size(), 4);
        SuggestionResult2.SuggestedToken[] tokens = new SuggestionResult2.SuggestedToken[Math.max(count, minTokens)];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = new SuggestionResult2.SuggestedToken(i < count ? words.get(words.size() - 1 - i) : "");
        }
        return new SuggestionResult2(tokens);
    }

    public final SuggestionResult2 getSuggestionResult(SpacingAndPunctuations spacing, int minTokens, CharSequence before, CharSequence extra, boolean skipLastWord) {
        return getSuggestions(spacing, minTokens, before, extra, skipLastWord);
    }

    @Override
    public final StringBuilder getBuilder() {
        return committedTextBeforeComposingText;
    }

    @Override
    public final int getCursorPosition() {
        return selectionStart;
    }

    @Override
    public final InputConnection getInputConnection() {
        return inputConnection;
    }

    @Override
    public final int getSelectionEnd() {
        return selectionEnd;
    }

    @Override
    public final int getSelectionStart() {
        return selectionStart;
    }

    /**
     * The word that the text starts with, as toWord.
     */
    @Override
    public final String getWordAt(CharSequence text) {
        return toWord(text);
    }

    @Override
    public final boolean hasSelection() {
        return selectionEnd != selectionStart;
    }

    @Override
    public final boolean isCursorAtEnd() {
        CharSequence after = getTextAfterCursor(1, 0);
        return TextUtils.isEmpty(after);
    }

    /**
     * Moves the cursor by offset from start (or from the selection start when start is negative);
     * with isSelecting the selection is extended from its start instead.
     */
    @Override
    public final void moveCursor(int offset, int start, boolean isSelecting) {
        int from = start >= 0 ? start : selectionStart;
        int to = Math.max(0, from + offset);
        if (isSelecting) {
            setSelectionRange(selectionStart, to);
        } else {
            setSelectionRange(to, to);
        }
    }

    @Override
    public final void setSelectionRange(int start, int end) {
        finishComposing();
        selectionStart = start;
        selectionEnd = end;
        if (inputConnection != null) {
            inputConnection.setSelection(start, end);
        }
        reloadCache();
    }
}
