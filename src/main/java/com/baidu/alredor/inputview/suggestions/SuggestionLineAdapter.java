/*
 * Splits a flat Dictionary of suggestions into lines of four for a RecyclerView, each a
 * MainSuggestionViewCN 48dp tall. Each bound line gets a Dictionary holding only its words, with
 * the full list's type and fromDictionary. It also gets the shared Keyboard2 listener and the
 * scroll callback given at construction.
 */
package com.baidu.alredor.inputview.suggestions;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.Keyboard2;
import com.android.inputmethod.latin.Dictionary;
import com.baidu.facemoji.keyboard.R;
import com.baidu.alredor.common.util.DisplayUtils;

import java.util.ArrayList;

public final class SuggestionLineAdapter extends RecyclerView.Adapter {
    private int wordsPerLine = 4;
    private Context context;
    Dictionary suggestions;
    Keyboard2 keyListener;
    /**
     * Passed unchanged to every line view on bind.
     */
    private SuggestionScrollCallback scrollCallback;

    public static final class LineViewHolder extends RecyclerView.ViewHolder {
        public LineViewHolder(View itemView) {
            super(itemView);
        }
    }

    public SuggestionLineAdapter(Context context, SuggestionScrollCallback scrollCallback) {
        super();
        this.scrollCallback = scrollCallback;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (suggestions == null || suggestions.size() <= 0)
            return 0;

        int total = suggestions.size();
        // This is ceiling division, so 9 words give 2 full lines plus 1, making 3.
        return total / wordsPerLine + (total % wordsPerLine > 0 ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated root must be a MainSuggestionViewCN, because onBindViewHolder casts it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_suggestion_line_cn, parent, false);
        return new LineViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LineViewHolder vh = (LineViewHolder) holder;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(0, 0);
        }

        // Every line is fixed at 48dp regardless of the keyboard height.
        params.height = DisplayUtils.dipToPx(context, 48);
        vh.itemView.setLayoutParams(params);

        MainSuggestionViewCN parentMainSuggestions = (MainSuggestionViewCN) vh.itemView;

        ArrayList<Dictionary.DictionaryWord> subSuggestions = new ArrayList<>();
        if (suggestions != null && wordsPerLine * position < suggestions.size()) {
            // For position 2 of 9 words, start is 8 and end is min(12, 9) = 9, so the last line
            // holds one word. A position past the data leaves the slice empty.
            int start = wordsPerLine * position;
            int end = Math.min(wordsPerLine * (position + 1), suggestions.size());
            for (int i = start; i < end; i++) {
                subSuggestions.add(suggestions.getWord(i));
            }
        }

        // Each line gets its own Dictionary built from its slice, keeping type from the full list
        // and copying fromDictionary.
        Dictionary subSuggestion = new Dictionary(subSuggestions, false, false, suggestions.type);
        subSuggestion.fromDictionary = suggestions.fromDictionary;
        parentMainSuggestions.setSuggestions(subSuggestion);
        // The listener and callback are reassigned on each bind, so recycled views take the
        // adapter's current values.
        parentMainSuggestions.setListener(this.keyListener);
        parentMainSuggestions.setScrollCallback(this.scrollCallback);
    }
}
