/*
 * Binds a row of two skin tiles. The holder is built with one click listener, shared by every tile
 * it binds. onCreateViewHolder inflates the row and keeps its four image views. onBindViewHolder
 * hands each side's SkinItem and placeholder colour resource to bindSkin. For a side with no skin,
 * bindSkin hides the preview. Otherwise it loads the preview through Glide with a rounded loading
 * placeholder, attaches the listener and puts the SkinItem in the background image's tag for the
 * listener to read.
 */
package com.baidu.simeji.skins.content.adapter.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputview.convenient.gif.widget.GlideImageView;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.baidu.simeji.skins.content.items.PairRowItem;
import com.baidu.simeji.widget.AbstractHolderAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.zalbetia.R;

import app.gallery.drawable.GalleryLoadingDrawable;

/**
 * A row of two skins of the store; a tap on a skin goes to the listener with the SkinItem as the
 * view's tag.
 */
public final class PairRowHolder extends AbstractHolderAdapter.ListItemViewBinder {

    /**
     * Receives the clicked bgImage view; the skin to act on is that view's tag.
     */
    private final View.OnClickListener clickListener;

    public PairRowHolder(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected AbstractHolderAdapter.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new PairViewHolder(inflater.inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull AbstractHolderAdapter.ViewHolder holder, @NonNull Object data) {
        PairViewHolder pairHolder = (PairViewHolder) holder;
        PairRowItem item = (PairRowItem) data;
        Context context = pairHolder.mView.getContext();
        bindSkin(context, pairHolder.bgImage, pairHolder.previewImage, item.leftItem, item.leftColor);
        bindSkin(context, pairHolder.bgImage1, pairHolder.previewImage1, item.rightItem, item.rightColor);
    }

    /**
     * colorRes is the colour resource of the placeholder shown while the preview loads.
     */
    private void bindSkin(Context context, ImageView bgImage, ImageView previewImage, SkinItem skin, int colorRes) {
        // A null skin hides only the preview, so the row keeps its size. Clearing the listener and
        // tag stops a recycled row from still opening the skin it showed before.
        if (skin == null) {
            previewImage.setVisibility(View.INVISIBLE);
            bgImage.setOnClickListener(null);
            bgImage.setTag(null);
            return;
        }
        previewImage.setVisibility(View.VISIBLE);
        // getResources().getColor takes a resource id, so colorRes must be an R.color id and not a
        // colour value.
        RoundedColorDrawable placeholder = new GalleryLoadingDrawable(context, context.getResources().getColor(colorRes));
        // 2dp converted to pixels for this screen; at a density of 2.0 that is a 4px corner
        // radius.
        placeholder.setRadius(DisplayUtils.dipToPx(context, 2.0F));
        Glide.with(context).load(skin.previewImg)
                .placeholder(placeholder)
                .transform(new BitmapTransformation[]{new GlideImageView.RoundRectTransformation(context, (byte) 0)})
                .into(previewImage);
        // The listener and tag are set again on every bind, so a click always reads the skin last
        // bound to that view.
        bgImage.setOnClickListener(clickListener);
        bgImage.setTag(skin);
    }

    static final class PairViewHolder extends AbstractHolderAdapter.ViewHolder {
        final ImageView bgImage;
        final ImageView previewImage;
        final ImageView bgImage1;
        final ImageView previewImage1;

        PairViewHolder(View itemView) {
            super(itemView);
            bgImage = (ImageView) itemView.findViewById(R.id.img_bg);
            previewImage = (ImageView) itemView.findViewById(R.id.preview_img);
            bgImage1 = (ImageView) itemView.findViewById(R.id.img_bg1);
            previewImage1 = (ImageView) itemView.findViewById(R.id.preview_img1);
        }
    }
}
