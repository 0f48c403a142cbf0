/*
 * Keeps the word being typed in a StringBuilder, together with one input event per code point, and
 * copies the whole word into a ComposingBuffer after each add or deleteLast. The caps mode comes
 * only from setMode; the capitalization checks read the typed letters themselves, and some of them
 * also read that mode. commit saves the word as previousWord and then resets, so an empty composer
 * with a previous word reports itself as predicting. reset clears the word, events, buffer, caps
 * mode, cursor, pointer buffer and the resumed flag, but it keeps previousWord.
 */
package com.android.inputmethod.latin;

import android.text.TextUtils;

import com.android.inputmethod.latin.input.SuggestionListener;
import com.android.inputmethod.suggestion.Suggestion;

import java.util.ArrayList;

/**
 * The word being typed, with the events that typed it and the caps state it started in.
 */
public final class WordComposer implements InputController {
    public static final int MODE_NONE = 0;
    public static final int MODE_AUTO_CAPS = 1;
    public static final int MODE_SHIFT_LOCKED = 2;
    public static final int MODE_RECAPITALIZE = 3;

    private final StringBuilder typedWord = new StringBuilder();
    /**
     * This list stays one event per code point of typedWord only while add and deleteLast are the
     * only edits, since deleteLast drops exactly one event.
     */
    private final ArrayList<Suggestion> events = new ArrayList<>();
    private final ComposingBuffer composingBuffer = new ComposingBuffer();
    private final SuggestionListener owner;
    private int capsMode = MODE_NONE;
    public int cursorPosition;
    public String previousWord = "";
    public PointerBuffer pointers;
    // Set when the word was taken up again from the text before the cursor.
    public boolean resumed;

    public WordComposer(SuggestionListener owner) {
        this.owner = owner;
    }

    public final int length() {
        return typedWord.length();
    }

    public final void add(String text) {
        typedWord.append(text);
        // The loop steps by charCount, so a supplementary character adds two chars but only one
        // event; the events carry no coordinates because they come from text, not from touches.
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            events.add(Suggestion.fromCode(text.codePointAt(i), text.codePointAt(i),
                    Suggestion.NOT_A_COORDINATE, Suggestion.NOT_A_COORDINATE, false));
        }
        cursorPosition = typedWord.length();
        composingBuffer.setComposingText(typedWord);
    }

    public final void deleteLast() {
        // Must only be called on a non-empty word, because codePointBefore(0) throws; a trailing
        // surrogate pair is removed whole.
        int length = Character.charCount(typedWord.codePointBefore(typedWord.length()));
        typedWord.setLength(typedWord.length() - length);
        if (!events.isEmpty()) {
            events.remove(events.size() - 1);
        }
        cursorPosition = typedWord.length();
        composingBuffer.setComposingText(typedWord);
    }

    public final void commit(String word) {
        // previousWord is set before reset, which leaves it untouched, so isPredicting turns true
        // after a commit while nothing new is typed.
        previousWord = word;
        reset();
    }

    public final CharSequence getComposingText() {
        return typedWord;
    }

    public final boolean isEmpty() {
        return typedWord.length() == 0;
    }

    public final void reset() {
        typedWord.setLength(0);
        events.clear();
        composingBuffer.reset();
        capsMode = MODE_NONE;
        cursorPosition = 0;
        pointers = null;
        resumed = false;
    }

    public final boolean hasDigits() {
        for (int i = 0; i < typedWord.length(); i++) {
            if (Character.isDigit(typedWord.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public final boolean isAllUpperCase() {
        return isAllCapitals();
    }

    /**
     * More than one capital in the word.
     */
    public final boolean isMostlyCaps() {
        // Counts upper-case UTF-16 chars: "McD" has two and gives true, and "Hello" has one and
        // gives false.
        int capitals = 0;
        for (int i = 0; i < typedWord.length(); i++) {
            if (Character.isUpperCase(typedWord.charAt(i))) {
                capitals++;
            }
        }
        return capitals > 1;
    }

    /**
     * True from applyResult with a non-null buffer until reset sets it back to null.
     */
    public final boolean isBatchMode() {
        return pointers != null;
    }

    public final boolean isComposingWord() {
        return typedWord.length() > 0;
    }

    public final boolean isResumed() {
        return resumed;
    }

    /**
     * The word starts with a capital that shift (not the caps lock) gave.
     */
    public final boolean wasShiftedNoLock() {
        // "Word" typed under caps lock gives false; the same word after a single shift gives true.
        return isFirstCharCapitalized() && capsMode != MODE_SHIFT_LOCKED;
    }

    @Override
    public final void applyResult(PointerBuffer pointerBuffer) {
        pointers = pointerBuffer;
    }

    @Override
    public final ComposingBuffer getComposingBuffer() {
        return composingBuffer;
    }

    @Override
    public final String getComposingWord() {
        return typedWord.toString();
    }

    /**
     * The composer of the input engine is the first of the chain.
     */
    @Override
    public final InputController getParent() {
        return null;
    }

    @Override
    public final String getPreviousWord() {
        return previousWord;
    }

    @Override
    public final PointerBuffer getResult() {
        return pointers;
    }

    @Override
    public final ArrayList<Suggestion> getSuggestions() {
        // A copy is returned, so callers cannot change the composer's events.
        return new ArrayList<>(events);
    }

    @Override
    public final String getSuggestionText() {
        return typedWord.toString();
    }

    @Override
    public final String getTypedWord() {
        return typedWord.toString();
    }

    /**
     * Whether the word starts with a capital, so suggestions are shown in title case.
     */
    @Override
    public final boolean isFirstCharCapitalized() {
        // codePointAt(0) lets a supplementary capital count as well.
        return typedWord.length() > 0 && Character.isUpperCase(typedWord.codePointAt(0));
    }

    @Override
    public final boolean isAutoCorrecting() {
        return owner.isAutoCorrecting();
    }

    @Override
    public final boolean isEmptyInput() {
        return typedWord.length() == 0;
    }

    @Override
    public final boolean isPredicting() {
        // After commit("the") with nothing typed this is true; the first typed letter makes it
        // false.
        return typedWord.length() == 0 && !TextUtils.isEmpty(previousWord);
    }

    @Override
    public final boolean isRecapitalizing() {
        return capsMode == MODE_RECAPITALIZE;
    }

    @Override
    public final boolean isSentenceStart() {
        return capsMode == MODE_AUTO_CAPS;
    }

    @Override
    public final boolean isShifted() {
        // Caps lock makes this true even before any letter is typed.
        return isFirstCharCapitalized() || capsMode == MODE_SHIFT_LOCKED;
    }

    @Override
    public final boolean isSuggesting() {
        return typedWord.length() > 0;
    }

    @Override
    public final boolean isUpdating() {
        return pointers != null;
    }

    /**
     * Whether the word is typed all in capitals (more than one letter).
     */
    @Override
    public final boolean isAllCapitals() {
        // Non-letters are skipped: "A1B" gives true, "AbC" stops at b with false, and "A" gives
        // false because it has only one letter.
        int letters = 0;
        for (int i = 0; i < typedWord.length(); i++) {
            char c = typedWord.charAt(i);
            if (Character.isLetter(c)) {
                if (!Character.isUpperCase(c)) {
                    return false;
                }
                letters++;
            }
        }
        return letters > 1;
    }

    @Override
    public final void resetState() {
        reset();
    }

    @Override
    public final void setMode(int mode) {
        capsMode = mode;
    }
}
