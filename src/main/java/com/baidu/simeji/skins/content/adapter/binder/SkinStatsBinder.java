/*
 * Gives each item a full-width TextView and writes a single line into it. The line starts with the
 * uploader, followed by the download, star and comment counts. Each count comes after its own
 * symbol, and the parts are two spaces apart.
 */
package com.baidu.simeji.skins.content.adapter.binder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.simeji.skins.content.model.SkinStatsItem;

/**
 * One line under a custom skin: its uploader, downloads, stars and comments.
 */
public final class SkinStatsBinder extends ItemBinder {

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new StatsHolder(textView);
    }

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The binder is meant only for SkinStatsItem data; any other item type throws a
        // ClassCastException here.
        SkinStatsItem stats = (SkinStatsItem) item;
        ((StatsHolder) holder).text.setText(stats.uploader + "  \u2193" + stats.downloads
                + "  \u2605" + stats.star + "  \u270E" + stats.comments);
    }

    static final class StatsHolder extends RecyclerView.ViewHolder {
        final TextView text;

        /**
         * The holder's text view is the item view itself, so no lookup is needed.
         */
        StatsHolder(TextView view) {
            super(view);
            text = view;
        }
    }
}
