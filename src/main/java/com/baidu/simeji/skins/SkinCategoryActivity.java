/*
 * Lists skin categories fetched from the server. Each category is shown as a title row followed by
 * a row of that category's skins. createContentView must run first, because it sets up the
 * RecyclerView, its two row types and the adapter. loadData then downloads and parses the list on
 * a Bolts background thread. It fills the adapter on the UI thread, or shows the network-error
 * view when the task faults or no category has any skins.
 */
package com.baidu.simeji.skins;

import android.os.Build;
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
import com.baidu.simeji.skins.content.adapter.CategoryScrollDelegate;
import com.baidu.simeji.skins.content.adapter.RankCategoryAdapter;
import com.baidu.simeji.skins.content.item.CategorySkinsItem;
import com.baidu.simeji.skins.content.item.CategoryTitleItem;
import com.baidu.simeji.skins.content.itemdata.SkinCategoryItem;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.baidu.simeji.skins.data.GalleryThemeData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalbetia.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class SkinCategoryActivity extends ProgressErrorActivity {

    MultiTypeAdapter adapter;
    private GalleryThemeData dataSource;
    private RecyclerView recyclerView;

    @Override
    public final View createContentView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.activity_skin_ranking, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new MultiTypeAdapter();
        adapter.register(CategoryTitleItem.class, new RankCategoryAdapter());
        adapter.register(CategorySkinsItem.class, new CategoryScrollDelegate());
        recyclerView.setAdapter(adapter);
        dataSource = new GalleryThemeData();
        return view;
    }


    /**
     * Both hooks opt in to the progress and network-error views that loadData later switches.
     */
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

        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                long disableTheme = AlredorMultiProcessPreference
                        .getLongPreference(App.getInstance(),
                                "key_switch_to_default_ime_time", 0L);
                long time = System.currentTimeMillis();
                // Three days is 259,200,000 ms, which still fits in an int. For example, a switch
                // made two days ago gives a difference of 172,800,000, so the user counts as new.
                boolean strongNewUser = time - disableTheme < 3 * 24 * 60 * 60 * 1000;
                // A stored time of 0, meaning no switch was ever recorded, also counts as a new
                // user.
                boolean newuser = disableTheme == 0L;
                newuser = newuser || strongNewUser;
                String url =
                        ServerConfig.ApiUrls.categoryListUrl + "?app_version=449"
                                + "&system_version="
                                + Build.VERSION.SDK_INT + "&newuser=" + (newuser ? 1 : 0)
                                + "&device=android&channel=" + App.getInstance().channel
                                + "&country=" + Locale.getDefault().getCountry();
                ServerJsonConverter jc =
                        new ServerJsonConverter(new UrlFetcher(url));
                String data = jc.fetch();
                // Throwing here faults the task, and the continuation then shows the network-error
                // view.
                if (TextUtils.isEmpty(data)) {
                    throw new RuntimeException("request data error url is " + url);
                }
                List<SkinCategoryItem> list = new Gson().fromJson(data, new TypeToken<List<SkinCategoryItem>>() {
                }.getType());
                for (SkinCategoryItem item : list) {
                    for (SkinItem tmpItem : item.list) {
                        // Every skin is tagged with the category source before the list is
                        // returned.
                        tmpItem.source = "category";
                    }
                }
                if (list.size() == 0) {
                    throw new RuntimeException("request data error url is " + url + " data size is 0");
                }
                return list;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // Runs on the UI thread through Task.UI_THREAD_EXECUTOR, so views and the adapter
                // can be touched directly.
                if (task.isFaulted()) {
                    showProgress(View.GONE);
                    showNetworkError(View.VISIBLE);
                } else {
                    List<SkinCategoryItem> list = (List<SkinCategoryItem>) task.getResult();

                    showProgress(View.GONE);
                    ItemList data = new ItemList();
                    for (SkinCategoryItem item : list) {
                        CategoryTitleItem titleItem = new CategoryTitleItem();
                        titleItem.title = item.category;
                        CategorySkinsItem skinsItem = new CategorySkinsItem();
                        skinsItem.category = item.category;
                        skinsItem.skins = item.list;
                        // Categories with no skins add neither row, so a title never appears
                        // without skins beneath it.
                        if (skinsItem.skins.size() > 0) {
                            data.add(titleItem);
                            data.add(skinsItem);
                        }
                    }
                    // If every category was empty, this is treated the same as a failed request.
                    if (data.size() == 0) {
                        showProgress(View.GONE);
                        showNetworkError(View.VISIBLE);
                        return null;
                    }
                    adapter.data = data;
                    adapter.notifyDataSetChanged();

                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
