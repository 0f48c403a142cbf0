/*
 * Shows a four-column grid of animated emoji images loaded from URL strings. Code in the same
 * package fills urls and clickListener. Each cell is tagged with its URL so the click listener can
 * read which one was tapped. Binding also sets per-row margins so the first and last rows get
 * outer spacing.
 */
package com.baidu.alredor.inputview.convenient.spoof;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.FrescoImageUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

import java.util.List;

public final class DynamicEmojiAdapter extends RecyclerView.Adapter {
    /**
     * Set directly by code in this package; a null list shows nothing.
     */
    List<String> urls;
    View.OnClickListener clickListener;
    private Context context;

    public DynamicEmojiAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_emoji_view, parent, false);
        // Read here at creation time, so a listener set later reaches only views created
        // afterwards.
        view.setOnClickListener(clickListener);
        return new GifViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GifViewHolder viewHolder = (GifViewHolder) holder;
        String url = urls.get(position);
        // An empty or null URL leaves the image unloaded, but it still becomes the tag.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            FrescoImageUtils.loadImage(viewHolder.image, uri, true);
        }
        viewHolder.itemView.setTag(url);
        int orientation = App.getInstance().getResources().getConfiguration().orientation;

        final int ms18 = DisplayUtils.dipToPx(context, 18);
        final int ms0 = DisplayUtils.dipToPx(context, 0);
        final int ms28 = DisplayUtils.dipToPx(context, 28);
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
        params.topMargin = 0;
        params.bottomMargin = 0;
        // Positions 0 to 3 form the first row of the four-column grid and get 18dp above; every
        // later row gets 28dp.
        if(position < 4) {
            params.topMargin = ms18;
        }else {
            params.topMargin = ms28;
        }

        int colCount = 4;
        // Size of the last row: e.g. 10 URLs gives 2, so positions 8 and 9 get the bottom margin;
        // 8 URLs gives 0, which becomes 4, so positions 4 to 7 get it.
        int lastRowCount = urls.size() % colCount;
        if(lastRowCount == 0) {
            lastRowCount = colCount;
        }
        if(position >= urls.size() - lastRowCount) {
            params.bottomMargin = ms18;
        }else {
            params.bottomMargin = 0;
        }
        params.height = DisplayUtils.dipToPxScaled(context, 64);
        params.leftMargin = ms0;
        params.rightMargin = ms0;
    }

    @Override
    public int getItemCount() {
        return urls != null ? urls.size() : 0;
    }

    public final class GifViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;

        public GifViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.item_gif);
        }
    }

}
