/*
 * Shows saved sticker images in a grid, with position 0 reserved for an add tile and each later
 * position mapping to items[position - 1]. getItemViewType decides which layout onCreateViewHolder
 * inflates. onBindViewHolder stores each position as the view's tag, which the shared click
 * listener reads to tell the add tile from a sticker. selectMode and each item's selected flag
 * decide whether the check badge and mask are shown, and every setter calls notifyDataSetChanged
 * so the grid redraws. An empty list gives a count of zero, so not even the add tile appears.
 */
package com.baidu.simeji.inputview.convenient.doge;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.FrescoImageUtils;
import com.baidu.simeji.inputview.convenient.doge.item.DogeItem;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DogeAdapter
        extends RecyclerView.Adapter
{
    private static final String TAG = "com.baidu.simeji.inputview.convenient.c.a";

    private Context context;
    private View.OnClickListener clickListener;

    /**
     * The adapter owns this list; setItems copies entries into it rather than keeping the caller's
     * list.
     */
    public List<DogeItem> items = new ArrayList<>();
    /**
     * When true, every sticker cell shows a check badge reflecting its item's selected flag.
     */
    public boolean selectMode = false;

    public DogeAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Only view types 1 and 2 produce a holder; onBindViewHolder returns early on a null
        // holder.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 1:
                View addView = LayoutInflater.from(context).inflate(R.layout.item_doge_add, parent,
                        false);
                // Both cell kinds share one listener, which tells them apart by the position tag
                // set in onBindViewHolder.
                addView.setOnClickListener(clickListener);
                holder = new AddHolder(addView);
                break;
            case 2:
                View itemView = LayoutInflater.from(context)
                        .inflate(R.layout.item_doge_view, parent, false);
                itemView.setOnClickListener(clickListener);
                holder = new DogeItemHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }

        // The click listener reads this tag back: 0 means the add tile, and p > 0 means items[p -
        // 1].
        holder.itemView.setTag(position);

        if (holder instanceof AddHolder) {
            AddHolder addHolder = (AddHolder) holder;

            ThemeApi theme = ThemeManager2.getInstance().currentTheme;
            if (theme != null) {
                ColorStateList colorStateList = theme.getColorStateList("candidate",
                        "keyboard_color");
                // Only a default color other than -1 (opaque white) swaps in a tinted drawable;
                // otherwise the layout's own icon is kept.
                if (colorStateList.getDefaultColor() != -1) {
                    addHolder.addIcon.setImageDrawable(
                            new ColorFilterStateListDrawable(
                                    context.getResources().getDrawable(R.drawable.funny_imoji_add_selector),
                                    colorStateList));
                    addHolder.addIcon.setSelected(true);
                }
            }
        }
        else if (holder instanceof DogeItemHolder) {
            DogeItemHolder itemHolder = (DogeItemHolder) holder;

            // getItem shifts the position by one to skip the add tile.
            final Object item = getItem(position);
            if (item != null && item instanceof DogeItem) {
                DogeItem dogeItem = (DogeItem) item;

                String path = dogeItem.path;
                // Images are loaded from the item's local file path.
                FrescoImageUtils.loadImage(itemHolder.image, Uri.fromFile(new File(path)), false);

                // The mask shows only for selected items in select mode; outside select mode both
                // badge and mask are hidden.
                if (selectMode) {
                    itemHolder.check.setVisibility(View.VISIBLE);

                    if (dogeItem.selected) {
                        itemHolder.check.setImageResource(R.drawable.btn_selected);
                        itemHolder.mask.setVisibility(View.VISIBLE);
                    }
                    else {
                        itemHolder.check.setImageResource(R.drawable.btn_unselected);
                        itemHolder.mask.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    itemHolder.check.setVisibility(View.INVISIBLE);
                    itemHolder.mask.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Every cell gets 3.67 dp of padding on all four sides.
        int padding = DisplayUtils.dipToPx(context, 3.67f);
        int ori = context.getResources().getConfiguration().orientation;
        holder.itemView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Returns null for position 0 or an empty list; position p > 0 returns items.get(p - 1), so
     * position 3 gives items[2], and a position past the end throws from List.get.
     */
    public final Object getItem(int position) {
        Object object = null;

        int count = getItemCount();
        if (position > 0 && count > 1) {
            // position 0 is the add view
            int newPosition = position - 1;
            if (items != null) {
                object = items.get(newPosition);
            }
        }

        return object;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (items.size() > 0) {
            count += 1 + (items != null ? items.size() : 0);
        }
        return count;
    }

    /**
     * A null argument just empties the list; entries are copied, so later changes to newItems do
     * not reach the adapter.
     */
    public final void setItems(List<DogeItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public final void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Always enters select mode, then sets every item's flag to the argument, so false clears all
     * selections while staying in select mode.
     */
    public final void selectAll(boolean selectAll) {
        selectMode = true;
        for (DogeItem item : items) {
            item.selected = selectAll;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns 0 for an empty list.
     */
    public final int getSelectedCount() {
        int count = 0;
        for (DogeItem item : items) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * introduce view & add view & content view
     */
    @Override
    public int getItemViewType(final int position) {
        if (position >= 0 && position < 0) {
            return 0;
        } else if (position == 0) {
            // Position 0 is the add tile, type 1; every later position falls through to type 2, a
            // sticker cell.
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Holds the add tile's icon, which onBindViewHolder tints from the current theme.
     */
    final class AddHolder
            extends RecyclerView.ViewHolder
    {
        public ImageView addIcon;

        public AddHolder(final View itemView) {
            super(itemView);
            addIcon = (ImageView) itemView.findViewById(com.facebook.R.id.add);
        }
    }

    /**
     * Holds a sticker's image, its check badge and the mask drawn over selected items.
     */
    public final class DogeItemHolder
            extends RecyclerView.ViewHolder
    {
        public SimpleDraweeView image;
        public ImageView check;
        public View mask;

        public DogeItemHolder(final View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(com.facebook.R.id.image);
            check = (ImageView) itemView.findViewById(R.id.check);
            mask = itemView.findViewById(R.id.mask);
        }
    }
}
