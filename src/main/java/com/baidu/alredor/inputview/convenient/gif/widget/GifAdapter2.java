/*
 * Backs the gif search list, where items mixes GifDataHelper entries with GifBean entries. A
 * GifDataHelper entry is drawn as an animated text card from the shared renderer, and a GifBean
 * entry is loaded as a preview. onCreateViewHolder builds the text card view in code and inflates
 * item_gif_view for the rest. onBindViewHolder feeds the renderer or the preview url, shows the
 * loading view on the downloadingPosition row and tags each row with its position for the click
 * handler.
 */
package com.baidu.alredor.inputview.convenient.gif.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.baidu.alredor.inputview.convenient.gif.GifBeanUtils;
import com.baidu.alredor.inputview.convenient.gif.TextGifView;
import com.baidu.simeji.inputview.convenient.gif.GifCardRenderer;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.inputview.convenient.gif.data.GifDataHelper;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results. A GifDataHelper item stands for the text GIF made from the keyword (view type
 * 0); every GifBean is a network gif (view type 1). Each row carries its position as tag.
 */
public final class GifAdapter2 extends RecyclerView.Adapter {

    /**
     * Public and mutable; code that changes it directly must notify the adapter itself, as addItem
     * does.
     */
    public List<Object> items = new ArrayList<>();

    public String sessionId;

    /**
     * Read when a holder is created, so it has to be set before the list first lays out; holders
     * made earlier keep the old listener.
     */
    public View.OnClickListener onClickListener;

    /**
     * Position whose gif is being downloaded, -1 for none; that row shows its loading view.
     */
    public int downloadingPosition = -1;

    private Context context;
    /**
     * Fixed at construction and passed with every bean to pick its preview url.
     */
    private int networkType;
    /**
     * One renderer shared by every text row.
     */
    private GifCardRenderer gifMaker;

    public GifAdapter2(Context context, int networkType, GifCardRenderer gifMaker) {
        this.context = context;
        this.networkType = networkType;
        this.gifMaker = gifMaker;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void addItem(Object item) {
        items.add(item);
        // Appends only, so the position tags already bound stay correct; adding to a list of 3
        // items notifies position 3.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a GifDataHelper, null included, gets type 1 and is cast to GifBean
        // on bind.
        return items.get(position) instanceof GifDataHelper ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            FrameLayout view = new FrameLayout(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextGifView gifView = new TextGifView(context);
            // The text row reuses the ids of item_gif_view, item_gif for the gif view and loading
            // for the progress bar, which stays hidden until a download.
            gifView.setId(R.id.item_gif);
            view.addView(gifView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ProgressBar loadingView = new ProgressBar(context);
            loadingView.setId(R.id.loading);
            loadingView.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            view.addView(loadingView, params);
            view.setOnClickListener(onClickListener);
            return new TextGifViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_gif_view, parent, false);
        view.setOnClickListener(onClickListener);
        return new GifItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With downloadingPosition set to 2 and the adapter notified, only row 2 shows its loading
        // view; -1 matches no row.
        boolean downloading = position == downloadingPosition;
        if (holder instanceof TextGifViewHolder) {
            TextGifViewHolder textHolder = (TextGifViewHolder) holder;
            textHolder.gifView.setRenderer(gifMaker);
            textHolder.setLoading(downloading);
        } else {
            GifItemViewHolder gifHolder = (GifItemViewHolder) holder;
            gifHolder.setDownloading(downloading);
            GifBean gif = (GifBean) items.get(position);
            // A null bean still gets its loading state and tag but loads no preview.
            if (gif != null) {
                gifHolder.gifImage.load(GifBeanUtils.getPreviewUrl(gif, networkType), true);
            }
        }
        // Boxed as an Integer; the click handler reads the row from this tag.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
