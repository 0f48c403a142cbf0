/*
 * Shows a paged skin ranking list that loads more pages as the user scrolls to the bottom.
 * loadNextPage chains Bolts steps: in the background it reads the last default-IME switch time, on
 * the UI thread it builds the request URL and adds a loading footer, in the background it fetches
 * JSON, and on the UI thread it removes the footer, parses the response and appends at most ten
 * ranked rows. The page, totalPages and loading fields are shared between the scroll listener and
 * this chain, so only one request runs at a time. The scroll listener is attached only while the
 * activity is resumed.
 */
package com.baidu.simeji.skins;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.common.multitype.ItemList;
import com.baidu.simeji.common.multitype.MultiTypeAdapter;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.content.adapter.LoaderAdapter;
import com.baidu.simeji.skins.content.adapter.SkinRankingAdapter;
import com.baidu.simeji.skins.content.item.LoadingItem;
import com.baidu.simeji.skins.content.item.RankingItem2;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.baidu.simeji.skins.content.itemdata.SkinRankingItem;
import com.google.gson.Gson;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class SkinRankingActivity extends ProgressErrorActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MultiTypeAdapter adapter;
    /**
     * Next page to request, starting at 1 and raised by one after each successful load.
     */
    private int page = 1;
    /**
     * Set from each response; while it is 0 before the first response, the scroll listener cannot
     * start a load.
     */
    private int totalPages = 0;
    /**
     * True from the start of loadNextPage until its last step runs, so scrolling cannot start
     * overlapping requests.
     */
    private boolean loading = false;

    @Override
    public View createContentView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_skin_ranking, null);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MultiTypeAdapter();
        adapter.register(RankingItem2.class, new SkinRankingAdapter());
        adapter.register(LoadingItem.class, new LoaderAdapter());
        recyclerView.setAdapter(adapter);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page only at the bottom of the list, with no request in flight
                // and pages left; with totalPages 3 and page 4 nothing more is loaded.
                if (!ViewCompat.canScrollVertically(SkinRankingActivity.this.recyclerView, 1) && !loading && page <= totalPages) {
                    loadNextPage();
                }
            }
        };


        return root;
    }

    private RecyclerView.OnScrollListener scrollListener;

    @Override
    public void loadData() {
        super.loadData();

        // The first page is requested from here; later pages come from the scroll listener.
        loadNextPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on resume and removed on pause, so paging only happens while the
        // activity is in the foreground.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        recyclerView.removeOnScrollListener(scrollListener);
    }

    private void loadNextPage() {
        loading = true;
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_switch_to_default_ime_time", 0L);
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                long lastSwitchDefaultImeTime = (Long) task.getResult();
                // Counts as a new user within three days of the stored time: a switch two days ago
                // gives 1, one five days ago gives 0.
                boolean isNewUser = (System.currentTimeMillis() - lastSwitchDefaultImeTime < 3 * 24 * 60 * 60 * 1000);
                // A stored 0 means no switch time was recorded, which also counts as a new user.
                if (lastSwitchDefaultImeTime == 0) {
                    isNewUser = true;
                }
                String url = ServerConfig.ApiUrls.listByNewRankingUrl + "?app_version=449"
                        + "&system_version=" + Build.VERSION.SDK_INT
                        + "&newuser=" + (isNewUser ? 1 : 0)
                        + "&device=android"
                        + "&channel=" + App.getInstance().channel
                        + "&country=" + Locale.getDefault().getCountry()
                        + "&page=" + page;
                // The first page uses the base progress view, so the footer row is added only for
                // later pages.
                if (page > 1) {
                    List items = adapter.data;
                    // Adds the footer only if the last row is not already a LoadingItem, so there
                    // is never more than one.
                    if (items != null && !(items.get(items.size() - 1) instanceof LoadingItem)) {
                        items.add(new LoadingItem());
                        adapter.data = items;
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                }
                return url;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                String url = (String) task.getResult();
                ServerJsonConverter con = new ServerJsonConverter(new UrlFetcher(url));
                // Runs on a background thread; the fetched string is passed on to the next step.
                return con.fetch();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                String result = (String) task.getResult();
                List items = adapter.data;
                if (items != null) {
                    Object item = items.get(items.size() - 1);
                    // The footer is removed whether the fetch worked or failed, before the result
                    // is checked.
                    if (item instanceof LoadingItem) {
                        items.remove(item);
                        adapter.data = items;
                        adapter.notifyItemRemoved(items.size() - 1);
                    }
                }
                if (!TextUtils.isEmpty(result)) {
                    SkinRankingItem item = new Gson().fromJson(result, SkinRankingItem.class);
                    for (SkinItem skinItem : item.list) {
                        // Each skin from this list is tagged with the ranking source.
                        skinItem.source = "ranking";
                    }
                    return item;
                } else {
                    // An empty or null response faults the task, and the last step shows the
                    // network error.
                    throw new RuntimeException("request data result is empty");
                }
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // Cleared first, on success and on failure alike, so a failed page does not block
                // later scroll loads.
                loading = false;
                if (task.isFaulted()) {
                    showProgress(View.GONE);
                    showNetworkError(View.VISIBLE);
                } else {
                    SkinRankingItem result = (SkinRankingItem) task.getResult();
                    totalPages = result.totalPage;
                    showProgress(View.GONE);
                    showNetworkError(View.GONE);
                    // Advanced only on success, so after a failure the same page is requested
                    // again.
                    page = page + 1;

                    List items = adapter.data;
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    // buildItemList numbers each page from 1, so ranks are shifted by the rows
                    // already shown: with 10 rows present, the new page's ranks 1 to 10 become 11
                    // to 20.
                    int rankOffset = items.size();
                    ItemList newItems = buildItemList(result);
                    for (Object newItem : newItems) {
                        if (newItem instanceof RankingItem2) {
                            ((RankingItem2) newItem).rank += rankOffset;
                        }
                    }
                    items.addAll(newItems);
                    // No rows at all after appending is treated like a network error.
                    if (items.size() == 0) {
                        showProgress(View.GONE);
                        showNetworkError(View.VISIBLE);
                    } else {
                        adapter.data = items;
                        adapter.notifyDataSetChanged();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Builds the rows for one page with 1-based ranks and placeholder colors.
     */
    private static ItemList buildItemList(SkinRankingItem skinList) {
        // The starting color comes from the current time, so the palette cycles from a varying
        // point: with 4 colors and a start of 3, rows get colors 3, 0, 1, 2, 3 and so on.
        int color_pos = (int) (System.currentTimeMillis() % GalleryListFragment.placeholderColors.length);
        int color_len = GalleryListFragment.placeholderColors.length;

        ItemList list = new ItemList();
        // At most 10 rows per page are shown, even if the response holds more skins.
        int nums = skinList.list.size() > 10 ? 10 : skinList.list.size();
        for (int i = 0; i < nums; i++) {
            int pos = (i + color_pos) % color_len;
            RankingItem2 item = new RankingItem2();
            item.colorRes = GalleryListFragment.placeholderColors[pos];
            item.skinItem = skinList.list.get(i);
            item.rank = i + 1;
            list.add(item);
        }
        return list;
    }

    @Override
    protected boolean shouldShowProgress() {
        return true;
    }

    @Override
    protected boolean shouldShowNetworkError() {
        return true;
    }


}
