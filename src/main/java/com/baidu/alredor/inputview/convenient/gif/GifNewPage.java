/*
 * Shows a paged grid of new GIFs in the keyboard and sends a tapped GIF through a GifPageSender.
 * reloadData and onLoad fetch pages through GifRequester. onSuccess appends each page's gifs to
 * the shared adapter list and keeps the next-page URL. Taps read the tile position from the view
 * tag and hand the bean to the sender, which reports download events back to this page as its
 * DownloadCallback so the matching tile toggles its downloading state. Detaching clears the list
 * and cursor and cancels any send in flight.
 */
package com.baidu.alredor.inputview.convenient.gif;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.inputview.convenient.ConvenientPage;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.inputview.convenient.gif.data.GifRequester;
import com.baidu.alredor.inputview.convenient.gif.widget.GifAdapter;
import com.baidu.alredor.inputview.convenient.gif.widget.GifItemViewHolder;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.baidu.simeji.util.fetch.FetchCallback;
import com.baidu.simeji.widget.AutoRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalbetia.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GifNewPage extends ConvenientPage implements NetworkUtils.DownloadCallback, FetchCallback, AutoRecyclerView.OnLoadListener {
    /**
     * Created once in the constructor with this page as its DownloadCallback, so its download
     * events come back to onPending and the result methods below.
     */
    private GifPageSender sender;
    private GifAdapter adapter;
    /**
     * URL of the next results page from the last response; null means there is no further page, so
     * onLoad does nothing. Reset on detach.
     */
    private String nextPageUrl;
    /**
     * Passed to the sender as its extra listener, which calls it after its own share handling, so
     * a failed share here only adds a statistic and a toast on top of the sender's fallback.
     */
    private ShareListener statisticListener = new ShareListener() {
        @Override
        public final void onShared() {
            StatisticUtil.recordId(100071);
        }

        @Override
        public final void onShareFailed(String reason) {
            StatisticUtil.recordValue(200417, reason);
            ToastManager.getInstance().showToast(R.string.gif_no_support, Toast.LENGTH_SHORT);
        }
    };
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            StatisticUtil.recordValue(200418, "new");
            StatisticUtil.recordValue(200408, "gifnew");
            // Each tile's tag must hold its adapter position as an Integer; that position indexes
            // adapter.gifs and becomes the tag of any download the sender starts.
            int position = (int) view.getTag();
            GifBean bean = GifNewPage.this.adapter.gifs.get(position);
            // false builds the entry without the mp4 type 2 that useMp4 would set.
            GifNewPage.this.sender.sendBean(bean, position, false);
        }
    };
    public GifNewPage(Context context, Keyboard2 keyboard) {
        super(context);
        // The network type is passed to the adapter once, at construction.
        adapter = new GifAdapter(this.context, NetworkUtils.getNetworkType(context));
        adapter.keyword = "New";
        adapter.notifyDataSetChanged();
        adapter.clickListener = clickListener;
        sender = new GifPageSender(keyboard, this, statisticListener);
    }

    @Override
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            // Stops the sender's download and its pending fallback send, so a hidden page does not
            // insert a GIF.
            this.sender.cancel();
        }
    }

    @Override
    public final boolean hasData() {
        return adapter.getItemCount() > 0;
    }

    @Override
    public final void reloadData() {
        // An empty URL asks GifRequester for the first page; the result comes back to
        // onSuccess(String) or onFailure, since this page is the FetchCallback.
        GifRequester.fetchGifs("", this);
    }

    @Override
    public final void onSuccess(String response) {
        JSONArray addedArray = null;
        try {
            JSONObject root = new JSONObject(response);
            addedArray = root.optJSONArray("gifs");
            JSONObject paginationObject = root.optJSONObject("pagination");
            if (paginationObject != null) {
                // A JSON null "next" clears the cursor so paging stops; a missing pagination
                // object leaves the previous cursor in place.
                this.nextPageUrl = paginationObject.isNull("next") ? null : paginationObject.optString("next");
            }
        } catch (JSONException e) {
            // Parse errors are only logged; addedArray stays null and the check below turns this
            // into a failure.
            DebugLog.e("GifNewPage", e.toString());
        }
        // A missing or unparsable gifs array goes through onFailure, which switches to the
        // error state only while the list is still empty.
        if (addedArray == null) {
            onFailure("addedArray parse error");
            return;
        }
        // Any parsed page, even an empty one, moves the controller out of the error state into
        // state 1.
        stateController.setState(1);
        ((AutoRecyclerView) this.stateController.emptyView).setLoadStatus(0);
        if (addedArray != null) {
            List<GifBean> addedList = new Gson().fromJson(addedArray.toString(), new TypeToken<List<GifBean>>() {
            }.getType());
            if (addedList != null) {
                // Pages are appended, not replaced: a second page of 20 after a first of 20 gives
                // 40 items; only detaching clears the list.
                adapter.gifs.addAll(addedList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onFailure(String error) {
        // With items already shown, a failed next-page fetch only sets load status 1 on the list
        // and keeps the items.
        if (!hasData()) {
            stateController.setState(2);
            return;
        }
        ((AutoRecyclerView) stateController.emptyView).setLoadStatus(1);
    }

    @Override
    public final View createEmptyView(LayoutInflater inflater, ViewGroup container) {
        View emptyView = View.inflate(context, R.layout.layout_autorecycle, null);
        AutoRecyclerView autoRecyclerView = (AutoRecyclerView) emptyView.findViewById(R.id.recycler);
        // Two columns in portrait, three in any other orientation.
        int columnCount = 2;
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 3;
        }
        autoRecyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        autoRecyclerView.setAdapter(adapter);
        // Reaching the end of the list calls onLoad, which fetches nextPageUrl.
        autoRecyclerView.setOnLoadListener(this);
        return emptyView;
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        super.onViewDetachedFromWindow(view);
        // Clearing both list and cursor means a later reloadData starts over from an empty list
        // and the first page.
        nextPageUrl = null;
        adapter.gifs.clear();
        adapter.notifyDataSetChanged();
        // Also cancels the sender through setVisible(false).
        setVisible(false);
    }
	
    @Override
    public final void onLoad() {
        // No request while the cursor is null, so the end of the feed or a detached page stops
        // paging.
        if (nextPageUrl != null) {
            GifRequester.fetchGifs(nextPageUrl, this);
        }
    }

    /**
     * Success, failure and cancel all clear downloadingPosition (-1 means no tile) and turn the tile's
     * downloading state off.
     */
    private void handleDownloadResult(NetworkUtils.DownloadInfo downloadInfo) {
        Object positionTag = NetworkUtils.DownloadInfo.getObject(downloadInfo);
        if (positionTag instanceof Integer) {
            int position = (int) positionTag;
            adapter.selectedPosition = -1;
            refreshItem(position, false);
        }
    }

    private void refreshItem(int position, boolean isDownloading) {
        if (!(this.stateController == null ||
            this.stateController.emptyView == null ||
            !(this.stateController.emptyView instanceof RecyclerView))) {
            RecyclerView emptyView = (RecyclerView) this.stateController.emptyView;
            // findViewByPosition returns null for a tile scrolled off screen, and then nothing is
            // changed.
            View view = emptyView.getLayoutManager().findViewByPosition(position);
            if (!(view == null || emptyView.getChildViewHolder(view) == null)) {
                GifItemViewHolder holder = (GifItemViewHolder) emptyView.getChildViewHolder(view);
                if (holder != null) {
                    holder.setDownloading(isDownloading);
                }
            }
        }
    }

    @Override
    public final void onPending(NetworkUtils.DownloadInfo downloadInfo) {
        // The tag is the position Integer that GifPageSender.sendNetworkImage stores in each
        // DownloadInfo; any other tag is ignored.
        Object positionTag = NetworkUtils.DownloadInfo.getObject(downloadInfo);
        if (positionTag instanceof Integer) {
            int position = (int) positionTag;
            // Remembers which tile is downloading and marks that tile as downloading.
            adapter.selectedPosition = position;
            refreshItem(position, true);
        }
    }

    /**
     * Progress is not shown per tile; only the start and end of a download change the tile.
     */
    @Override
    public final void onDownloading(NetworkUtils.DownloadInfo downloadInfo, double d) {
    }

    @Override
    public final void onSuccess(NetworkUtils.DownloadInfo downloadInfo) {
        handleDownloadResult(downloadInfo);
    }

    @Override
    public final void onFailed(NetworkUtils.DownloadInfo downloadInfo) {
        handleDownloadResult(downloadInfo);
    }

    @Override
    public final void onCanceled(NetworkUtils.DownloadInfo downloadInfo) {
        handleDownloadResult(downloadInfo);
    }
}
