/*
 * The base holder for emoji grid cells. It attaches the page's click listener to the whole item
 * view and exposes the optional corner badge image. Subclasses show the emoji in bind() and must
 * call through, because the emoji is stored as the view tag.
 */
package com.baidu.simeji.inputview.convenient.emoji.adapter;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zalbetia.R;

public abstract class PageViewHolder extends RecyclerView.ViewHolder {

    public final ImageView corner;

    public PageViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        // The same listener instance serves every cell. It tells cells apart by the tag that
        // bind() sets.
        itemView.setOnClickListener(clickListener);
        corner = (ImageView) itemView.findViewById(R.id.corner);
    }

    @CallSuper
    public void bind(String emoji) {
        // Subclasses overriding bind must call this. Without it, the tag would still hold a
        // previously bound emoji after the view is recycled.
        this.itemView.setTag(emoji);
    }

    public final void setItemAlpha(float alpha) {
        itemView.setAlpha(alpha);
    }
}
