/*
 * Splits a flat Dictionary of suggestions into rows of three for a RecyclerView. Each row is a
 * MainSuggestionView inflated in list mode. On bind it gets a Dictionary holding only that row's
 * words plus the full list's type and fromDictionary, and the shared Keyboard2 listener.
 * suggestions and keyListener are plain fields read at bind and click time, so a row picks up
 * their values when it is next bound.
 */
package com.baidu.alredor.inputview.suggestions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.Dictionary;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;

import java.util.ArrayList;

public final class SuggestionGridAdapter extends RecyclerView.Adapter {
    /**
     * Changing this changes both the row count and the slice each row binds.
     */
    private int wordsPerRow = 3;
    private Context context;
    Dictionary suggestions;
    public Keyboard2 keyListener;

    public static final class GridViewHolder extends RecyclerView.ViewHolder {
        public GridViewHolder(View itemView) {
            super(itemView);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View it) {
            // The clicked view's tag must hold a DictionaryWord; clicks are dropped while no listener is
            // set.
            if (keyListener != null) {
                keyListener.onPickSuggestionManually((Dictionary.DictionaryWord) it.getTag());
            }
        }
    };

    public SuggestionGridAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (suggestions == null || suggestions.size() <= 0)
            return 0;

        int total = suggestions.size();
        // This is ceiling division: 7 words give 2 full rows plus 1, so 3, while 6 words give
        // exactly 2.
        return total / wordsPerRow + (total % wordsPerRow > 0 ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_candidate_suggestion, parent, false);
        ((MainSuggestionView) itemView).setViewTypeList(true);
        return new GridViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridViewHolder vh = (GridViewHolder) holder;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(0, 0);
        }

        // Height comes from the keyboard's bottom padding on every bind, and freshly created
        // params have zero width.
        params.height = KeyboardHeightManager.getBottomPadding(context);
        vh.itemView.setLayoutParams(params);

        MainSuggestionView parentMainSuggestions = (MainSuggestionView) vh.itemView;

        ArrayList<Dictionary.DictionaryWord> subSuggestions = new ArrayList<>();
        if (suggestions != null && wordsPerRow * position < suggestions.size()) {
            // For position 2 of 7 words, start is 6 and end is min(9, 7) = 7, so the last row
            // holds one word. A position past the data leaves the slice empty.
            int start = wordsPerRow * position;
            int end = Math.min(wordsPerRow * (position + 1), suggestions.size());
            for (int i = start; i < end; i++) {
                subSuggestions.add(suggestions.getWord(i));
            }
        }

        // Each row gets its own Dictionary built from its slice, keeping type from the full list
        // and copying fromDictionary.
        Dictionary subSuggestion = new Dictionary(subSuggestions, false, false, suggestions.type);
        subSuggestion.fromDictionary = suggestions.fromDictionary;
        parentMainSuggestions.setSuggestions(subSuggestion);
        parentMainSuggestions.setListener(keyListener);
    }
}
