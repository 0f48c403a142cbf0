/*
 * Shows a grid of sticker paths in a RecyclerView. The sticker type fixes both the layout and the
 * holder type: "gif" gets a GlideImageView holder, and anything else gets a Fresco
 * SimpleDraweeView holder. Subclasses build a loadable path in onBindViewHolder and call bindItem.
 * bindItem loads the image, tags the item view with its path for the shared click listener, and
 * sets grid margins from the StickerConfig for the current orientation. setItems must run before
 * binding.
 */
package com.baidu.simeji.sticker;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.FrescoImageUtils;
import com.baidu.alredor.inputview.convenient.gif.widget.GlideImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStickerAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until setItems runs; getItemCount reports 0 for null, so an adapter without items
     * shows nothing.
     */
    protected List<String> items;
    protected View.OnClickListener itemClickListener;
    protected Context context;
    protected StickerConfig layoutConfig;
    protected String stickerType;

    public BaseStickerAdapter(Context context, StickerConfig layoutConfig, String stickerType) {
        this.stickerType = stickerType;
        this.context = context;
        this.layoutConfig = layoutConfig;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // bindItem repeats this same "gif" test, so each holder it casts is always the type
        // created here.
        if (stickerType.equals("gif")) {
            View gifView = LayoutInflater.from(context).inflate(R.layout.item_apk_sticker_view_2, parent, false);
            gifView.setOnClickListener(itemClickListener);
            return new GifViewHolder(gifView);
        } else {
            View imageView = LayoutInflater.from(context).inflate(R.layout.item_apk_sticker_view, parent, false);
            imageView.setOnClickListener(itemClickListener);
            return new ImageViewHolder(imageView);
        }
    }

    protected final void bindItem(RecyclerView.ViewHolder holder, int position, String imagePath) {
        if (stickerType.equals("gif")) {
            GifViewHolder gifHolder = (GifViewHolder) holder;
            // The GIF path is passed as a string to the Glide view; the other branch parses it to
            // a Uri for Fresco.
            gifHolder.image.load(imagePath, true, ImageView.ScaleType.FIT_CENTER);
        } else {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            Uri uri = Uri.parse(imagePath);
            FrescoImageUtils.loadImage(imageHolder.image, uri, true);
        }
        // The click listener reads this tag to learn which sticker was tapped.
        holder.itemView.setTag(items.get(position));
        applyLayoutParams(context, holder.itemView, layoutConfig, position, items.size());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public final void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public final void setItems(List<String> items) {
        // Copies the list, so later changes to the caller's list do not alter what the adapter
        // shows.
        this.items = new ArrayList<>(items);
    }

    /**
     * Sets one cell's margins and height for a grid with columnsCount per row. The first row gets
     * edgeMargin on top and later rows get rowSpacing. The last row, full or partial, gets
     * edgeMargin below. Values from the config are in dp and are converted to pixels.
     */
    static void applyLayoutParams(Context context, View view, StickerConfig layout, int position, int count) {
        int edgeMargin;
        int rowSpacing;
        int columnsCount;
        int sideMargin;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            edgeMargin = DisplayUtils.dipToPx(context, layout.landscapeEdgeMargin);
            sideMargin = DisplayUtils.dipToPx(context, layout.landscapeSideMargin);
            rowSpacing = DisplayUtils.dipToPx(context, layout.landscapeRowSpacing);
            columnsCount = layout.landscapeColumns;
        } else {
            edgeMargin = DisplayUtils.dipToPx(context, layout.portraitEdgeMargin);
            sideMargin = DisplayUtils.dipToPx(context, layout.portraitSideMargin);
            rowSpacing = DisplayUtils.dipToPx(context, layout.portraitRowSpacing);
            columnsCount = layout.portraitColumns;
        }
        // The cast requires the RecyclerView to use a GridLayoutManager.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        lp.topMargin = 0;
        lp.bottomMargin = 0;
        // Positions 0 to columnsCount-1 make up the first row.
        if (position < columnsCount) {
            lp.topMargin = edgeMargin;
        } else {
            lp.topMargin = rowSpacing;
        }
        // Finds how many cells are in the last row. For example, with count 10 and 4 columns, 10 %
        // 4 = 2, so positions 8 and 9 get the bottom edge margin. With count 8 the result 0
        // becomes 4, so positions 4 to 7 get it. columnsCount must be non-zero because of the
        // modulo.
        int lastRowColumns = count % columnsCount;
        if (lastRowColumns == 0) {
            lastRowColumns = columnsCount;
        }
        if (position >= count - lastRowColumns) {
            lp.bottomMargin = edgeMargin;
        } else {
            lp.bottomMargin = 0;
        }
        // Height uses the scaled conversion, while the margins use plain dipToPx.
        lp.height = DisplayUtils.dipToPxScaled(context, layout.itemHeight);
        lp.leftMargin = sideMargin;
        lp.rightMargin = sideMargin;
    }

    public final class GifViewHolder extends RecyclerView.ViewHolder {
        public GlideImageView image;

        public GifViewHolder(View v) {
            super(v);
            this.image = (GlideImageView) v.findViewById(R.id.item_gif);
        }
    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;

        public ImageViewHolder(View v) {
            super(v);
            // Both holder types look up the same view id, each in its own layout.
            this.image = (SimpleDraweeView) v.findViewById(R.id.item_gif);
        }
    }
}
