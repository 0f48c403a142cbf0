package com.baidu.alredor.inputview.convenient.gif.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalbetia.R;

/**
 * Holder of one gif tile: the image and the loading view shown over it while the gif is being
 * sent or downloaded. Both ids must exist in itemView.
 */
public final class GifItemViewHolder extends RecyclerView.ViewHolder {

    public GlideImageView gifImage;
    public View loadingView;

    public GifItemViewHolder(View itemView) {
        super(itemView);

        gifImage = (GlideImageView) itemView.findViewById(R.id.item_gif);
        loadingView = itemView.findViewById(R.id.loading);
    }

    public void setLoading(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * A download in progress shows the same loading view as a send.
     */
    public void setDownloading(boolean isDownloading) {
        setLoading(isDownloading);
    }
}
