package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputview.convenient.gif.widget.GlideImageView;
import com.baidu.simeji.skins.content.item.SkinCategoryItem3;
import app.gallery.drawable.GalleryLoadingDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.zalbetia.R;

/**
 * Binds one tile of a category grid. A tile is either a skin preview or a trailing "view more"
 * entry.
 */
public final class SkinCategoryAdapter extends ItemBinder {

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        SkinViewHolder vh = (SkinViewHolder) holder;
        SkinCategoryItem3 data = (SkinCategoryItem3) item;
        Context context = vh.itemView.getContext();
        // Both branches set the text visibility and the click listener because holders are
        // recycled between the two kinds of tile.
        if (data.viewMore) {
            vh.viewMoreText.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(R.drawable.img_view_more)
                    .transform(new BitmapTransformation[]{new GlideImageView.RoundRectTransformation(context, (byte) 0)})
                    .into(vh.image);
            vh.image.setOnClickListener(new SkinCategoryAdapter$1(this, data, context));
        } else {
            vh.viewMoreText.setVisibility(View.GONE);
            int color = data.colorRes;
            // colorRes must be a color resource id. The placeholder's 2dp radius matches the
            // rounded corners applied to the preview.
            RoundedColorDrawable placeholder = new GalleryLoadingDrawable(context, context.getResources().getColor(color));
            placeholder.setRadius(DisplayUtils.dipToPx(context, 2.0F));
            Glide.with(context).load(data.skinItem.previewImg)
                    .placeholder(placeholder)
                    .transform(new BitmapTransformation[]{new GlideImageView.RoundRectTransformation(context, (byte) 0)})
                    .into(vh.image);
            vh.image.setOnClickListener(new SkinCategoryAdapter$2(this, data, context));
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
            // Height scales with screen width at 112 px per 360 px. For example, a screen 1080 px
            // wide gives 336 px. Multiplying before dividing keeps integer division from
            // truncating early.
            image.getLayoutParams().height = 112 * context.getResources().getDisplayMetrics().widthPixels / 360;
        }
    }
}
