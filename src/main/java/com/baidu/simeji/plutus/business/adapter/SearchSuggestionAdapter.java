/*
 * Turns a mixed list of saved history entries and search suggestions into rows that share one
 * layout, choosing icon and text by each item's runtime class. Each row's container carries the
 * bound item as its tag and the single click listener passed in, so the listener reads the tag to
 * tell which entry was tapped. The caller sets the public items list directly and must notify the
 * adapter itself; a null list shows no rows.
 */
package com.baidu.simeji.plutus.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.simeji.plutus.business.history.SharedPrefHistoryStore;
import com.baidu.simeji.plutus.business.suggestion.SearchSug;
import com.zalbetia.R;

import java.util.List;

/**
 * Raw adapter type, so onBindViewHolder casts each holder to SuggestionViewHolder, which
 * onCreateViewHolder always returns.
 */
public final class SearchSuggestionAdapter extends
        RecyclerView.Adapter {
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * getItemViewType indexes this list directly and relies on being asked only for positions
     * below getItemCount.
     */
    public List<Object> items;

    public SearchSuggestionAdapter(Context context,
                                   View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Anything that is not a HistoryItem, including null, is treated as a suggestion.
        return item instanceof SharedPrefHistoryStore.HistoryItem ? TYPE_HISTORY : TYPE_SUGGESTION;
    }

    static final int TYPE_HISTORY = 1;
    static final int TYPE_SUGGESTION = 2;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Both view types use one layout; they differ only in icon and in how the text is filled.
        View view = layoutInflater.inflate(R.layout.item_search_suggestion,
                parent,
                false);
        return new SuggestionViewHolder(view,
                clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SuggestionViewHolder suggestionHolder = (SuggestionViewHolder) holder;
        if (items == null) {
            return;
        }
        // Guards against a list that shrank after the adapter was last notified.
        if (position >= items.size()) {
            return;
        }
        int type = getItemViewType(position);
        switch (type) {

            case TYPE_HISTORY:
                SharedPrefHistoryStore.HistoryItem historyItem = (SharedPrefHistoryStore.HistoryItem) items.get(position);
                if (historyItem == null) {
                    break;
                }
                // The tag set here is what the click listener later reads from the tapped
                // container.
                suggestionHolder.container.setTag(historyItem);
                suggestionHolder.wordView.setText(historyItem.word);
                suggestionHolder.icon.setImageResource(R.drawable.web_search_history);
                break;
            case TYPE_SUGGESTION:
                SearchSug suggestion = (SearchSug) items.get(position);
                if (suggestion == null) {
                    break;
                }
                // The suggestion writes its own text into the view rather than the adapter setting
                // it.
                suggestion.bindView(suggestionHolder.wordView);
                suggestionHolder.container.setTag(suggestion);
                suggestionHolder.icon.setImageResource(R.drawable.web_search_logo_in_item);
                break;
            default:
                break;
        }

        // The divider is hidden only under the last row; with 4 items, position 3 has none.
        suggestionHolder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE
                : View.VISIBLE);
    }

    public final static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        TextView wordView;
        ImageView icon;
        RelativeLayout container;

        View divider;

        public SuggestionViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_plutus_search_icon);
            wordView = itemView.findViewById(R.id.tv_web_search_word);
            container = itemView.findViewById(R.id.ll_web_search_word);
            // The listener is attached once per holder; rebinding changes only the container's
            // tag.
            container.setOnClickListener(clickListener);
            divider = itemView.findViewById(R.id.v_web_search_divider_line);
        }
    }
}
