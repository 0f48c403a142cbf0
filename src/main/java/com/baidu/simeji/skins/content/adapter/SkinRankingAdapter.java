/*
 * Binds ranked skin rows: createViewHolder inflates a row and, below API level 21, sizes its image
 * from screen width. bindItem fills the rank, title and preview from a RankingItem2, and ranks 1
 * to 3 show a badge image instead of a number. Tapping the row records the skin's source and opens
 * SkinDetailActivity with the skin serialized by Gson.
 */
package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.Intent;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.skins.content.item.RankingItem2;
import app.gallery.drawable.GalleryLoadingDrawable;
import com.baidu.simeji.widget.ConstrainLayout;
import com.bumptech.glide.Glide;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.zalbetia.R;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.skins.SkinDetailActivity;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.google.gson.Gson;

public final class SkinRankingAdapter extends ItemBinder {

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        RankingViewHolder vh = (RankingViewHolder) holder;
        RankingItem2 data = (RankingItem2) item;
        Context context = vh.itemView.getContext();
        // Ranks 1 to 3 hide the number and show a badge; every other rank, including zero or a
        // negative value, shows the number as text. Both views are set on each bind, so a recycled
        // row never keeps the other mode.
        if (data.rank == 1 || data.rank == 2 || data.rank == 3) {
            vh.rankNumText.setVisibility(View.GONE);
            vh.rankImage.setVisibility(View.VISIBLE);
            switch (data.rank) {
                case 1:
                    vh.rankImage.setImageResource(R.drawable.skin_rank_badge_1st);
                    break;
                case 2:
                    vh.rankImage.setImageResource(R.drawable.skin_rank_badge_2nd);
                    break;
                case 3:
                    vh.rankImage.setImageResource(R.drawable.skin_rank_badge_3rd);
                    break;
            }
        } else {
            vh.rankNumText.setVisibility(View.VISIBLE);
            vh.rankImage.setVisibility(View.GONE);
            // Concatenating with "" makes a String. Passing the int directly would call
            // setText(int), which treats it as a string resource id.
            vh.rankNumText.setText("" + data.rank);
        }
        vh.nameText.setText(data.skinItem.title);
        int color = data.colorRes;
        RoundedColorDrawable placeholder = new GalleryLoadingDrawable(context, context.getResources().getColor(color));
        placeholder.setRadius(DisplayUtils.dipToPx(context, 2.0F));
        // Unlike the other skin tiles, this preview gets no rounded-corner transform, only the
        // rounded placeholder.
        Glide.with(context).load(data.skinItem.previewImg)
                .placeholder(placeholder)
                .into(vh.image);
        // The listener goes on the outer layout, so the whole row responds to taps.
        vh.outLayout.setOnClickListener(new SkinClickListener(this, data, context));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_skin_ranking, parent, false);
        return new RankingViewHolder(v);
    }

    static final class RankingViewHolder extends RecyclerView.ViewHolder {

        private ConstrainLayout outLayout;
        private FrameLayout rankLayout;
        private TextView rankNumText;
        private ImageView image;
        private TextView nameText;
        private ImageView rankImage;

        public RankingViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            this.outLayout = (ConstrainLayout) itemView.findViewById(R.id.out_layout);
            this.rankLayout = (FrameLayout) itemView.findViewById(R.id.skin_rank_layout);
            this.rankNumText = (TextView) itemView.findViewById(R.id.skin_rank_num);
            this.image = (ImageView) itemView.findViewById(R.id.skin_img);
            this.nameText = (TextView) itemView.findViewById(R.id.skin_name);
            this.rankImage = (ImageView) itemView.findViewById(R.id.skin_rank_img);
            // Below API 21 the image gets explicit pixel sizes in a 2:3 ratio taken from screen
            // width: a 1080 px screen gives 80 * 1080 / 360 = 240 px high and 120 * 1080 / 360 =
            // 360 px wide. From API 21 on, the layout's own sizes are kept.
            if (Build.VERSION.SDK_INT < 21) {
                image.getLayoutParams().height = 80 * context.getResources().getDisplayMetrics().widthPixels / 360;
                image.getLayoutParams().width = 120 * context.getResources().getDisplayMetrics().widthPixels / 360;
            }

        }
    }

    static final class SkinClickListener
            implements View.OnClickListener
    {
        final SkinRankingAdapter outer;
        final RankingItem2 item;
        final Context context;

        SkinClickListener(SkinRankingAdapter outer, RankingItem2 item, Context context)
        {
            this.outer = outer;
            this.item = item;
            this.context = context;
        }

        public final void onClick(View view)
        {
            StatisticUtil.recordValue(200379,
                    SkinItem.createSource(item.skinItem.source));
            Intent intent = new Intent();
            intent.setClass(context, SkinDetailActivity.class);
            // The skin goes to SkinDetailActivity as a Gson JSON string under "skin_bean", the
            // same as in the other adapters.
            String json = (new Gson()).toJson(item.skinItem);
            intent.putExtra("skin_bean", json);
            context.startActivity(intent);
        }

    }
}
