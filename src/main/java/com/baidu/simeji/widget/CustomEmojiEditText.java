/*
 * After each text change, checks the inserted characters against the fallback emoji manager. When
 * they contain emoji, it builds a spannable from that inserted text alone and copies its spans
 * onto the editable at the insertion offset.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.EditText;

import app.emoji.api.EmojiHelper;
import app.emoji.api.EmojiProvider;

/**
 * EditText that shows the emoji typed or pasted into it in the app's emoji style.
 */
public class CustomEmojiEditText extends EditText {
    /**
     * While set, onTextChanged returns at once, so span copying does not act on changes it causes
     * itself.
     */
    private boolean mApplyingSpans;

    public CustomEmojiEditText(Context context) {
        super(context);
    }

    public CustomEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Deletions (lengthAfter 0) and the layout editor preview are skipped.
        if (mApplyingSpans || isInEditMode() || lengthAfter <= 0) {
            return;
        }
        Editable editable = getText();
        // Returns without work if the reported range runs past the current text.
        if (editable == null || start + lengthAfter > editable.length()) {
            return;
        }
        String inserted = editable.subSequence(start, start + lengthAfter).toString();
        if (!EmojiHelper.hasEmojiMatch(EmojiProvider.getFallbackEmojiManager(getContext()), inserted)) {
            return;
        }
        Spannable spannable = EmojiHelper.buildEmojiSpannable(EmojiProvider.getFallbackEmojiManager(getContext()), inserted);
        if (spannable == null) {
            return;
        }
        // The spans of the inserted part are copied onto the editable at the same offsets.
        mApplyingSpans = true;
        Object[] spans = spannable.getSpans(0, spannable.length(), Object.class);
        for (Object span : spans) {
            // The offsets shift by start: a span at 0..2 of text inserted at offset 4 lands on
            // 4..6 of the editable.
            editable.setSpan(span, start + spannable.getSpanStart(span), start + spannable.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mApplyingSpans = false;
    }
}
