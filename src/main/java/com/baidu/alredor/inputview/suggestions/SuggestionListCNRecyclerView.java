/*
 * Subclasses ScrollbarControlRecyclerView with the three standard view constructors and no
 * behavior of its own.
 */
package com.baidu.alredor.inputview.suggestions;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.baidu.alredor.widget.ScrollbarControlRecyclerView;

public class SuggestionListCNRecyclerView extends ScrollbarControlRecyclerView {
    public SuggestionListCNRecyclerView(Context context) {
        super(context);
    }

    public SuggestionListCNRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestionListCNRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas c) {
        // Delegates straight to the parent, so drawing matches ScrollbarControlRecyclerView.
        super.onDraw(c);
    }
}
