/*
 * Binds a ContributeItem's skin to a card. createViewHolder inflates the card and caches its image
 * and four text views. bindItem loads the skin thumbnail, writes the title, star score, download
 * count and comment count, and wires a tap that opens CustomSkinDetailActivity. The skin reaches
 * that activity as a Gson JSON string with the flag true; RankingBinder makes the same hand-off
 * with false.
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
import com.baidu.simeji.skins.content.model.ContributeItem;
import com.baidu.simeji.skins.content.itemdata.CustomDownloadItem;
import app.gallery.color.PlaceholderColors;
import app.gallery.drawable.GalleryLoadingDrawable;
import java.util.Random;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalbetia.R;

public final class ContributeBinder extends ItemBinder {

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                                    @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_contribute_page_view, parent, false);
        return new ContributeHolder(itemView);
    }

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder viewHolder,
                         @NonNull Object item) {
        ContributeHolder holder = (ContributeHolder) viewHolder;
        ContributeItem contributeItem = (ContributeItem) item;
        Context context = holder.itemView.getContext();
        CustomDownloadItem.CustomDownloadSkin skin = contributeItem.skin;
        // Picks a random color resource from PlaceholderColors for this bind; with five entries,
        // for example, nextInt(5) yields an index from 0 to 4. A new Random is drawn on every
        // bind, so the loading color can change each time a row is rebound.
        int placeholderColor = context.getResources().getColor(PlaceholderColors.placeholderColors[new Random().nextInt(PlaceholderColors.placeholderColors.length)]);
        // The thumbnail loads asynchronously while a GalleryLoadingDrawable in that color fills
        // the image.
        Glide.with(context).load(skin.thumbnail)
                .placeholder(new GalleryLoadingDrawable(context, placeholderColor))
                .into(holder.skinImage);
        holder.skinNameText.setText(skin.title);
        holder.scoreText.setText(skin.star);
        holder.downloadCountText.setText(skin.downloads);
        holder.commentCountText.setText(skin.comments);
        // The listener captures this bind's skin and context. Rebinding a recycled row replaces
        // it, so a tap always opens the item currently shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                String json = gson.toJson(skin);
                CustomSkinDetailActivity.start(context, json, true);
            }
        });
    }

    final static class ContributeHolder extends RecyclerView.ViewHolder {
        ImageView skinImage;
        TextView skinNameText;
        TextView scoreText;
        TextView downloadCountText;
        TextView commentCountText;

        public ContributeHolder(View rootView) {
            super(rootView);
            skinImage = (ImageView) rootView.findViewById(R.id.skin_img);
            skinNameText = (TextView) rootView.findViewById(R.id.skin_name);
            scoreText = (TextView) rootView.findViewById(R.id.score_text);
            downloadCountText = (TextView) rootView.findViewById(R.id.download_count);
            commentCountText = (TextView) rootView.findViewById(R.id.comment_count);
        }
    }

}
