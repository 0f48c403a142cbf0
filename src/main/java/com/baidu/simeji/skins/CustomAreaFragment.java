/*
 * Shows a ranked list of skins fetched from a URL passed in through the fragment arguments.
 * newInstance stores the URL, and onCreateView reads it back, sets up the list adapter and starts
 * loadData. loadData chains three Bolts steps: on the UI thread it shows a loading view, in the
 * background it fetches and parses page 0, and back on the UI thread it shows an error view, an
 * empty view or the items. The loading, error and empty views are inflated from ViewStubs the
 * first time each is needed and then only toggled.
 */
package com.baidu.simeji.skins;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.base.BaseFragment;
import com.baidu.simeji.common.multitype.DiffListAdapter;
import com.baidu.simeji.common.multitype.ItemList;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.skins.content.adapter.RankingBinder;
import com.baidu.simeji.skins.content.adapter.LoaderAdapter;
import com.baidu.simeji.skins.content.item.LoadingItem;
import com.baidu.simeji.skins.content.item.RankingItem;
import com.baidu.simeji.skins.content.itemdata.CustomDownloadItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalbetia.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class CustomAreaFragment extends BaseFragment {
    /**
     * The URL travels in the arguments bundle under "request_url", which onCreateView reads back
     * with the same key.
     */
    public static CustomAreaFragment newInstance(String requestUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("request_url", requestUrl);
        CustomAreaFragment fragment = new CustomAreaFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private View rootView;
    private RecyclerView recyclerView;
    private DiffListAdapter adapter;
    private String requestUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.custom_area_fragment_layout, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DiffListAdapter();
        // RankingItem rows and LoadingItem rows each get their own binder; the list holds these
        // two item types.
        adapter.register(RankingItem.class, new RankingBinder());
        adapter.register(LoadingItem.class, new LoaderAdapter());
        recyclerView.setAdapter(adapter);
        // Read before loadData so that the background step has the URL to build its request.
        requestUrl = getArguments().getString("request_url");

        loadData();

        return rootView;
    }

    /**
     * May be called again from the error view's refresh button to retry the whole chain.
     */
    void loadData() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // All three state views are hidden first so that only the loading view is visible
                // during the request.
                hideErrorView();
                hideLoadingView();
                hideEmptyView();
                // A ViewStub can only be inflated once, so the inflated view is kept and reused on
                // later loads.
                if (loadingView == null) {
                    ViewStub stub = (ViewStub) rootView.findViewById(R.id.loading_stub);
                    loadingView = stub.inflate();
                }
                loadingView.setVisibility(View.VISIBLE);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // Always asks for page 0; the fixed app_version value is sent with each request.
                String url = requestUrl + "?app_version=449&page=0";
                String response = NetworkUtils.get(url);
                if (response != null) {
                    JSONObject object = new JSONObject(response);
                    int errno = object.optInt("errno");
                    // Only errno 0 counts as success; any other value throws, which faults the
                    // task and leads to the error view.
                    if (errno == 0) {
                        String data = object.optString("data");
                        Gson gson = new Gson();
                        List<CustomDownloadItem.CustomDownloadSkin> skinList = gson.fromJson(data, new TypeToken<List<CustomDownloadItem.CustomDownloadSkin>>() {
                        }.getType());
                        ItemList list = new ItemList();
                        if (skinList != null) {
                            // Ranks are 1-based in list order, so the first skin gets rank 1 and
                            // the fifth rank 5.
                            for (int i = 0; i < skinList.size(); i++) {
                                CustomDownloadItem.CustomDownloadSkin skinItem = skinList.get(i);
                                RankingItem item = new RankingItem();
                                item.skin = skinItem;
                                item.rank = i + 1;
                                list.add(item);
                            }
                        }
                        // A null parse result gives an empty list, which the last step turns into
                        // the empty view.
                        return list;
                    } else {
                        throw new RuntimeException(url + "error code is " + errno);
                    }
                } else {
                    throw new RuntimeException(url + "result is null");
                }
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // Runs on the UI thread whether the fetch succeeded or failed.
                hideLoadingView();
                if (task.isFaulted()) {
                    hideLoadingView();
                    hideErrorView();
                    hideEmptyView();
                    // The refresh listener is attached only when the error view is first inflated;
                    // later failures just make it visible again.
                    if (errorView == null) {
                        ViewStub stub = (ViewStub) rootView.findViewById(R.id.network_error_stub);
                        errorView = stub.inflate();
                        errorView.setVisibility(View.VISIBLE);
                        Button button = (Button) errorView.findViewById(R.id.refresh);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ItemList skinLis = (ItemList) task.getResult();
                    // New items are appended to the adapter's current list, or to a fresh ItemList
                    // when it has none.
                    List items = adapter.data;
                    if (items == null) {
                        items = new ItemList();
                    }
                    items.addAll(skinLis);
                    // A successful response with no skins shows the empty view with a network hint
                    // in place of an empty list.
                    if (items.size() == 0) {
                        hideLoadingView();
                        hideErrorView();
                        hideEmptyView();
                        if (emptyView == null) {
                            ViewStub stub = (ViewStub) rootView.findViewById(R.id.empty_stub);
                            emptyView = stub.inflate();
                        }
                        emptyView.setVisibility(View.VISIBLE);
                        TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
                        textView.setText("Please check your network");
                    } else {
                        adapter.setItems(items);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Stay null until first inflated from their stubs; the hide helpers below check for null for
     * this reason.
     */
    View errorView, emptyView, loadingView;

    private void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
