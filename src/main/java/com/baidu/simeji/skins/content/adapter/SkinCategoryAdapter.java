/*
 * Binds skin-category grid cells: createViewHolder inflates a cell whose image height scales with
 * screen width, and bindItem shows either a "view more" tile or one skin preview, depending on the
 * item's viewMore flag. A view-more cell gets a CategoryClickListener that opens
 * SkinCategoryDetailActivity. A skin cell gets a SkinClickListener that opens SkinDetailActivity
 * with the skin serialized as JSON.
 */
package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Intent;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputview.convenient.gif.widget.GlideImageView;
import com.baidu.simeji.skins.content.item.SkinCategoryItem3;
import app.gallery.drawable.GalleryLoadingDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.zalbetia.R;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.skins.SkinCategoryDetailActivity;
import com.baidu.simeji.skins.SkinDetailActivity;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.google.gson.Gson;

public final class SkinCategoryAdapter extends ItemBinder {

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        SkinViewHolder vh = (SkinViewHolder) holder;
        SkinCategoryItem3 data = (SkinCategoryItem3) item;
        Context context = vh.itemView.getContext();
        if (data.viewMore) {
            vh.viewMoreText.setVisibility(View.VISIBLE);
            // The bundled view-more drawable goes through Glide so it gets the same rounded-corner
            // transform as skin previews; it needs no placeholder.
            Glide.with(context)
                    .load(R.drawable.img_view_more)
                    .transform(new BitmapTransformation[]{new GlideImageView.RoundRectTransformation(context, (byte) 0)})
                    .into(vh.image);
            vh.image.setOnClickListener(new CategoryClickListener(this, data, context));
        } else {
            // GONE hides the label again when a recycled view-more cell is rebound as a skin.
            vh.viewMoreText.setVisibility(View.GONE);
            int color = data.colorRes;
            RoundedColorDrawable placeholder = new GalleryLoadingDrawable(context, context.getResources().getColor(color));
            placeholder.setRadius(DisplayUtils.dipToPx(context, 2.0F));
            // Only this branch reads data.skinItem, so a view-more item need not carry one.
            Glide.with(context).load(data.skinItem.previewImg)
                    .placeholder(placeholder)
                    .transform(new BitmapTransformation[]{new GlideImageView.RoundRectTransformation(context, (byte) 0)})
                    .into(vh.image);
            vh.image.setOnClickListener(new SkinClickListener(this, data, context));
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_skin, parent, false);
        return new SkinViewHolder(v);
    }

    static final class SkinViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView viewMoreText;

        public SkinViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            this.image = (ImageView) itemView.findViewById(R.id.skin_img);
            this.viewMoreText = (TextView) itemView.findViewById(R.id.viewmore);
            // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 112
            // * 1080 / 360 = 336 px.
            image.getLayoutParams().height = 112 * context.getResources().getDisplayMetrics().widthPixels / 360;
        }
    }

    static final class CategoryClickListener
            implements View.OnClickListener
    {
        final SkinCategoryAdapter outer;
        final SkinCategoryItem3 item;
        final Context context;

        CategoryClickListener(SkinCategoryAdapter outer, SkinCategoryItem3 item, Context context)
        {
            this.outer = outer;
            this.item = item;
            this.context = context;
        }

        public final void onClick(View view)
        {
            StatisticUtil.recordValue(200357, item.category);

            Intent intent = new Intent();
            intent.setClass(context, SkinCategoryDetailActivity.class);
            // A view-more tile opens its top-level category and any other tile opens its
            // subcategory. The action bar gets the top-level category in both cases.
            if (item.viewMore)
            {
                intent.putExtra("skin_category", item.category);
            } else
            {
                intent.putExtra("skin_category", item.subCategory);
            }
            intent.putExtra("actionbar_category", item.category);
            context.startActivity(intent);
        }

    }

    static final class SkinClickListener
            implements View.OnClickListener
    {
        final SkinCategoryAdapter outer;
        final SkinCategoryItem3 item;
        final Context context;

        SkinClickListener(SkinCategoryAdapter outer, SkinCategoryItem3 item, Context context)
        {
            this.outer = outer;
            this.item = item;
            this.context = context;
        }

        public final void onClick(View view)
        {
            // Records the skin's source as a statistic before the detail screen is started.
            StatisticUtil.recordValue(200379, SkinItem.createSource(item.skinItem.source));
            Intent intent = new Intent();
            intent.setClass(context, SkinDetailActivity.class);

            // The skin is passed under the same "skin_bean" JSON extra that the other adapters use
            // for SkinDetailActivity.
            intent.putExtra("skin_bean", (new Gson()).toJson(item.skinItem));
            context.startActivity(intent);
        }

    }
}
