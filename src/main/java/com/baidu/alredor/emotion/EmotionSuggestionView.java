package com.baidu.alredor.emotion;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.android.inputmethod.keyboard.Keyboard2;

import java.util.List;

/**
 * The candidate bar's row of recent emotions. The emotions are typed through the listener given
 * by the candidate view manager.
 */
public final class EmotionSuggestionView extends RecyclerView {
    private final EmotionAdapter adapter;
    private final LinearLayoutManager layoutManager;

    public EmotionSuggestionView(Context context) {
        this(context, null);
    }

    public EmotionSuggestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionSuggestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapter = new EmotionAdapter(context);
        adapter.viewType = 0;
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    public void setListener(Keyboard2 listener) {
        adapter.listener = listener;
    }

    /**
     * 0 shows the emotions side by side, as the candidate bar needs; any other type one per row.
     */
    public void setViewType(int viewType) {
        adapter.viewType = viewType;
        layoutManager.setOrientation(viewType == 0 ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shown from the first emotion on.
     */
    public void setData(List<String> emotions) {
        adapter.setData(emotions);
        scrollToPosition(0);
    }
}
