/*
 * Glide loads item.skinItem.previewImg with a rounded-corner transformation, and a
 * GalleryLoadingDrawable tinted from item.color stands in while it loads. The holder sizes each
 * cell from the screen width for a two-column grid. A tap records statistic 200379 with the item's
 * source and hands the whole skinItem, as JSON, to SkinDetailActivity under skin_bean.
 */
package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputview.convenient.gif.widget.GlideImageView;
import com.baidu.simeji.skins.SkinDetailActivity;
import com.baidu.simeji.skins.content.model.GalleryItem;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import app.gallery.drawable.GalleryLoadingDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.google.gson.Gson;
import com.zalbetia.R;

/**
 * Binds a GalleryItem grid cell: a rounded preview over a colored placeholder, and a tap
 * that opens SkinDetailActivity.
 */
public final class SkinGridAdapter extends ItemBinder {
    @Override
    @NonNull
    public final RecyclerView.ViewHolder createViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_skin_category_detail, parent, false);
        return new SkinGridViewHolder(v);
    }

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder viewHolder,
                               @NonNull final Object data) {
        SkinGridViewHolder holder = (SkinGridViewHolder) viewHolder;
        final GalleryItem item = (GalleryItem) data;
        final Context context = holder.itemView.getContext();
        // The placeholder color comes from item.color and has 2dp corners.
        RoundedColorDrawable drawable = new GalleryLoadingDrawable(context,
                context.getResources().getColor(item.color));
        drawable.setRadius(DisplayUtils.dipToPx(context, 2.0f));

        // into() replaces any earlier Glide request on this ImageView, so when a recycled holder
        // is rebound, an older image does not land in this cell.
        Glide
                .with(context)
                .load(item.skinItem.previewImg)
                .transform(new BitmapTransformation[]{new GlideImageView
                        .RoundRectTransformation(context)})
                .placeholder(drawable)
                .into(holder.skinImage);

        holder.skinImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticUtil.recordValue(200379,
                        SkinItem.createSource(item.skinItem.source));
                Intent intent = new Intent();
                intent.setClass(context, SkinDetailActivity.class);
                // The detail screen receives the skin as Gson JSON, so SkinItem's field names are
                // what the reader of skin_bean must match.
                intent.putExtra("skin_bean", new Gson().toJson(item.skinItem));
                // No FLAG_ACTIVITY_NEW_TASK is set, so this relies on the row's context being an
                // activity.
                context.startActivity(intent);
            }
        });
    }

    public final class SkinGridViewHolder extends RecyclerView.ViewHolder {
        ImageView skinImage;

        public SkinGridViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            skinImage = itemView.findViewById(R.id.item_skin);
            // A two-column cell is (screenWidth − 24dp) / 2 at a 168:112 (3:2) ratio. Example: at
            // 1080px with 24dp as 72px, (1080 − 72) / 2 = 504 and 504 × 112 / 168 = 336px.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            skinImage.getLayoutParams().height = (int) ((screenWidth - DisplayUtils.dipToPx(context,
                    24f)) / 2.0 * 112.0 / 168.0);
        }
    }
}
