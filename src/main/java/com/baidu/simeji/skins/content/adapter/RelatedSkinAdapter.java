/*
 * Binds a related-skin row into a RecyclerView: createViewHolder inflates the row and
 * RelatedViewHolder sizes its tile, then bindItem fills that tile from the item's SkinItem.
 * bindItem loads the preview through Glide with a colored rounded placeholder, picks the download
 * icon from the skin's downloadType, and attaches a SkinClickListener. PreviewRequestListener
 * records one statistic per load outcome. SkinClickListener sends a tap either to the store
 * listing or to SkinDetailActivity, based on the same downloadType value.
 */
package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.content.Intent;
import android.net.Uri;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputview.convenient.gif.widget.GlideImageView;
import com.baidu.simeji.skins.content.item.RelatedSkinItem;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import app.gallery.drawable.GalleryLoadingDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.zalbetia.R;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.baidu.simeji.skins.SkinDetailActivity;
import com.google.gson.Gson;

public final class RelatedSkinAdapter extends ItemBinder {

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        RelatedViewHolder vh = (RelatedViewHolder) holder;
        RelatedSkinItem data = (RelatedSkinItem) item;
        Context context = vh.itemView.getContext();
        RelatedViewHolder.RelatedItemHolder relatedViewHolder = vh.itemHolder;
        RelatedSkinItem data2 = data;
        RelatedSkinItem data3 = data;
        SkinItem leftSkinItem = data2.skinItem;
        int leftColorResId = data3.colorRes;
        // A null skin hides the tile with INVISIBLE rather than GONE, so it still holds its place
        // in the row; the image and click listener from an earlier bind are not cleared on this
        // branch.
        if (leftSkinItem == null) {
            relatedViewHolder.layout.setVisibility(View.INVISIBLE);
        } else {
            relatedViewHolder.layout.setVisibility(View.VISIBLE);
            // While the preview loads, the placeholder shows the item's color resource with a 2 dp
            // radius; the transform rounds the loaded bitmap to match.
            RoundedColorDrawable placeholderDrawable = new GalleryLoadingDrawable(context, context.getResources().getColor(leftColorResId));
            placeholderDrawable.setRadius(DisplayUtils.dipToPx(context, 2.0F));
            Glide.with(context).load(leftSkinItem.previewImg)
                    .placeholder(placeholderDrawable)
                    .transform(new BitmapTransformation[]{new GlideImageView.RoundRectTransformation(context, (byte) 0)})
                    .listener(new PreviewRequestListener(this))
                    .into(relatedViewHolder.image);
            relatedViewHolder.layout.setOnClickListener(new SkinClickListener(this, leftSkinItem, context));
            Drawable d;
            try {
                // downloadType is a string. "0" gives the store symbol and any other number gives
                // the local-download icon. A non-numeric value falls back to the store symbol
                // through the catch.
                int type = Integer.valueOf(leftSkinItem.downloadType);
                if (type == 0) {
                    d = context.getResources().getDrawable(R.drawable.google_play_symbol);
                } else {
                    d = context.getResources().getDrawable(R.drawable.download_local);
                }
            } catch (NumberFormatException e) {
                d = context.getResources().getDrawable(R.drawable.google_play_symbol);
            }
            if (d != null) {
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its minimum size first; otherwise the bounds stay empty and the icon has zero
                // size.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                relatedViewHolder.downloadText.setCompoundDrawables(d, null, null, null);
            }

        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_skin_relate_two, parent, false);
        return new RelatedViewHolder(v);
    }

    /**
     * Looks up the tile's views once per holder and wraps them in a RelatedItemHolder, which
     * bindItem reads through itemHolder.
     */
    public static final class RelatedViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout leftItemLayout;
        private ImageView leftSkin;
        private TextView downloadText;
        private RelatedItemHolder itemHolder;

        final class RelatedItemHolder {
            LinearLayout layout;
            ImageView image;
            TextView downloadText;

            RelatedItemHolder(LinearLayout layout, ImageView image, TextView downloadText) {
                Context context = layout.getContext();
                this.layout = layout;
                this.image = image;
                this.downloadText = downloadText;
                int width = context.getResources().getDisplayMetrics().widthPixels;
                // Image height is half of the screen width less 40 dp, scaled by 106/160. On a
                // 1080 px screen where dipToPx(40) gives 120: (1080 - 120) / 2 = 480, and 480 *
                // 106 / 160 = 318 px.
                int res = (int) ((width - DisplayUtils.dipToPx(context, 40.0F)) / 2.0D * 106.0D / 160.0D);
                this.image.getLayoutParams().height = res;
            }
        }

        public RelatedViewHolder(View itemView) {
            super(itemView);
            this.leftItemLayout = (LinearLayout) itemView.findViewById(R.id.left_item_layout);
            this.leftSkin = (ImageView) itemView.findViewById(R.id.left_skin);
            this.downloadText = (TextView) itemView.findViewById(R.id.releate_download_text);
            itemHolder = new RelatedItemHolder(leftItemLayout, leftSkin, downloadText);
        }
    }

    /**
     * Both callbacks return false, so Glide still updates the target as usual; the listener only
     * records which outcome occurred.
     */
    static final class PreviewRequestListener implements RequestListener {

        final RelatedSkinAdapter outer;

        PreviewRequestListener(RelatedSkinAdapter outer) {
            this.outer = outer;
        }

        @Override
        public final boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            StatisticUtil.recordId(100626);
            return false;
        }

        @Override
        public final boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
            StatisticUtil.recordId(100625);
            return false;
        }
    }

    /**
     * Captures the skin and context at bind time, so each bind of a recycled tile installs a
     * listener for its current skin.
     */
    static final class SkinClickListener
            implements View.OnClickListener
    {
        final RelatedSkinAdapter outer;
        final SkinItem item;
        final Context context;

        SkinClickListener(RelatedSkinAdapter outer, SkinItem item, Context context)
        {
            this.outer = outer;
            this.item = item;
            this.context = context;
        }

        public final void onClick(View view)
        {
            // Records the click and the skin's source before either branch navigates.
            StatisticUtil.recordId(100495);
            StatisticUtil.recordValue(200379,
                    SkinItem.createSource(item.source));
            Intent intent;
            String idPart;
            Uri uri;
            // A downloadType of 0 opens the store listing, passing the skin's source as the
            // referrer query parameter; other values open the in-app detail screen.
            if (Integer.valueOf(item.downloadType).intValue() == 0)
            {
                idPart = "id=" + item.packageName;
                String query = idPart + "&referrer=" + SkinItem.createSource(item.source);
                uri = Uri.parse("market://details?" + query);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.vending");
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity confirms that some app handles the intent before it is started,
                // which avoids ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) != null)
                {
                    context.startActivity(intent);
                } else
                {
                    // no Play Store app: fall back to the web page
                    uri = Uri.parse("https://play.google.com/store/apps/details?" + query);
                    intent.setData(uri);
                    // Clearing the package lets any handler of the https URL take the intent; if
                    // none resolves, the tap does nothing.
                    intent.setPackage(null);
                    if (intent.resolveActivity(context.getPackageManager()) != null)
                        context.startActivity(intent);
                }
            } else
            {
                intent = new Intent();
                intent.setClass(context, SkinDetailActivity.class);
                // The whole SkinItem goes to the detail screen as a Gson JSON string under the
                // "skin_bean" extra.
                intent.putExtra("skin_bean", (new Gson()).toJson(item));
                context.startActivity(intent);
            }
        }

    }
}
