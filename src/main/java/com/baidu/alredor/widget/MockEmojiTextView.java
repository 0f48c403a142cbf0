package com.baidu.alredor.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.baidu.alredor.inputview.convenient.emoji.EmojiTextView;

import app.emoji.api.EmojiHelper;
import app.emoji.api.EmojiProvider;

/**
 * Shows emoji in the app's emoji style instead of the system's. By default the text is taken as
 * emoji only, drawn in the default emoji style; with setEmojiMixed(true) it is text with emoji
 * among the words, converted like EmojiTextView does.
 */
public class MockEmojiTextView extends EmojiTextView {
    private boolean emojiMixed;

    public MockEmojiTextView(Context context) {
        super(context);
    }

    public MockEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MockEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEmojiMixed(boolean mixed) {
        emojiMixed = mixed;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (emojiMixed || isInEditMode() || TextUtils.isEmpty(text) || !(text instanceof String)) {
            super.setText(text, type);
            return;
        }
        Spannable spannable = EmojiHelper.buildEmojiSpannable(EmojiProvider.getEmojiManager(getContext()), (String) text);
        super.setText(spannable != null ? spannable : text, type);
    }
}
