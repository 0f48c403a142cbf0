/*
 * Shows a list of GifBean previews, each loaded through GlideImageView from a preview URL chosen
 * by the source given at construction. The item at selectedPosition is shown in its loading state.
 * Callers fill the public gifs list and set selectedPosition and keyword directly, and this class
 * calls no notify method when they change. Load callbacks feed the load tracker and record the
 * network type as a statistic on success and on error. The item's adapter position is stored as
 * the view tag for the shared click listener.
 */
package com.baidu.alredor.inputview.convenient.gif.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.inputview.convenient.gif.GifBeanUtils;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public final class GifAdapter extends RecyclerView.Adapter {

    public List<GifBean> gifs = new ArrayList<>();

    /**
     * -1 means no item is selected, since no adapter position equals it.
     */
    public int selectedPosition;

    public String keyword;

    public View.OnClickListener clickListener;

    private int source = -1;
    private Context context;

    private GifLoadTracker loadTracker = new GifLoadTracker();

    public GifAdapter(Context context, int source) {
        selectedPosition = -1;
        this.context = context;
        this.source = source;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gif_view, parent, false);
        view.setOnClickListener(clickListener);

        return new GifItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast is unchecked because every holder comes from onCreateViewHolder, which only
        // creates GifItemViewHolder.
        final GifItemViewHolder viewHolder = (GifItemViewHolder) holder;
        if (position == selectedPosition) {
            viewHolder.setLoading(true);
            viewHolder.itemView.setClickable(false);
        } else {
            viewHolder.setLoading(false);
            viewHolder.itemView.setClickable(false);
        }
        GifBean gif = gifs.get(position);
        if (gif != null) {
            // The preview URL depends on the source passed to the constructor, so adapters built
            // with different sources may load different URLs for the same GifBean.
            final String gifUrl = GifBeanUtils.getPreviewUrl(gif, source);
            // track
            GifLoadTracker.reset(); // reset tag
            loadTracker.track(gifUrl);
            // Set before load, since load copies the current listener into its new target and
            // ignores later changes.
            viewHolder.gifImage.setListener(new GlideImageView.ImageLoadListener() {
                @Override
                public void onLoadStart() {
                    GifLoadTracker.reportStart(gifUrl);
                }

                @Override
                public void onLoadError() {
                    GifLoadTracker.reportError();
                    StatisticUtil.recordIntValue(200318, NetworkUtils.getNetworkType(context));
                }

                @Override
                public void onLoadSuccess() {
                    // Items are made unclickable above and become clickable only here, so a
                    // preview cannot be tapped before its image has loaded.
                    viewHolder.itemView.setClickable(true);
                    StatisticUtil.recordIntValue(200317, NetworkUtils.getNetworkType(context));
                    loadTracker.reportSuccess(gifUrl);
                }

                @Override
                public void onGiveUp() {
                    GifLoadTracker.reportGiveUp();
                }
            });
            viewHolder.gifImage.load(gifUrl, true);
        }

        // The position is set as the tag even when the bean is null, so a click still reports
        // which slot was tapped.
        viewHolder.itemView.setTag(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

}
