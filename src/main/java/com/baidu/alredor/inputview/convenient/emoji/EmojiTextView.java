/*
 * A TextView that turns emoji in plain String text into spans through the emoji library. setText
 * uses the fallback emoji manager and setTextInDefaultEmojiStyle uses the default manager. Both
 * fall back to the unchanged text when the builder returns null.
 */
package com.baidu.alredor.inputview.convenient.emoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import app.emoji.api.EmojiHelper;
import app.emoji.api.EmojiProvider;

public class EmojiTextView extends TextView {

    public EmojiTextView(Context context) {
        this(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Skipped in edit mode, so layout previews set the raw text.
        if (!isInEditMode()) {
            // Only non-empty String values are converted; a Spanned or other CharSequence is
            // passed through with its existing spans.
            if (!TextUtils.isEmpty(text) && text instanceof String) {
                Spannable spannable = EmojiHelper.buildEmojiSpannable(EmojiProvider.getInstance().getFallbackEmojiManager(getContext()), (String) text);
                if (spannable != null) {
                    super.setText(spannable, type);
                    return;
                }
            }
        }
        super.setText(text, type);
    }

    public void setTextInDefaultEmojiStyle(CharSequence text) {
        if (!isInEditMode()) {
            // Unlike setText, an empty String still goes through the builder, and the buffer type
            // is always NORMAL.
            if (text instanceof String) {
                Spannable spannable = EmojiHelper.buildEmojiSpannable(EmojiProvider.getInstance().getEmojiManager(getContext()), (String) text);
                if (spannable != null) {
                    super.setText(spannable, BufferType.NORMAL);
                    return;
                }
            }
        }
        super.setText(text, BufferType.NORMAL);
    }
}
