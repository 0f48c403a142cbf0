/*
 * Holds a TextGifView and a loading indicator for one item, both found by id once at creation;
 * setLoading shows the indicator or removes it from layout with GONE.
 */
package com.baidu.alredor.inputview.convenient.gif.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.alredor.inputview.convenient.gif.TextGifView;
import com.zalbetia.R;

public final class TextGifViewHolder extends RecyclerView.ViewHolder {

    public TextGifView gifView;
    public View loadingView;

    public TextGifViewHolder(View itemView) {
        super(itemView);

        gifView = (TextGifView) itemView.findViewById(R.id.item_gif);
        loadingView = itemView.findViewById(R.id.loading);
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }
}
