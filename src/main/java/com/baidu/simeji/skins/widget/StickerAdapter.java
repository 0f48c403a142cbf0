/*
 * Builds the list rows in code rather than from a layout file: each row is a horizontal strip with
 * a 48dp icon, the pack name filling the space between, and a 48dp move handle. Rows are recycled,
 * and their child views are reached through a RowHolder kept in the row's tag. setStickers
 * replaces the contents and tells the list to redraw.
 */
package com.baidu.simeji.skins.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.sticker.item.StickerItem2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the sticker packs in my box: icon, name and the handle that starts a drag. The list is
 * the adapter's own copy, so a reorder here leaves the caller's list alone.
 */
public final class StickerAdapter extends BaseAdapter {
    /**
     * Public and mutable, so code that reorders it directly must call notifyDataSetChanged itself
     * before the list shows the new order.
     */
    public final List<StickerItem2> stickers = new ArrayList<StickerItem2>();
    private final Context context;

    public StickerAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument just empties the list.
     */
    public final void setStickers(List<StickerItem2> items) {
        stickers.clear();
        if (items != null) {
            stickers.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return stickers.size();
    }

    @Override
    public final Object getItem(int position) {
        return stickers.get(position);
    }

    /**
     * The id is the position, so after a reorder an id names whatever item now sits there, not the
     * item that was there before.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row reuses its holder and is only refilled, so icon and name must be set on
        // every call, as below.
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        StickerItem2 item = stickers.get(position);
        item.loadIcon(holder.icon);
        holder.name.setText(item.getStickerName());
        return convertView;
    }

    /**
     * Holds the row and the two child views getView updates; the move handle is not kept because
     * nothing changes it per item.
     */
    private static final class RowHolder {
        final LinearLayout row;
        final ImageView icon;
        final TextView name;

        RowHolder(Context context) {
            int padding = DisplayUtils.dipToPx(context, 12.0f);
            int iconSize = DisplayUtils.dipToPx(context, 48.0f);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            icon = new SimpleDraweeView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            name = new TextView(context);
            name.setSingleLine(true);
            name.setPadding(padding, 0, padding, 0);
            // Zero width with weight 1 makes the name take all space left between the icon and the
            // handle, and single line keeps rows the same height.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            ImageView move = new ImageView(context);
            // This id is what a DragController with a matching dragHandleId looks up, so a drag
            // can start only from this image.
            move.setId(R.id.sticker_mybox_move);
            move.setImageResource(android.R.drawable.ic_menu_sort_by_size);
            row.addView(move, new LinearLayout.LayoutParams(iconSize, iconSize));
        }
    }
}
