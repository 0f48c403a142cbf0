/*
 * Binds a JSON array of category objects to list items. Each item shows its "keyword" value
 * prefixed with "#" and a preview image loaded from its "gif" URL through GlideImageView. setData
 * replaces the array and refreshes the whole list, and until it is called the list is empty. Each
 * bind resets the tracker tag, tracks the URL and forwards the image view's load callbacks to the
 * tracker. It then stores the JSON object as the item view's tag, where the click listener can
 * read it from the clicked view.
 */
package com.baidu.alredor.inputview.convenient.gif.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.inputview.convenient.gif.data.GifDataManager;
import com.zalbetia.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Must be assigned before the list creates its item views, because onCreateViewHolder attaches
     * whatever value it holds at that moment and later changes do not reach views already created.
     */
    public View.OnClickListener itemClickListener;

    private GifDataManager repository;
    private JSONArray categories;

    private Context context;

    private GifLoadTracker helper = new GifLoadTracker();

    public CategoryAdapter(Context context, GifDataManager repository) {
        this.context = context;
        this.repository = repository;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gif_category_view, parent, false);
        view.setOnClickListener(itemClickListener);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CategoryViewHolder) {
            final CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            // optJSONObject returns null when the entry is missing or not an object, and that item
            // is then left unbound.
            final JSONObject object = categories.optJSONObject(position);
            if (object != null) {
                // keyword
                String keyword = object.optString("keyword");
                viewHolder.categoryText.setText("#" + keyword);
                // gif
                final String gifUrl = object.optString("gif");
                GifLoadTracker.reset(); // reset tag
                helper.track(gifUrl);
                // The listener is set before load because load copies it into the request's target
                // at call time, so a listener set afterwards would not hear about this request.
                viewHolder.gifImage.setListener(new GlideImageView.ImageLoadListener() {
                    @Override
                    public void onLoadStart() {
                        GifLoadTracker.reportStart(gifUrl);
                    }

                    @Override
                    public void onLoadError() {
                        GifLoadTracker.reportError();
                    }

                    @Override
                    public void onLoadSuccess() {
                        helper.reportSuccess(gifUrl);
                    }

                    @Override
                    public void onGiveUp() {
                        GifLoadTracker.reportGiveUp();
                    }

                });
                viewHolder.gifImage.load(gifUrl, false);
                // The whole JSON object, not the position, is the tag, so a click handler gets the
                // category data directly.
                viewHolder.itemView.setTag(object);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Zero until setData supplies an array, so an empty list is shown before data arrives.
        return categories == null ? 0 : categories.length();
    }

    public void setData(JSONArray data) {
        categories = data;
        notifyDataSetChanged();
    }

}
