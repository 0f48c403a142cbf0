/*
 * Shows a two-column grid of skins for the category named in the launching intent and loads
 * further pages from a server as the user scrolls to the bottom. loadData requests the first page,
 * and the scroll listener, attached only while the activity is resumed, requests later ones.
 * loadPage chains Bolts tasks that alternate between background and UI threads: it reads a
 * preference, builds the request URL and shows a footer, fetches the JSON, removes the footer and
 * parses the result, then drops skins found in SkinThemeManager's list and appends the rest. The
 * page, totalPage and loading fields are shared by the listener and that chain.
 */
package com.baidu.simeji.skins;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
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
import com.baidu.simeji.skins.content.adapter.SkinGridAdapter;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.baidu.simeji.skins.content.itemdata.SkinRankingItem;
import com.baidu.simeji.skins.content.model.GalleryItem;
import com.baidu.simeji.skins.content.model.LoadMoreItem;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.simeji.skins.widget.AlternatingItemDecoration;
import com.google.gson.Gson;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class SkinCategoryDetailActivity extends ProgressErrorActivity {
    private String skinCategory;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    private MultiTypeAdapter adapter;
    /**
     * Next page to request. It starts at 1 and grows only after a response is handled without
     * error, so a failed page is asked for again on the next scroll.
     */
    private int page = 1;
    /**
     * Stays 0 until the first response arrives, so the scroll check page <= totalPage (1 <= 0)
     * blocks any extra load before then.
     */
    private int totalPage = 0;
    /**
     * Set at the start of loadPage and cleared in the last step whether or not the chain failed,
     * so scrolling never starts two requests at once.
     */
    private boolean loading = false;
    private String actionBarCategory;

    @Override
    public final View createContentView(LayoutInflater inflater) {
        skinCategory = getIntent().getStringExtra("skin_category");
        actionBarCategory = getIntent().getStringExtra("actionbar_category");
        View contentView = inflater.inflate(R.layout.activity_skin_ranking, null);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);

        layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = 0;//返回该项目所占用的列数,等于2，说明是单独占一行
                try {
                    // If the list is null the span stays 0, and any exception, such as a position
                    // past the end, is printed and also falls back to 0.
                    List<Object> items = (List<Object>) adapter.data;
                    if (items != null) {
                        if (items.get(position) instanceof GalleryItem) {
                            //普通皮肤
                            spanCount = 1;
                        } else {
                            //load more 皮肤
                            spanCount = 2;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return spanCount;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new AlternatingItemDecoration());

        adapter = new MultiTypeAdapter();
        adapter.register(GalleryItem.class, new SkinGridAdapter());
        adapter.register(LoadMoreItem.class, new LoaderAdapter());
        recyclerView.setAdapter(adapter);

        scrollListener = new RecyclerView.OnScrollListener() {

            //滚动状态变化的时候回调
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            //滚动时回调，dx表示x方向滚动的距离，dy表示y方向滚动的距离
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically with direction 1 is false once the list is at its bottom.
                // For example, with totalPage 3, after page 3 loads page becomes 4 and no more
                // requests are made.
                if (!ViewCompat.canScrollVertically(SkinCategoryDetailActivity.this.recyclerView, 1) && !loading) {
                    if (page <= totalPage) {
                        loadPage();
                    }
                }
            }
        };

        // actionBar comes from the superclass, and the title is the raw intent extra, which may be
        // null.
        actionBar.setTitle(actionBarCategory);
        return contentView;
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
    }

    @Override
    protected final boolean shouldShowProgress() {
        return true;
    }

    @Override
    protected final boolean shouldShowNetworkError() {
        return true;
    }

    @Override
    public final void loadData() {
        super.loadData();
        // The first request happens here, and the scroll listener only requests the pages after
        // it.
        loadPage();
    }

    private RecyclerView.OnScrollListener scrollListener;

    @Override
    public void onResume() {
        super.onResume();
        // Adding here and removing in onPause keeps one registration per resume and stops paging
        // while the activity is in the background.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        recyclerView.removeOnScrollListener(scrollListener);
    }

    private void loadPage() {
        loading = true;
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The preference is read on a background thread. It defaults to 0 when no switch
                // time is stored.
                return AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_switch_to_default_ime_time", 0L);
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                long switchDefaultImeTime = (long) task.getResult();
                // 3天内切换过默认输入法视为新用户
                boolean newUser = System.currentTimeMillis() - switchDefaultImeTime < 259200000L ? true : false;
                // A stored time of 0 would make the difference huge and the check false, so zero
                // is forced to count as a new user.
                newUser = (switchDefaultImeTime == 0) ? true : newUser;
                // All query values are appended as they are, including the category extra and the
                // current page number.
                String requestUrl = ServerConfig.ApiUrls.listByCategoryUrl + "?app_version=449"
                        + "&system_version=" + Build.VERSION.SDK_INT + "&newuser=" + (newUser ? 1 : 0)
                        + "&device=android&channel=" + App.getInstance().channel
                        + "&country=" + Locale.getDefault().getCountry() + "&category=" + skinCategory + "&page=" + page;
                // 1. 更新UI
                if (page > 1) {
                    final List<Object> items = (List<Object>) adapter.data;
                    if (items != null) {
                        if (items.isEmpty() || !(items.get(items.size() - 1) instanceof LoadMoreItem)) {
                            items.add(new LoadMoreItem());
                            adapter.data = items;
                            adapter.notifyItemInserted(items.size() - 1);
                        }
                    }
                }
                return requestUrl;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                String url = (String) task.getResult();
                UrlFetcher fetcher = new UrlFetcher(url);
                ServerJsonConverter converter = new ServerJsonConverter(fetcher);
                // Whatever fetch returns becomes this task's result, and the next step casts it to
                // String.
                return converter.fetch();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                String result = (String) task.getResult();

                // The footer is removed before the empty check, so it disappears even when the
                // response fails. After removal, objects.size() equals the index the footer had.
                List<Object> objects = (List<Object>) adapter.data;
                if (objects != null && !objects.isEmpty()) {
                    Object lastItem = objects.get(objects.size() - 1);
                    if (lastItem instanceof LoadMoreItem) {
                        objects.remove(lastItem);
                        adapter.data = objects;
                        adapter.notifyItemRemoved(objects.size());
                    }
                }

                if (TextUtils.isEmpty(result)) {
                    // Throwing marks the task as faulted, which the final step shows as a network
                    // error.
                    throw new RuntimeException("request data is empty");
                }

                Gson gson = new Gson();
                SkinRankingItem item = gson.fromJson(result, SkinRankingItem.class);
                // Each skin is tagged with the source "category" before it reaches the grid.
                for (SkinItem skinItem : item.list) {
                    skinItem.source = "category";
                }
                return item;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // This is cleared before the branch so a failed load can be retried just by
                // scrolling again.
                loading = false;

                if (task.isFaulted()) {
                    showProgress(View.GONE);
                    // A failure on any page switches to the error view, even when earlier pages
                    // are already listed.
                    showNetworkError(View.VISIBLE);
                } else {

                    SkinRankingItem item = (SkinRankingItem) task.getResult();
                    totalPage = item.totalPage;
                    showProgress(View.GONE);
                    showNetworkError(View.GONE);
                    List<SkinEntry> skinList = SkinThemeManager.getInstance().skinList;
                    boolean installed_flag = false;
                    // The loop walks backwards so that removing an entry does not shift the
                    // entries still to be checked. In a list of three, removing the one at index 2
                    // leaves indices 0 and 1 where they were.
                    for (int i = item.list.size() - 1; i >= 0; i--) {
                        SkinItem skinItem = item.list.get(i);
                        installed_flag = false;
                        for (SkinEntry skin : skinList) {
                            // A skin counts as installed when its packageName equals the skinName
                            // of any entry in the manager's list. All entries are compared even
                            // after a match.
                            if (skin.skinName.equals(skinItem.packageName)) {
                                installed_flag = true;
                            }
                        }
                        if (installed_flag) {
                            item.list.remove(skinItem);
                        }
                    }
                    // This advances even when every skin on the page was filtered out, so that
                    // page is not requested again.
                    page += 1;

                    List<Object> objects = (List<Object>) adapter.data;
                    if (objects == null) {
                        objects = new ArrayList<>();
                    }
                    objects.addAll(toGalleryItems(item));
                    adapter.data = objects;
                    // The whole list is rebound, not just the appended range.
                    adapter.notifyDataSetChanged();
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Wraps each skin in a GalleryItem with a placeholder color taken from GalleryListFragment's
     * palette. The current time modulo the palette length gives a start offset, and colors then
     * cycle from it. For example, with 5 colors and an offset of 3, items 0, 1 and 2 get colors 3,
     * 4 and 0.
     */
    private static ItemList toGalleryItems(SkinRankingItem item) {
        final int GRID_PAGE_MODULE_COUNT = GalleryListFragment.placeholderColors.length;
        int offset = (int) (System.currentTimeMillis() % GRID_PAGE_MODULE_COUNT);
        final int module_count = GalleryListFragment.placeholderColors.length;
        ItemList galleryItemList = new ItemList();
        for (int i = 0; i < item.list.size(); i++) {
            GalleryItem galleryItem = new GalleryItem();
            galleryItem.skinItem = item.list.get(i);
            galleryItem.color = GalleryListFragment.placeholderColors[(i + offset) % module_count];
            galleryItemList.add(galleryItem);
        }
        return galleryItemList;
    }
}
