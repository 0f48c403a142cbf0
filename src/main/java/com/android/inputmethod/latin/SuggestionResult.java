/*
 * Captures one input's suggestion state: the touch pointers, the original and typed text, the
 * language, the source and the suggestion list. isEligible is true only when the result is enabled
 * and not hidden, and the typed text is non-empty and differs from the original text.
 */
package com.android.inputmethod.latin;

import android.text.TextUtils;

import com.android.inputmethod.suggestion.Suggestion;

import java.util.ArrayList;

/**
 * 保存一次输入的上下文：触摸点、原始文本、显示文本以及候选词列表。
 */
public final class SuggestionResult {
    public final int sequenceNumber;
    // 点击坐标
    public final PointerBuffer pointers;
    // 点击的原始文本
    public final String originalText;
    // （opt）用户选中的显示文本
    public final CharSequence typedText;
    // 当前语言
    public final String languageTag;
    public final SuggestionSource dataSource;
    public final ArrayList<Suggestion> suggestions;
    public boolean enabled;
    // 是否隐藏显示
    public boolean hidden;

    public SuggestionResult(final ArrayList<Suggestion> suggestions,
                            final PointerBuffer pointers, final String original, final CharSequence newText,
                            final String language, final SuggestionSource dataSource, final int sequenceNumber,
                            boolean hidden) {
        // A new buffer of capacity 48 is filled from the given one rather than storing its
        // reference. A null argument leaves the new buffer empty.
        this.pointers = new PointerBuffer(48);
        if (pointers != null) {
            this.pointers.xCoords.addAll(pointers.xCoords);
            this.pointers.yCoords.addAll(pointers.yCoords);
            this.pointers.ids.addAll(pointers.ids);
            this.pointers.times.addAll(pointers.times);
        }
        originalText = original;
        // The ArrayList copy constructor makes a new list, so later adds or removes on the
        // caller's list do not change this result.
        this.suggestions = new ArrayList<>(suggestions);
        typedText = newText;
        languageTag = language;
        enabled = true;
        this.dataSource = dataSource;
        this.sequenceNumber = sequenceNumber;
        this.hidden = hidden;
    }

    /**
     * EMPTY has no pointers and empty texts, so isEligible is false for it because typedText is
     * empty.
     */
    public static final SuggestionResult EMPTY = new SuggestionResult(new ArrayList<Suggestion>(), null, "", "", "", null, 0, false);

    public final boolean isEligible() {
        return enabled && !TextUtils.isEmpty(typedText)
                && !TextUtils.equals(originalText,typedText)
                && !hidden;
    }
}
