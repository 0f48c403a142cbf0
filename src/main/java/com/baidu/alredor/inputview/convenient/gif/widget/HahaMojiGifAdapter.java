/*
 * Shows a grid whose first position is a create tile and whose other positions are GifBean
 * previews, so adapter position p maps to gifs[p - 1]. The tile's background and the visibility of
 * its text depend on HahamojiShareContentManager.isHahamojiInstalled(), which is checked when the
 * tile view is created. Previews load through GlideImageView using a URL picked by the current
 * network type. The item at selectedPosition shows its loading state. Every item, the tile
 * included, carries its adapter position as the view tag and uses the click listener given to the
 * constructor.
 */
package com.baidu.alredor.inputview.convenient.gif.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.inputview.convenient.gif.GifBeanUtils;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.alredor.inputview.convenient.gif.data.HahamojiShareContentManager;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public final class HahaMojiGifAdapter extends RecyclerView.Adapter {

    private List<GifBean> gifs;
    public int selectedPosition;
    /**
     * Always 0 here; getGifBean's offset of one relies on the create tile being at position 0.
     */
    private int createPosition;

    private Context context;

    private View.OnClickListener clickListener;

    public View createView;

    public HahaMojiGifAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        gifs = new ArrayList<>();
        selectedPosition = -1;
        createPosition = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for the create position, and any other type gets a GIF
        // preview item.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_hahamoji_create_gif, parent, false);
            view.setOnClickListener(clickListener);
            TextView textView = (TextView) view.findViewById(R.id.text);
            RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
            // Checked only when the tile's view is created, so a change in install state appears
            // only after that view is created again.
            if (HahamojiShareContentManager.isHahamojiInstalled()) {
                container.setBackgroundResource(R.drawable.icon_camera);
                textView.setVisibility(View.VISIBLE);
            } else {
                container.setBackgroundResource(R.drawable.icon_gp);
                textView.setVisibility(View.GONE);
            }
            return new CreateViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_hahamoji_gif, parent, false);
            view.setOnClickListener(clickListener);

            return new GifItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GifItemViewHolder) {
            final GifItemViewHolder viewHolder = (GifItemViewHolder) holder;
            if (position == selectedPosition) {
                viewHolder.setLoading(true);
                viewHolder.itemView.setClickable(false);
            } else {
                viewHolder.setLoading(false);
                viewHolder.itemView.setClickable(false);
            }

            // getGifBean shifts by one for the create tile and returns null outside the list, so
            // such positions load no image.
            GifBean gif = getGifBean(position);
            if (gif != null) {
                // The preview URL is chosen from the device's current network type at bind time.
                String gifUrl = GifBeanUtils.getPreviewUrl(gif, NetworkUtils.getNetworkType(App.getInstance()));
                viewHolder.gifImage.load(gifUrl, true);
                viewHolder.gifImage.setListener(new GlideImageView.ImageLoadListenerAdapter() {
                    @Override
                    public void onLoadSuccess() {
                        // Items are made unclickable above and become clickable only once their
                        // preview loads.
                        viewHolder.itemView.setClickable(true);
                        StatisticUtil.recordIntValue(200317, NetworkUtils.getNetworkType(context));
                    }

                    @Override
                    public void onLoadError() {
                        // Failures are only recorded as a statistic here, because onLoadStart and
                        // onGiveUp are fixed no-ops in the adapter base class.
                        StatisticUtil.recordIntValue(200318, NetworkUtils.getNetworkType(context));
                    }
                });
            }
        }
        if (holder != null) {
            // The create tile gets a tag too, so the click listener receives 0 when the tile is
            // tapped.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the GIF count for the create tile, so an empty list still shows the tile.
        return gifs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == createPosition) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * For example, position 1 gives gifs[0], while position 0 or any position past gifs.size()
     * gives null.
     */
    public GifBean getGifBean(int position) {
        int idx = position - 1;
        if ((idx >= 0) && (idx < gifs.size())) {
            return gifs.get(idx);
        } else {
            return null;
        }
    }

    /**
     * Copies into the adapter's own list, so later changes to newGifs do not affect it, and a null
     * argument throws from addAll.
     */
    public void setGifs(List<GifBean> newGifs) {
        gifs.clear();
        gifs.addAll(newGifs);
        notifyDataSetChanged();
    }

    static final class CreateViewHolder extends RecyclerView.ViewHolder {

        public CreateViewHolder(View itemView) {
            super(itemView);
        }
    }

}
