/*
 * Feeds a grid RecyclerView of kaomoji in which wide entries take several columns. setItems
 * measures each string with a TextPaint at the page text size and turns the width into a column
 * span. It hands the spans to a WeightedItem.Allocator, whose batches become the flat item list.
 * spanSizeLookup then reports each item's weight to the GridLayoutManager, and views are inflated
 * from item_kaomoji_page and bound to the item's text.
 */
package com.baidu.alredor.inputview.convenient.kaomoji.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.convenient.emoji.adapter.EmojiTextViewHolder;
import com.baidu.simeji.inputview.convenient.emoji.adapter.PageViewHolder;
import com.baidu.simeji.inputview.convenient.emoji.adapter.WeightedItem;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public final class KaomojiPageAdapter extends RecyclerView.Adapter {

    private final Context context;
    private List<WeightedItem<String>> items;
    private final TextPaint textPaint;
    private final int itemTextPadding;
    private final int itemSidePadding;
    /**
     * Must be installed on the GridLayoutManager for the spans computed in splitIntoPages to take
     * effect; it reads the current items list, so it is usable only after setItems.
     */
    public final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return items.get(position).weight;
        }
    };
    /**
     * Passed to each holder when it is created, so it has to be set before the first views are
     * inflated.
     */
    public View.OnClickListener clickListener;
    private int columns;

    public KaomojiPageAdapter(Context context, int columns) {
        this.context = context;
        this.columns = columns;
        textPaint = new TextPaint();
        final float textSize = context.getResources().getDimensionPixelSize(R.dimen.item_kaomoji_page_text_size);
        textPaint.setTextSize(textSize);
        itemTextPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, context.getResources().getDisplayMetrics());
        itemSidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
    }

    public void setItems(List<String> list) {
        this.items = splitIntoPages(list);
        notifyDataSetChanged();
    }

    private List<WeightedItem<String>> splitIntoPages(List<String> list) {
        List<WeightedItem<String>> pages = new ArrayList<>();
        if (list != null) {
            final int count = list.size();
            final int columns = this.columns;
            // Width of one column in pixels: screen width minus the 16dp side padding, divided by
            // the column count.
            final int itemWidth = (KeyboardHeightManager.getScreenWidth(context) - itemSidePadding) / columns;
            WeightedItem.Allocator<String> allocator = new WeightedItem.Allocator<>(columns);
            for (int i = 0; i < count; i++) {
                final String content = list.get(i);
                // Needed width in pixels: the measured text plus 22dp of padding.
                final float textSize = textPaint.measureText(content) + itemTextPadding;
                int span;
                // The span is the needed width divided by the column width, rounded up; e.g. a
                // 100px column and 250px needed gives 2.5 plus 1, truncated to 3, while exactly
                // 200px gives 2.
                if (textSize <= itemWidth) {
                    span = 1;
                } else {
                    final float extra = textSize % itemWidth;
                    final int roundUp = (extra == 0) ? 0 : 1;
                    span = (int) (textSize / itemWidth + roundUp);
                }
                allocator.add(content, span);
            }
            List<WeightedItem<String>> batch;
            // Drains the allocator batch by batch until it returns an empty one, appending the
            // batches in order.
            while ((batch = allocator.allocate()).size() > 0) {
                pages.addAll(batch);
            }
        }
        return pages;
    }

    @Override
    public int getItemCount() {
        // Zero until setItems has run.
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_kaomoji_page, parent, false);
        return new EmojiTextViewHolder(itemView, clickListener, (byte) 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WeightedItem<String> item = items.get(position);
        ((PageViewHolder) holder).bind(item.value);
    }
}
