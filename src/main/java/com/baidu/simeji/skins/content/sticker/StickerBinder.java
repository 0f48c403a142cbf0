/*
 * Binds a row that shows two stickers side by side: onBindViewHolder takes a StickerPair and calls
 * bindSticker once for each half, passing that half's SkinViews group, StickerItem and placeholder
 * color resource. bindSticker hides an absent half. Otherwise it picks a type badge, loads the
 * preview with Glide into a custom ImageViewTarget that toggles a loading image and reveals the
 * badge once the image arrives, and records statistics along the way. Every populated half shares
 * the one click listener given to the constructor and carries its StickerItem as the background
 * view's tag, which is how a click can be traced back to a sticker.
 */
package com.baidu.simeji.skins.content.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.inputview.convenient.gif.widget.GlideImageView;
import com.baidu.simeji.skins.content.model.StickerPair;
import com.baidu.simeji.skins.content.itemdata.StickerItem;
import com.baidu.simeji.widget.AbstractHolderAdapter;
import com.baidu.simeji.widget.ConstrainLayout;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.zalbetia.R;

public final class StickerBinder extends AbstractHolderAdapter.ListItemViewBinder {

    /**
     * Shared by every bound sticker; set once through the constructor and never replaced.
     */
    private View.OnClickListener clickListener;

    public StickerBinder(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public AbstractHolderAdapter.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AbstractHolderAdapter.ViewHolder holder, @NonNull Object data) {
        StickerViewHolder stickerHolder = (StickerViewHolder) holder;
        // The adapter must hand this binder StickerPair data; bindSticker shows a null slot as an
        // empty half.
        StickerPair stickerPair = (StickerPair) data;
        Context context = stickerHolder.mView.getContext();
        StickerItem firstItem = stickerPair.firstItem;
        StickerItem secondItem = stickerPair.secondItem;

        bindSticker(context, stickerHolder.firstSkin, firstItem, stickerPair.firstColorRes);
        bindSticker(context, stickerHolder.secondSkin, secondItem, stickerPair.secondColorRes);
    }

    /**
     * placeHolder is a color resource id, resolved below into a rounded solid drawable shown while
     * the preview loads. A null item hides the preview and badge and clears the tag, so the
     * background no longer carries an earlier sticker; the rest of the method runs only for a
     * present item.
     */
    private void bindSticker(Context context, StickerViewHolder.SkinViews holder, StickerItem item, int placeHolder) {

        if (item == null) {
            holder.previewImage.setVisibility(View.GONE);
            holder.subscriptImage.setVisibility(View.GONE);
            holder.bgImage.setTag(null);
            return;
        }

        holder.previewImage.setVisibility(View.VISIBLE);
        holder.subscriptImage.setVisibility(View.VISIBLE);

        // The badge stays hidden until the preview image has loaded
        if (!TextUtils.isEmpty(item.type)) {
            // Only hot, new and gif pick a badge drawable. Any other non-empty type keeps whatever
            // image the view already holds, and it is still revealed after loading, since the
            // reveal checks only that type is non-empty.
            switch (item.type) {
                case "hot":
                    holder.subscriptImage.setImageResource(R.drawable.sticker_hot_badge);
                    break;
                case "new":
                    holder.subscriptImage.setImageResource(R.drawable.sticker_new_badge);
                    break;
                case "gif":
                    holder.subscriptImage.setImageResource(R.drawable.sticker_gif_badge);
                    break;
                default:
                    break;
            }
        }
        holder.subscriptImage.setVisibility(View.GONE);

        RoundedColorDrawable roundedColorDrawable = new RoundedColorDrawable(context.getResources().getColor(placeHolder));

        // previewImgNew is preferred whenever it is non-empty, falling back to previewImg. Only
        // this path attaches the RequestListener that records load failures and successes. Both
        // paths center-crop and then round the image.
        if (!TextUtils.isEmpty(item.previewImgNew)) {
            Glide.with(context).load(item.previewImgNew)
                    .placeholder(roundedColorDrawable)
                    .transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                            new GlideImageView.RoundRectTransformation(context, (byte) 0)})
                    .listener(new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                            StatisticUtil.recordId(100620);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            StatisticUtil.recordId(100619);
                            return false;
                        }
                    })
                    .into(new ImageViewTarget<GlideDrawable>(holder.previewImage) {
                        @Override
                        protected void setResource(GlideDrawable resource) {

                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            // Reaching here means the preview has arrived, so the loading image
                            // goes away and a badge chosen above becomes visible.
                            holder.loadingImage.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(item.type)) {
                                holder.subscriptImage.setVisibility(View.VISIBLE);
                            }
                            // The package name is recorded with the shown sticker only when
                            // present, so entries without one record nothing.
                            String packageName = item.packageName;
                            if (!TextUtils.isEmpty(packageName)) {
                                StatisticUtil.recordValue(200297, packageName);
                            }
                            holder.previewImage.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            super.onLoadStarted(drawable);
                            holder.loadingImage.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // Same target behaviour as above, but without the statistics listener.
            Glide.with(context).load(item.previewImg)
                    .placeholder(roundedColorDrawable)
                    .transform(new BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                            new GlideImageView.RoundRectTransformation(context, (byte) 0)})
                    .into(new ImageViewTarget<GlideDrawable>(holder.previewImage) {
                        @Override
                        protected void setResource(GlideDrawable resource) {

                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            holder.loadingImage.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(item.type)) {
                                holder.subscriptImage.setVisibility(View.VISIBLE);
                            }
                            String packageName = item.packageName;
                            if (!TextUtils.isEmpty(packageName)) {
                                StatisticUtil.recordValue(200297, packageName);
                            }
                            holder.previewImage.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            super.onLoadStarted(drawable);
                            holder.loadingImage.setVisibility(View.VISIBLE);
                        }
                    });
        }

        // The click listener and tag are set last, after the loads have started; the tag is what
        // identifies this half's sticker to the shared listener.
        holder.bgImage.setOnClickListener(this.clickListener);
        holder.bgImage.setTag(item);
    }

    /**
     * Holds both halves' views, found by their separate ids, and packs each half into a SkinViews
     * so bindSticker can treat the two the same way.
     */
    final static class StickerViewHolder extends AbstractHolderAdapter.ViewHolder {

        private ImageView bgImage, previewImage, subscriptImage, loadingImage;
        private ConstrainLayout skinLayout0;

        private ImageView bgImage1, previewImage1, subscriptImage1, loadingImage1;
        private ConstrainLayout skinLayout1;

        private SkinViews firstSkin, secondSkin;

        public StickerViewHolder(View rootView) {
            super(rootView);
            bgImage = (ImageView) rootView.findViewById(R.id.img_bg);
            previewImage = (ImageView) rootView.findViewById(R.id.preview_img);
            subscriptImage = (ImageView) rootView.findViewById(R.id.subscript);
            loadingImage = (ImageView) rootView.findViewById(R.id.loading);
            skinLayout0 = (ConstrainLayout) rootView.findViewById(R.id.item_skin_0);
            bgImage1 = (ImageView) rootView.findViewById(R.id.img_bg1);
            previewImage1 = (ImageView) rootView.findViewById(R.id.preview_img1);
            subscriptImage1 = (ImageView) rootView.findViewById(R.id.subscript1);
            loadingImage1 = (ImageView) rootView.findViewById(R.id.loading1);
            skinLayout1 = (ConstrainLayout) rootView.findViewById(R.id.item_skin_1);
            firstSkin = new SkinViews(bgImage, previewImage, subscriptImage, loadingImage, skinLayout0);
            secondSkin = new SkinViews(bgImage1, previewImage1, subscriptImage1, loadingImage1, skinLayout1);
        }

        /**
         * Groups the four image views and the layout of one half; the loading view arrives as
         * loadImage and is stored as loadingImage.
         */
        final class SkinViews {
            ImageView bgImage, previewImage, subscriptImage, loadingImage;
            private ConstrainLayout skinLayout;

            SkinViews(ImageView bgImage, ImageView previewImage, ImageView subscriptImage, ImageView loadImage, ConstrainLayout skinLayout) {
                this.bgImage = bgImage;
                this.previewImage = previewImage;
                this.subscriptImage = subscriptImage;
                this.loadingImage = loadImage;
                this.skinLayout = skinLayout;
            }
        }
    }
}
