/*
 * Renders one entry of a ranked skin list. bindItem shows the position either as a drawable for
 * the top three or as plain digits. It loads the thumbnail with a random placeholder color and
 * fills the title, the uploader byline, the score, downloads and comments. It also sets a tap that
 * opens CustomSkinDetailActivity with the skin as JSON and the flag false. createViewHolder
 * inflates the row, and RankingHolder caches its eight views for reuse.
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

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.simeji.skins.CustomSkinDetailActivity;
import com.baidu.simeji.skins.content.item.RankingItem;
import com.baidu.simeji.skins.content.itemdata.CustomDownloadItem;
import app.gallery.color.PlaceholderColors;
import app.gallery.drawable.GalleryLoadingDrawable;
import java.util.Random;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalbetia.R;

public final class RankingBinder extends ItemBinder {

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        RankingHolder rankingHolder = (RankingHolder) holder;
        RankingItem rankingItem = (RankingItem) item;
        Context context = rankingHolder.itemView.getContext();
        CustomDownloadItem.CustomDownloadSkin skin = rankingItem.skin;
        // Ranks 1 to 3 get a dedicated drawable and hide the number. Both visibilities are set on
        // every bind because a recycled row may have shown the other form. For example, rank 2
        // shows skin_rank_small_2, while rank 4 hides the image and shows the text 4.
        if (rankingItem.rank == 1 || rankingItem.rank == 2 || rankingItem.rank == 3) {
            rankingHolder.rankNumText.setVisibility(View.GONE);
            rankingHolder.rankImage.setVisibility(View.VISIBLE);
            switch (rankingItem.rank) {
                case 1:
                    rankingHolder.rankImage.setImageResource(R.drawable.skin_rank_small_1);
                    break;
                case 2:
                    rankingHolder.rankImage.setImageResource(R.drawable.skin_rank_small_2);
                    break;
                case 3:
                    rankingHolder.rankImage.setImageResource(R.drawable.skin_rank_small_3);
                    break;
            }
        } else {
            rankingHolder.rankNumText.setVisibility(View.VISIBLE);
            rankingHolder.rankImage.setVisibility(View.GONE);
            // Concatenation with an empty string turns the numeric rank into text; ranks of 0 or
            // below also land here and print as digits.
            rankingHolder.rankNumText.setText("" + rankingItem.rank);
        }
        // A new Random on each bind picks one color resource index from PlaceholderColors, so the
        // loading fill can differ between binds of the same row.
        int placeholderColor = context.getResources().getColor(PlaceholderColors.placeholderColors[new Random().nextInt(PlaceholderColors.placeholderColors.length)]);
        Glide.with(context).load(skin.thumbnail)
                .placeholder(new GalleryLoadingDrawable(context, placeholderColor))
                .into(rankingHolder.image);
        rankingHolder.titleText.setText(skin.title);
        // String.format writes a null uploader as By null.
        String byline = String.format("By %s", skin.uploader);
        rankingHolder.uploaderText.setText(byline);
        rankingHolder.scoreText.setText(skin.star);
        rankingHolder.downloadCountText.setText(skin.downloads);
        rankingHolder.commentCountText.setText(skin.comments);
        // The click handler captures this bind's skin, so rebinding a recycled row retargets it to
        // the current item.
        rankingHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                String json = gson.toJson(skin);
                CustomSkinDetailActivity.start(context, json, false);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.custom_area_item_view, parent, false);
        return new RankingHolder(itemView);
    }

    public final class RankingHolder extends RecyclerView.ViewHolder {
        private TextView rankNumText;
        private ImageView rankImage;
        private ImageView image;
        private TextView titleText;
        private TextView uploaderText;
        private TextView scoreText;
        private TextView downloadCountText;
        private TextView commentCountText;

        public RankingHolder(View view) {
            super(view);
            rankNumText = (TextView) view.findViewById(R.id.skin_rank_num);
            rankImage = (ImageView) view.findViewById(R.id.skin_rank_img);
            image = (ImageView) view.findViewById(R.id.img);
            titleText = (TextView) view.findViewById(com.facebook.R.id.title);
            uploaderText = (TextView) view.findViewById(R.id.uploader);
            scoreText = (TextView) view.findViewById(R.id.score_text);
            downloadCountText = (TextView) view.findViewById(R.id.download_count);
            commentCountText = (TextView) view.findViewById(R.id.comment_count);
        }
    }
}
