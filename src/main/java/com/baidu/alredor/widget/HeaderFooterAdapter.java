/*
 * Maps each outer position to a header, an inner row or a footer by subtracting the header count
 * and, past the inner rows, the inner row count, where the inner rows are the wrapped adapter's
 * items or a single empty row. View types keep those parts apart, and only inner positions reach
 * the wrapped adapter for binding, ids and span sizes. An observer registered in the constructor
 * turns the wrapped adapter's change events into changes of this adapter, shifted past the headers
 * or as a full refresh.
 */
package com.baidu.alredor.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter and shows header views before its items and footer views after them. When the
 * wrapped adapter has no item and an empty view is set, the empty view stands in their place. In a
 * grid, headers, footers and the empty view take the whole row.
 */
public class HeaderFooterAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each header and footer gets its own type, base plus index: two headers are MIN_VALUE and
     * MIN_VALUE + 1, footers start at MIN_VALUE / 2, and the empty row is MIN_VALUE / 4. The
     * wrapped adapter's types must stay out of these ranges, or onCreateViewHolder takes them for
     * fixed views.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;
    private static final int TYPE_EMPTY = Integer.MIN_VALUE / 4;

    private final Context mContext;
    private final T mAdapter;
    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();
    private View mEmptyView;

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // While the empty view is shown the wrapped positions do not map onto rows, so the
            // whole list is refreshed.
            if (isShowingEmpty()) {
                notifyDataSetChanged();
            } else {
                // A wrapped position 0 is outer position getHeaderCount(), just past the headers.
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (isShowingEmpty()) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Inserting into an empty list also takes the empty view away.
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public HeaderFooterAdapter(Context context, T adapter) {
        mContext = context;
        mAdapter = adapter;
        mAdapter.registerAdapterDataObserver(mObserver);
    }

    /**
     * Makes the headers, footers and empty view span the whole row when the RecyclerView already
     * has a GridLayoutManager. Call it after setLayoutManager.
     */
    public void init(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The lookup set before is kept so inner rows still get the span sizes it gave, asked
            // with their wrapped position.
            final GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (!isInnerPosition(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    // A null earlier lookup gives each inner item one span.
                    return lookup != null ? lookup.getSpanSize(position - getHeaderCount()) : 1;
                }
            });
        }
    }

    public T getAdapter() {
        return mAdapter;
    }

    public void addHeaderView(View view) {
        mHeaders.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooters.add(view);
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        mEmptyView = view;
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return mHeaders.size();
    }

    public int getFooterCount() {
        return mFooters.size();
    }

    private boolean isShowingEmpty() {
        return mEmptyView != null && mAdapter.getItemCount() == 0;
    }

    private int getInnerCount() {
        // The empty view counts as one row, so 2 headers, no items and 1 footer make 4 rows.
        return isShowingEmpty() ? 1 : mAdapter.getItemCount();
    }

    private boolean isInnerPosition(int position) {
        int inner = position - getHeaderCount();
        // False whenever the empty view is shown, so no call to the wrapped adapter gets a
        // position it does not have.
        return !isShowingEmpty() && inner >= 0 && inner < mAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getInnerCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        if (position < headerCount) {
            return TYPE_HEADER + position;
        }
        int inner = position - headerCount;
        if (inner < getInnerCount()) {
            return isShowingEmpty() ? TYPE_EMPTY : mAdapter.getItemViewType(inner);
        }
        // Inner minus the inner row count is the footer index: with 2 headers and 3 items,
        // position 6 gives inner 4 and footer index 1, so type TYPE_FOOTER + 1.
        return TYPE_FOOTER + inner - getInnerCount();
    }

    @Override
    public long getItemId(int position) {
        if (isInnerPosition(position)) {
            return mAdapter.getItemId(position - getHeaderCount());
        }
        // Headers, footers and the empty row have no stable id.
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            // Fixed views go into holders as they are; onBindViewHolder leaves them unbound.
            return new FixedViewHolder(mEmptyView);
        }
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaders.size()) {
            return new FixedViewHolder(mHeaders.get(viewType - TYPE_HEADER));
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooters.size()) {
            return new FixedViewHolder(mFooters.get(viewType - TYPE_FOOTER));
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isInnerPosition(position)) {
            mAdapter.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only holders made by the wrapped adapter are handed back to it.
        if (!(holder instanceof FixedViewHolder)) {
            mAdapter.onViewRecycled(holder);
        }
    }

    private static final class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
