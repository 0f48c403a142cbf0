/*
 * Shows one paged ranking list of emoji entries that it fetches from a given URL. Building the
 * view also sets up the list and its adapter, then calls loadData(). loadData() shows any cached
 * list from the shared EmojiRankingModel and asks PageLoader for the current page, with this
 * fragment as the FetchCallback. onSuccess() parses the JSON reply into DicRankingData items,
 * applies the model's marked state and either replaces or appends the adapter data. onLoad() moves
 * to the next page, and onFailure() either rolls that page back or shows the network error. The
 * flags dataLoaded, cacheCleared and resultLoaded decide whether the cache is shown and whether a
 * request is sent again.
 */
package com.baidu.simeji.ranking.view.container;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.ranking.model.DicRankingData;
import com.baidu.simeji.ranking.model.EmojiRankingModel;
import com.baidu.simeji.ranking.model.api.PageLoader;
import com.baidu.simeji.ranking.model.api.RankingUrls;
import com.baidu.simeji.ranking.view.dialog.RankingMenuDialog;
import com.baidu.simeji.ranking.widget.RankingAdapter;
import com.baidu.simeji.ranking.widget.RankingListView;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.alredor.util.ClickThrottle;
import com.android.inputmethod.latin.SoundManager;
import com.baidu.simeji.util.fetch.FetchCallback;
import com.baidu.simeji.widget.AutoListView;
import com.facebook.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the fetch callback for page requests and the load listener of its own list, so
 * requests and replies all flow through this one instance.
 */
public class RankingListFragment2 extends LoadingErrorFragment implements FetchCallback, AutoListView.OnLoadListener {
    public static final String TAG = "com.baidu.simeji.ranking.view.container.k";

    public RankingListView listView;
    public ImageView addView;
    public int rankType;

    /**
     * Page numbers start at 1. onLoad() increments page before each request, and onFailure()
     * decrements it again for any page after the first.
     */
    private int page = 1;
    /**
     * Holds the highest page number requested so far and is written only in onLoad().
     */
    private int maxPage = 1;

    public RankingAdapter adapter;

    /**
     * Set by applyCachedData(), so the cached list is applied at most once per fragment.
     */
    private boolean dataLoaded = false;
    /**
     * Set when the model reports a version change in onSuccess(), after which applyCachedData()
     * empties the cache instead of showing it.
     */
    private boolean cacheCleared = false;
    /**
     * Becomes true after the first reply that yields at least one item, and from then on
     * loadData() sends no new request.
     */
    private boolean resultLoaded = false;

    public String url = RankingUrls.RISE_RANK_URL;
    public String tag = "";
    /**
     * Stays at this default only when the fragment is not built through newInstance().
     */
    public String statKey = "All-Hot";

    /**
     * Holds the model's cached list, and only when the model returned a LinkedList.
     */
    private LinkedList<DicRankingData> cachedData;

    /**
     * The stats key joins the tag and the kind, so tag "Love" with type 1 gives "Love-Hot" and any
     * other type gives "Love-New".
     */
    public static final RankingListFragment2 newInstance(String url, String tag, int type) {
        RankingListFragment2 instance = new RankingListFragment2();
        instance.url = url;
        instance.tag = tag;
        instance.statKey = tag + "-" + (type == 1 ? "Hot" : "New");
        instance.rankType = type;
        return instance;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.zalbetia.R.layout.fragment_tag_ranking_new, null);

        addView = (ImageView) view.findViewById(R.id.add);
        // The add button stays hidden until a reply has been received in onSuccess().
        addView.setVisibility(View.INVISIBLE);
        addView.setOnClickListener(itemClickListener);
        listView = (RankingListView) view.findViewById(com.zalbetia.R.id.ranking_list);
        listView.setAddView(addView);

        adapter = new RankingAdapter(getContext(), rankType);
        // The same listener handles both the add button and every list row, and the switch in
        // onClick() tells them apart by view id.
        adapter.itemClickListener = itemClickListener;

        // The footer exists from the start but stays hidden until onSuccess() makes it visible.
        listView.addFooter();
        listView.setFooterVisible(View.GONE);

        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);

        // Runs every time the content view is built, but resultLoaded stops a second request once
        // a page has loaded.
        loadData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the model's marked state on each resume so the rows match the model's current
        // marks.
        saveCache();
    }

    /**
     * Nothing is written out here: the model's marked state is copied onto the adapter's current
     * items, which are then redrawn. RankingTagPagerFragment also calls this when its page is
     * selected.
     */
    public void saveCache() {
        if (adapter != null) {
            ArrayList<Object> list = adapter.items;
            if (list != null) {
                EmojiRankingModel.getInstance().applyMarkedState(list);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        applyCacheAndRequest();
    }

    private void applyCacheAndRequest() {
        // When the model returns anything other than a LinkedList, cachedData keeps its previous
        // value, which is null on the first call.
        Object data = EmojiRankingModel.getInstance().loadData();
        if (data instanceof LinkedList) {
            cachedData = (LinkedList<DicRankingData>) data;
        }

        // An empty cache is skipped, and dataLoaded limits this step to the first call.
        if (!dataLoaded && cachedData != null && cachedData.size() > 0) {
            applyCachedData();
        }

        if (!resultLoaded) {
            PageLoader.loadPage(page, url, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fast repeated taps are dropped before any stats are recorded or any screen is
            // opened.
            if (ClickThrottle.isThrottled()) {
                return;
            }
            switch (v.getId()) {
                case R.id.add:
                    StatisticUtil.recordValue(200207, statKey);
                    SoundManager.getInstance().playKeyFeedback(v);
                    SelfActivity.start(false);
                    break;
                case com.zalbetia.R.id.item_container:
                    // Rows carry their RankingAdapter.ItemHolder as the view tag, and its data is
                    // handed to the menu dialog.
                    Object object = v.getTag();
                    StatisticUtil.recordValue(200203, statKey);

                    if (object instanceof RankingAdapter.ItemHolder) {
                        RankingMenuDialog.show(getFragmentManager(), ((RankingAdapter.ItemHolder) object).data, statKey);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSuccess(String data) {
        // An empty reply or a detached fragment returns without touching the list or any flags.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        // A version change empties the adapter and sets cacheCleared, so a later applyCachedData()
        // clears the cached list rather than showing it.
        if (EmojiRankingModel.getInstance().resetOnVersionChange()) {
            cacheCleared = true;
            if (adapter != null) {
                adapter.setData((LinkedList<DicRankingData>) null);
            }
        }

        addView.setVisibility(View.VISIBLE);
        listView.addFooter();
        setProgressVisibility(View.GONE);

        if (listView == null) {
            return;
        }

        ArrayList<Object> list = new ArrayList<>();
        try {
            JSONArray array;
            // Replies from the rise-rank URL are an object whose "md5" is stored in a
            // multi-process preference and whose "list" holds the entries, while other URLs reply
            // with a bare array.
            if (!TextUtils.isEmpty(url) && url.startsWith(RankingUrls.RISE_RANK_URL)) {
                JSONObject jObject = new JSONObject(data);
                String md5 = jObject.optString("md5");
                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_cache_emoji_ranking_md5", md5);
                array = jObject.optJSONArray("list");
            } else {
                array = new JSONArray(data);
            }
            if (array != null) {
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    // id, title, emoji and vote are required, and a missing one throws
                    // JSONException, which ends the loop and keeps only the entries parsed before
                    // it. guid is optional and may be empty.
                    JSONObject jsonObj = array.getJSONObject(i);

                    DicRankingData model = new DicRankingData();
                    model.mId = jsonObj.getString("id");
                    model.mGuid = jsonObj.optString("guid");
                    model.mStroke = jsonObj.getString("title");
                    model.mCandidate = jsonObj.getString("emoji");
                    model.mMarkNum = jsonObj.getInt("vote");

                    list.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listView.setFooterVisible(View.VISIBLE);
        // An empty result leaves resultLoaded false, so the next loadData() requests again.
        if (list.size() == 0) {
            listView.setResultSize(0);
        } else {
            resultLoaded = true;
            shouldReload = false;
            EmojiRankingModel.getInstance().applyMarkedState(list);
            // Later pages are appended to a copy of the current items. For example, 20 shown items
            // plus a second page of 20 become 40, while page 1 replaces the data.
            if (page > 1 && adapter.items != null) {
                ArrayList<Object> all = new ArrayList<>(adapter.items);
                all.addAll(list);
                adapter.setData(all);
            } else {
                adapter.setData(list);
            }
            listView.setResultSize(list.size());
        }
        listView.addFooter();
        listView.setResultSize(list.size());
    }

    @Override
    public void onFailure(String msg) {
        // Only a failure on the first page shows the error state, and failures on later pages are
        // left for the list to handle.
        if (page == 1) {
            if (getView() == null) {
                // With no view yet, the reload is left to the inherited scheduling and the add
                // button is hidden.
                scheduleReload();
                addView.setVisibility(View.GONE);
            } else {
                // When a retry was made less than 1500 ms ago, the error is delayed so it appears
                // 1500 ms after that retry. For example, a failure 400 ms after the retry shows it
                // 1100 ms later. The check d >= 0 ignores a clock that has moved backwards.
                long d = System.currentTimeMillis() - lastRetryTime;
                if (lastRetryTime != 0 && d >= 0 && d < 1500 && handler != null) {
                    // Resetting lastRetryTime means only the first failure after a retry is
                    // delayed.
                    lastRetryTime = 0;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setNetworkErrorVisibility(View.VISIBLE);
                            shouldReload = true;
                        }
                    }, 1500 - d);
                } else {
                    setNetworkErrorVisibility(View.VISIBLE);
                    shouldReload = true;
                }
            }
        } else {
            // Stepping the page back makes the next onLoad() request the same page again, and -1
            // tells the list that loading failed.
            --page;
            listView.setResultSize(-1);
        }
    }

    private void applyCachedData() {
        // dataLoaded is set before the cacheCleared check, so even a discarded cache counts as
        // applied.
        dataLoaded = true;
        if (cacheCleared) {
            if (cachedData != null) {
                cachedData.clear();
            }
            return;
        }
        if (adapter != null && cachedData != null) {
            // The cached list is handed back to the model before the adapter shows it.
            EmojiRankingModel.getInstance().persistList(cachedData);
            adapter.setData(cachedData);
        }
    }

    @Override
    public void onLoad() {
        // Incrementing first means the request is for the next page, and onFailure() undoes this
        // if that request fails.
        ++page;
        if (maxPage < page) {
            maxPage = page;
        }
        PageLoader.loadPage(page, url, this);

        if (page > 1) {
            StatisticUtil.recordValue(200208, statKey);
        }
    }
}
