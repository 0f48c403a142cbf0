package com.baidu.simeji.ranking.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.alredor.inputview.convenient.emoji.EmojiTextView;

/**
 * The candidate of a ranking item: its emoji are drawn in the app's emoji style.
 */
public class RankingEmojiTextView extends EmojiTextView {
    public RankingEmojiTextView(Context context) {
        super(context);
    }

    public RankingEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankingEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
