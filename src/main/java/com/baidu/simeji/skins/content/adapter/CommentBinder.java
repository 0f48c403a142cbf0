/*
 * Turns one comment into a list row: createViewHolder inflates the comment layout and caches its
 * avatar, rating bar and two text views in a CommentHolder, and bindItem then fills those views
 * from a CommentItem2. The binder keeps no state of its own, and each bind rewrites all four
 * views, so a recycled row takes on the new comment completely.
 */
package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.alredor.inputview.convenient.gif.widget.GlideImageView;
import com.baidu.simeji.skins.content.model.CommentItem2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zalbetia.R;

public final class CommentBinder extends ItemBinder {

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                                    @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_comment_view, parent, false);
        return new CommentHolder(itemView);
    }

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder viewHolder,
                         @NonNull Object item) {
        CommentHolder holder = (CommentHolder) viewHolder;
        // The adapter must route only CommentItem2 data to this binder; any other type fails this
        // cast with ClassCastException.
        CommentItem2 commentItem2 = (CommentItem2) item;
        Context context = holder.itemView.getContext();
        // The avatar loads asynchronously and is cropped to a circle. Starting a new Glide load
        // into the same ImageView replaces the request left by the row's previous item.
        Glide.with(context)
                .load(commentItem2.avatar)
                .transform(new BitmapTransformation[]{new GlideImageView.CircleCropTransformation(context)})
                .into(holder.image);
        holder.author.setText(commentItem2.author);
        holder.content.setText(commentItem2.content);
        // The score goes through Float.valueOf and is unboxed, so the RatingBar shows it directly
        // as its star rating.
        float score = Float.valueOf(commentItem2.score);
        holder.scoreBar.setRating(score);
    }

    final static class CommentHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RatingBar scoreBar;
        TextView author;
        TextView content;

        public CommentHolder(View rootView) {
            super(rootView);
            image = (ImageView) rootView.findViewById(R.id.img);
            scoreBar = (RatingBar) rootView.findViewById(R.id.score_bar);
            author = (TextView) rootView.findViewById(R.id.author);
            content = (TextView) rootView.findViewById(R.id.content);
        }
    }

}
