/*
 * Holds the image and text views of one category item, looked up once when the holder is created,
 * and rounds the image corners by 2 dp converted to pixels for the current display.
 */
package com.baidu.alredor.inputview.convenient.gif.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.DisplayUtils;
import com.zalbetia.R;

public final class CategoryViewHolder extends RecyclerView.ViewHolder {

    public GlideImageView gifImage;
    public TextView categoryText;

    public CategoryViewHolder(View itemView) {
        super(itemView);

        gifImage = (GlideImageView) itemView.findViewById(R.id.item_gif);
        gifImage.setRound(DisplayUtils.dipToPx(App.getInstance(), 2.0f));
        categoryText = (TextView) itemView.findViewById(R.id.item_gif_category);

    }

}
