/*
 * Shows clipboard texts as rows in a RecyclerView, or one placeholder row when there are none.
 * getItemCount and getItemViewType work as a pair: an empty list gives a count of 1 and type 1
 * (EmptyViewHolder), otherwise one type 2 row (ClipViewHolder) per text. Binding shortens long
 * texts, runs them through the emoji spanner and applies the public color fields, where 0 or null
 * means keep the layout's own look. A tap on a row goes to itemClickListener with the adapter
 * position, and a tap on the delete button goes to itemDeleteListener with the holder.
 */
package com.baidu.simeji.inputview.candidate.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.simeji.inputview.convenient.emoji.EmojiSpanner;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.baidu.simeji.widget.RecyclerItemClickListener;
import com.baidu.simeji.widget.RecyclerItemDeleteListener;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public final class ClipboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null once constructed, because setItems replaces a null argument with an empty list;
     * getItemCount and getItemViewType depend on that.
     */
    private List<String> items;
    /**
     * Fetched once in the constructor and handed to EmojiSpanner for every bound row.
     */
    private FilterScene spanProvider;
    public RecyclerItemClickListener itemClickListener;
    public RecyclerItemDeleteListener itemDeleteListener;
    /**
     * Zero means unset: binding then leaves the text color from the layout alone.
     */
    public int textColor;
    /**
     * Zero means unset, as with textColor; applied to the row's decoration layout.
     */
    public int backgroundColor;
    /**
     * Null keeps the delete icon from the layout; otherwise binding installs a tinted copy.
     */
    public ColorStateList iconColor;

    /**
     * The list is kept by reference, not copied; notifyDataSetChanged rebinds every row, including
     * the switch between the placeholder row and real rows.
     */
    public final void setItems(final List<String> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }

        notifyDataSetChanged();
    }

    public ClipboardAdapter(final Context context, final List<String> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // Needs context, so it must run after the field is set; setItems comes last because it
        // notifies observers.
        this.spanProvider = EmojiManager.getInstance().getFilterScene(this.context);
        this.setItems(items);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // Type 1 is returned by getItemViewType only for an empty list, type 2 otherwise.
        if (viewType == 1) {
            final View itemView = this.inflater.inflate(R.layout.item_empty, viewGroup, false);
            return new EmptyViewHolder(itemView);
        } else {
            if (viewType == 2) {
                final View itemView = this.inflater.inflate(R.layout.item_clipboard, viewGroup, false);
                return new ClipViewHolder(itemView);
            }
            return null;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final boolean isClipRow = viewHolder instanceof ClipViewHolder;
        if (isClipRow) {
            // Only ClipViewHolder rows index the list, and those exist only when items is
            // non-empty, so position is in range.
            String text = this.items.get(position);
            boolean truncated = false;
            // Long clips are cut to 100 characters and marked with an ellipsis
            if (text.length() > 100) {
                // Example: a 150-character clip keeps characters 0 to 99, and "..." is appended
                // after setText, so 103 characters are shown.
                text = text.substring(0, 100);
                truncated = true;
            }
            final Spannable emojiSpannable = EmojiSpanner.createEmojiSpannable(this.spanProvider, text, false);
            CharSequence shownText = text;
            if (emojiSpannable != null) {
                // A null result from the spanner leaves the plain, possibly shortened, text.
                shownText = emojiSpannable;
            }
            final ClipViewHolder clipViewHolder = (ClipViewHolder) viewHolder;
            final TextView textView = clipViewHolder.textView;
            // An empty clip skips both setText and the ellipsis.
            if (!TextUtils.isEmpty(shownText)) {
                textView.setText(shownText);
                if (truncated) {
                    textView.append("...");
                }
            }
            if (this.textColor != 0) {
                textView.setTextColor(this.textColor);
            }
            final LinearLayout decorationLayout = clipViewHolder.decorationLayout;
            if (this.backgroundColor != 0) {
                decorationLayout.setBackgroundColor(this.backgroundColor);
            }
            final ImageView deleteButton = clipViewHolder.deleteButton;
            if (this.iconColor != null) {
                // Builds a new tinted drawable on every bind from the built-in delete icon and
                // iconColor.
                deleteButton.setImageDrawable(new ColorFilterStateListDrawable(this.context.getResources().getDrawable(R.drawable.ic_clip_delete), this.iconColor));
            }
            // Set on each bind and passes the holder itself, so the listener can read the current
            // position.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    if (ClipboardAdapter.this.itemDeleteListener != null) {
                        ClipboardAdapter.this.itemDeleteListener.onItemDelete(viewHolder);
                    }
                }
            });
            // Returning here keeps the code below for EmptyViewHolder rows, the only other type
            // created.
            return;
        }

        if (this.textColor != 0) {
            ((EmptyViewHolder) viewHolder).emptyView.setTextColor(this.textColor);
        }
    }

    @Override
    public final int getItemCount() {
        // Example: 0 items gives 1 (the placeholder), 5 items gives 5.
        if (this.items.size() > 0) {
            return this.items.size();
        }
        return 1;
    }

    @Override
    public final int getItemViewType(final int position) {
        // The type depends only on the list size, so all rows in one state share a type.
        if (this.items.size() == 0) {
            return 1;
        }
        return 2;
    }

    /**
     * The caller must pass an index below items.size(); with an empty list the placeholder row has
     * no item, and getItem(0) throws IndexOutOfBoundsException.
     */
    public final String getItem(final int position) {
        return this.items.get(position);
    }

    final class ClipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;
        private ImageButton deleteButton;
        private LinearLayout decorationLayout;

        public ClipViewHolder(final View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.text_view);
            this.deleteButton = (ImageButton) itemView.findViewById(R.id.delete_image_btn);
            this.decorationLayout = (LinearLayout) itemView.findViewById(R.id.item_decoration);
            // Registered once per holder; itemClickListener is read at tap time, so a listener set
            // later still takes effect.
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(final View view) {
            if (ClipboardAdapter.this.itemClickListener != null) {
                final int adapterPosition = this.getAdapterPosition();
                // RecyclerView.NO_POSITION is returned while the item is being removed or a
                // layout is pending. The click is then ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                ClipboardAdapter.this.itemClickListener.onItemClick(view, adapterPosition);
            }
        }
    }

    /**
     * Holds the placeholder text; only its text color is themed.
     */
    final class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView emptyView;

        public EmptyViewHolder(final View itemView) {
            super(itemView);
            this.emptyView = (TextView) itemView.findViewById(R.id.empty_view);
        }
    }
}
