/*
 * Shows search suggestions as single-line word rows, each tagged with its SearchSug and wired to
 * the shared click listener. The caller fills the public items list before notifying the adapter,
 * and a null list shows nothing.
 */
package com.baidu.simeji.plutus.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.plutus.business.adapter.model.InputWordItem;
import com.baidu.simeji.plutus.business.adapter.model.SuggestionItem;
import com.baidu.simeji.plutus.business.adapter.model.WordItem;
import com.baidu.simeji.plutus.business.suggestion.SearchSug;
import com.zalbetia.R;

import java.util.List;

public final class WordInputAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private View.OnClickListener clickListener;
    private SuggestionItem itemModel;

    public WordInputAdapter(Context context,
                            View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        // Builds a two-node chain, a WordItem followed by an InputWordItem.
        itemModel = new WordItem();
        itemModel.next = new InputWordItem();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Every row uses one layout regardless of viewType.
        View view = layoutInflater.inflate(R.layout.item_input_search_word, parent, false);
        return new WordInputViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WordInputViewHolder) {
            WordInputViewHolder wordHolder = (WordInputViewHolder) holder;
            // Each element must be a SearchSug; any other type fails this cast.
            SearchSug item = (SearchSug) items.get(position);
            item.bindView(wordHolder.wordView);
            wordHolder.wordView.setTag(item);
            // The listener is set on every bind, so recycled views always carry the adapter's
            // listener with the current tag.
            wordHolder.wordView.setOnClickListener(clickListener);
            // Hides the divider only under the last row.
            wordHolder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Set directly by the caller; null counts as empty.
     */
    public List<Object> items;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class WordInputViewHolder extends RecyclerView.ViewHolder {
        TextView wordView;
        View divider;

        public WordInputViewHolder(View itemView) {
            super(itemView);
            wordView = itemView.findViewById(R.id.tv_word_input);
            divider = itemView.findViewById(R.id.v_word_dividing_line);
        }
    }
}
