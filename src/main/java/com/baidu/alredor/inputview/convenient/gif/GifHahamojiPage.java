/*
 * Shows a three-column grid of GIFs that merges the list held by HahamojiShareContentManager with
 * preset GIFs fetched as a JSON array from a server URL. reloadData starts the fetch on the worker
 * pool. Success and failure both end in updateGifList, which marks the page as loaded and hands
 * the merged list to the adapter. Tapping position 0 opens the companion app, or a store page when
 * it is not installed. Any other position sends that GifBean through GifPageSender, and the
 * download callbacks use the position carried in each DownloadInfo to drive the adapter's
 * selectedPosition and the cell's downloading indicator.
 */
package com.baidu.alredor.inputview.convenient.gif;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.ConvenientPage;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.alredor.inputview.convenient.gif.data.HahamojiShareContentManager;
import com.baidu.alredor.inputview.convenient.gif.widget.GifItemViewHolder;
import com.baidu.alredor.inputview.convenient.gif.widget.HahaMojiGifAdapter;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.fetch.FetchCallback;
import com.baidu.simeji.util.fetch.JsonFetchTask;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GifHahamojiPage extends ConvenientPage implements NetworkUtils.DownloadCallback, FetchCallback {

    /**
     * Created in createEmptyView and null before it; the click listener, updateGifList and the
     * download callbacks all read it.
     */
    private HahaMojiGifAdapter adapter;
    private GifPageSender gifSender;
    /**
     * Holds the beans parsed from the last non-empty server response; a new non-empty response
     * replaces the whole list.
     */
    private List<GifBean> presetGifs;

    /**
     * Set in updateGifList after the first response, success or failure; nothing in this class
     * sets it back to false.
     */
    private boolean requestFinished;

    public GifHahamojiPage(Context context, com.android.inputmethod.keyboard.Keyboard2 keyboard) {
        super(context);
        // The sender receives this page; the DownloadCallback methods below read the tapped item's
        // position back out of each DownloadInfo.
        gifSender = new GifPageSender(keyboard, this);
        presetGifs = new ArrayList<>();
    }

    @Override
    public void reloadData() {
        // The fetch runs on a worker thread; its result arrives in onSuccess(String) or
        // onFailure(String).
        JsonFetchTask jsonFetchTask = new JsonFetchTask(ServerConfig.ApiUrls.kbResUrl, this);
        WorkerThreadPool.getInstance().execute(jsonFetchTask);
        StatisticUtil.recordId(100597);
    }

    @Override
    public View createEmptyView(LayoutInflater inflater, ViewGroup container) {
        View root = View.inflate(context, R.layout.page_gif_no_load_recycle, null);
        RecyclerView listView = root.findViewById(R.id.recycler);
        // Three columns whatever the orientation, unlike the history page, which uses two in
        // portrait.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        listView.setLayoutManager(layoutManager);
        adapter = new HahaMojiGifAdapter(context, itemClickListener);
        listView.setAdapter(adapter);
        adapter.createView = listView;
        StatisticUtil.recordId(100555);
        return listView;
    }

    @Override
    public boolean hasData() {
        // Reports true once any response has been handled, even a failed or empty one, so the page
        // does not wait for data again.
        return requestFinished;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tagObject = view.getTag();
            // Cell tags hold adapter positions; a click on a view with any other tag does nothing.
            if (tagObject instanceof Integer) {
                int position = (int) tagObject;
                // Position 0 is treated as the entry to the companion app rather than as a GIF;
                // every other position is looked up as a GifBean.
                if (position == 0) {
                    StatisticUtil.recordId(100498);
                    try {
                        final boolean hahamojiInstalled = HahamojiShareContentManager.isHahamojiInstalled();
                        if (hahamojiInstalled) {
                            StatisticUtil.recordId(100500);
                            HahamojiShareContentManager.openHahamoji(App.getInstance());
                            // After the other app is opened, the input view is rebuilt.
                            InputViewSwitcher.getInstance().ime.refreshInputView();
                        } else {
                            final String referrer = "com.zalbetia.hahamoji_keyboard";
                            // The market URI carries the package id plus a referrer parameter in
                            // its query string.
                            final String bmojiUrl = "market://details?" + String.valueOf("id=com.baidujp.bmoji&referrer=" + referrer);
                            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(bmojiUrl));
                            // Pins the intent to the store app package, so only that app can
                            // handle the market URI.
                            intent.setPackage("com.android.vending");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            boolean openSuccess = false;
                            // resolveActivity avoids calling startActivity with no handler. If the
                            // store app cannot take the market URI, the same query is retried as
                            // an https URL with the package cleared, so any app that handles web
                            // links, such as a browser, can open it.
                            if (intent.resolveActivity(App.getInstance().getPackageManager()) != null) {
                                App.getInstance().startActivity(intent);//打开Google Play
                                openSuccess = true;
                            } else {
                                String bmojiGooglePlayUrl = "https://play.google.com/store/apps/details?" + String.valueOf("id=com.baidujp.bmoji&referrer=" + referrer);
                                intent.setData(Uri.parse(bmojiGooglePlayUrl));
                                intent.setPackage(null);
                                if (intent.resolveActivity(App.getInstance().getPackageManager()) != null) {
                                    App.getInstance().startActivity(intent);// 打开浏览器
                                    openSuccess = true;
                                }
                            }
                            // 100596 is recorded only when an activity was actually started;
                            // 100554 is recorded on every tap made while the app is not installed.
                            if (openSuccess) {
                                StatisticUtil.recordId(100596);
                            }
                            StatisticUtil.recordId(100554);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StatisticUtil.recordId(100497);
                    GifBean bean = adapter.getGifBean(position);
                    String fromWhere = bean.fromWhere;
                    // Server-fetched beans carry "preset" here; beans whose fromWhere is empty are
                    // sent without recording it.
                    if (!TextUtils.isEmpty(fromWhere)) {
                        StatisticUtil.recordValue(200373, fromWhere);
                    }
                    gifSender.sendBean(bean, position, true);
                }
            }
        }
    };

    @Override
    public void onSuccess(String data) {
        if (DebugLog.DEBUG) {
            DebugLog.d("GifHahamojiPage", "requestSuccess() called with: data = [" + data + "]");
        }
        try {
            // Expects a top-level array of objects with an "image" key. Non-object elements are
            // skipped, and a missing key gives optString's empty string, which is then used as the
            // tiny, medium and large URL alike.
            JSONArray dataJsonArray = new JSONArray(data);
            // An empty array leaves the previous presets untouched; a parse error does too, unless
            // it happens partway through the loop after presetGifs was cleared.
            if (dataJsonArray.length() > 0) {
                int gifCount = dataJsonArray.length();
                presetGifs.clear();
                for (int i = 0; i < gifCount; i++) {
                    JSONObject jsonObject = dataJsonArray.optJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    String path = jsonObject.optString("image");
                    GifBean bean = new GifBean();
                    bean.fromWhere = "preset";
                    bean.tinyUrl = path;
                    bean.mediumUrl = path;
                    bean.largeUrl = path;
                    presetGifs.add(bean);
                }
                StatisticUtil.recordId(100598);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when parsing threw, so the grid still shows the manager's GIFs and whatever
        // presets remain.
        updateGifList();
    }

    @Override
    public void onFailure(String error) {
        if (DebugLog.DEBUG) {
            DebugLog.d("GifHahamojiPage", "requestFail() called with: error = [" + error + "]");
        }
        // A failed fetch still marks the page loaded and shows the manager's GIFs plus any presets
        // from an earlier success.
        updateGifList();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            // Hiding the page cancels the sender's pending work.
            gifSender.cancel();
        }
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        super.onViewAttachedToWindow(view);
        // Attaching marks the page visible; detaching marks it hidden, which cancels pending
        // sends.
        setVisible(true);
        // The hint flag is stored only while the red point is showing; the new-content flag is
        // stored on every attach. The category adapter is then rebound so the tabs reflect the
        // updated flags.
        if (RedPointManager.getInstance().isRedPointVisible(App.getInstance(), "hahamoji_new_content")) {
            MainProcessPreference.putBoolean(App.getInstance(), "hahamoji_tab_hint_shown", true);
        }
        MainProcessPreference.putBoolean(App.getInstance(), "hahamoji_tab_new_shown", true);
        try {
            InputViewSwitcher.getInstance().getConvenientLayout().getConvenientCategoryAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        super.onViewDetachedFromWindow(view);
        setVisible(false);
    }

    private void updateGifList() {
        requestFinished = true;
        stateController.setState(1);
        final List<GifBean> list = new ArrayList<>();
        HahamojiShareContentManager instance = HahamojiShareContentManager.getInstance();
        // The manager's GIFs come first and presets follow: 3 manager GIFs and 5 presets give a
        // list of 8, with presets starting at index 3.
        List<GifBean> hahamojiGifList = instance.gifList;
        if (hahamojiGifList != null) {
            list.addAll(hahamojiGifList);
            // The count is recorded only when the manager's list is non-null.
            StatisticUtil.recordIntValue(200356, hahamojiGifList.size());
        }
        list.addAll(presetGifs);
        adapter.setGifs(list);
    }

    private void handleDownloadDone(NetworkUtils.DownloadInfo info) {
        Object object = NetworkUtils.DownloadInfo.getObject(info);
        if (object instanceof Integer) {
            int position = (int) object;
            // Success, failure and cancel all clear the selection and stop the cell's downloading
            // indicator.
            adapter.selectedPosition = -1;
            setItemDownloading(position, false);
        }
    }

    private void setItemDownloading(int position, boolean loading) {
        if (stateController != null) {
            View contentView = stateController.emptyView;
            // Only cells currently laid out can be found. An off-screen position yields null and
            // no holder is updated.
            if (contentView != null && contentView instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) contentView;
                View target = recyclerView.getLayoutManager()
                        .findViewByPosition(position);
                if (target != null) {
                    if (recyclerView.getChildViewHolder(target) != null) {
                        GifItemViewHolder viewHolder = (GifItemViewHolder) recyclerView.getChildViewHolder(target);
                        if (viewHolder != null) {
                            viewHolder.setDownloading(loading);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPending(NetworkUtils.DownloadInfo info) {
        Object object = NetworkUtils.DownloadInfo.getObject(info);
        if (object instanceof Integer) {
            int position = (int) object;
            // Stores the position being downloaded in the adapter and turns on that cell's
            // downloading indicator.
            adapter.selectedPosition = position;
            setItemDownloading(position, true);
        }
    }

    @Override
    public void onDownloading(NetworkUtils.DownloadInfo info, double progress) {

    }

    @Override
    public void onSuccess(NetworkUtils.DownloadInfo info) {
        handleDownloadDone(info);
    }

    @Override
    public void onFailed(NetworkUtils.DownloadInfo info) {
        handleDownloadDone(info);
    }

    @Override
    public void onCanceled(NetworkUtils.DownloadInfo info) {
        handleDownloadDone(info);
    }
}
