/*
 * Shows the skins the logged-in account has contributed by matching the server's skin list for the
 * account against local database rows marked as contributed. loadData chains three Bolts steps. A
 * UI-thread step hides every status view and shows the loading view. A background step checks
 * login and network, fetches and parses the server list, and filters it. A final UI-thread step
 * shows the list, an empty view or a network-error view. Login success, logout and EventBus events
 * received while the fragment is started each trigger a fresh loadData; the status views come from
 * ViewStubs, inflated on first use and only toggled afterwards.
 */
package com.baidu.simeji.self;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountListenerHolder;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.base.BaseFragment;
import com.baidu.simeji.common.multitype.DiffListAdapter;
import com.baidu.simeji.common.multitype.ItemList;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.database.LocalSkinDao;
import com.baidu.simeji.model.Marker;
import com.baidu.simeji.model.Placeholder;
import com.baidu.simeji.model.ValueHolder;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.content.adapter.ContributeBinder;
import com.baidu.simeji.skins.content.itemdata.CustomDownloadItem;
import com.baidu.simeji.skins.content.model.ContributeItem;
import com.google.gson.Gson;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public final class ContributeFragment extends BaseFragment {
    RecyclerView recyclerView;
    DiffListAdapter adapter;
    View rootView;
    View loadingView;
    View networkErrorView;
    View emptyView;

    /**
     * Reloads on login success and on logout, so the list follows whichever account is current.
     */
    AccountListenerHolder.AccountListener accountListener = new AccountListenerHolder.AccountListener() {
        @Override
        public void onLoginSuccess(AccountInfo info) {
            loadData();
        }

        @Override
        public void onLoginStart() {
        }

        @Override
        public void onLoginFailed(Exception e) {
        }

        @Override
        public void onLoginCancel() {
        }

        @Override
        public void onLogout() {
            loadData();
        }
    };

    /**
     * Creates the fragment with an empty arguments Bundle.
     */
    public static ContributeFragment newInstance() {
        ContributeFragment fragment = new ContributeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contribute_layout, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DiffListAdapter();
        // Only ContributeItem is registered with the adapter, which matches the only item type
        // loadData produces.
        adapter.register(ContributeItem.class, new ContributeBinder());
        recyclerView.setAdapter(adapter);

        // loadData needs rootView to be set already, because its first step looks up the loading
        // stub inside it.
        loadData();

        // The listener is added once per view and removed again in onDestroy().
        AccountManager2.getInstance().addListener(accountListener);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscriber methods below receive events only between onStart and onStop, on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager2.getInstance().removeListener(accountListener);
    }

    /**
     * The steps are chained with continueWith, so each one runs even if the previous one faulted.
     * The background step ignores its input task, so only its own outcome decides what the last
     * step shows.
     */
    void loadData() {
        Task.call(new Callable<ItemList>() {
            @Override
            public ItemList call() throws Exception {
                // Clears any status view left from a previous load before showing the loading
                // view.
                hideLoading();
                hideNetworkError();
                hideEmpty();

                // A ViewStub can be inflated only once because it removes itself from its parent.
                // The inflated view is therefore kept in the field, and later loads only change
                // its visibility.
                if (loadingView == null) {
                    loadingView = ((ViewStub) rootView.findViewById(R.id.loading_stub)).inflate();
                }
                loadingView.setVisibility(View.VISIBLE);

                // The next step does not read this result.
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<ItemList, ItemList>() {
            @Override
            public ItemList then(Task<ItemList> task) throws Exception {
                // A missing account throws a plain RuntimeException, which the final step treats
                // like any other non-network failure by showing the empty view.
                AccountInfo accountInfo = AccountManager2.getInstance().loadAccountInfo();
                if (accountInfo == null) {
                    throw new RuntimeException("account not login");
                }

                // Only this failure uses NetworkUnavailableException, so it alone leads to the
                // network-error view with its refresh button.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    throw new NetworkUnavailableException("net is not avaliabel");
                }

                String url = ServerConfig.ApiUrls.userSkinListUrl + "?access_token=" + accountInfo.accessToken
                        + "&uuid=" + AlredorMultiProcessPreference.getUserId(App.getInstance());
                // A non-zero errno, or a response that is not a JSON object with errno and data,
                // faults the task and ends in the empty view.
                String result = NetworkUtils.get(url);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("errno") != 0) {
                    throw new RuntimeException("server error");
                }
                CustomDownloadItem customDownloadItem = new Gson().fromJson(jsonObject.getString("data"), CustomDownloadItem.class);
                ItemList serverList = new ItemList();
                // Every server skin is wrapped in a ContributeItem; these are only candidates
                // until filtered below.
                for (CustomDownloadItem.CustomDownloadSkin skin : customDownloadItem.list) {
                    ContributeItem item = new ContributeItem();
                    item.skin = skin;
                    serverList.add(item);
                }

                ItemList contributedList = new ItemList();
                //contribute_state = 1 表明这个皮肤已经投稿成功了
                Cursor c = new LocalSkinDao(App.getInstance()).querySkinByAccount(accountInfo.serverUid);
                List<String> contributeIds = new ArrayList<>();
                if (c != null) {
                    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                        int state = c.getInt(c.getColumnIndex("contribute_state"));
                        if (state == 1) {
                            // Column 1 of each row holds the id that is compared with the server
                            // skinId below.
                            String id = c.getString(1);
                            contributeIds.add(id);
                        }

                    }
                    c.close();
                }

                // Keeps only the server skins whose skinId is among the contributed ids, in cursor
                // order rather than server order. For example, ids [B, A] against a server list
                // [A, B, C] give [B, A], and an id that appears twice locally adds its skin twice.
                for (String id : contributeIds) {
                    for (Object item : serverList) {
                        if (!(item instanceof ContributeItem)) {
                            continue;
                        }
                        if (((ContributeItem) item).skin.skinId.equals(id)) {
                            contributedList.add(item);
                        }
                    }
                }
                return contributedList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<ItemList, Object>() {
            @Override
            public Object then(Task<ItemList> task) throws Exception {
                // Loading is hidden on every outcome before deciding what to show.
                hideLoading();
                if (task.isFaulted()) {
                    if (task.getError() instanceof NetworkUnavailableException) {
                        hideLoading();
                        hideNetworkError();
                        hideEmpty();

                        // The refresh listener is attached only when the view is first inflated;
                        // later network errors reuse the same view and listener.
                        if (networkErrorView == null) {
                            networkErrorView = ((ViewStub) rootView.findViewById(R.id.network_error_stub)).inflate();
                            networkErrorView.setVisibility(View.VISIBLE);
                            ((Button) networkErrorView.findViewById(R.id.refresh)).setOnClickListener(new RefreshClickListener(ContributeFragment.this));
                        } else {
                            networkErrorView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any other failure, such as no account, a server errno or a parse error,
                        // lands here.
                        hideLoading();
                        hideNetworkError();
                        hideEmpty();

                        if (emptyView == null) {
                            emptyView = ((ViewStub) rootView.findViewById(R.id.empty_stub)).inflate();
                        }
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    ItemList data = task.getResult();
                    // A successful but empty match, for example an account with server skins but
                    // none marked as contributed locally, shows the empty view instead of the
                    // list.
                    if (data.size() > 0) {
                        hideEmpty();
                        adapter.setItems(data);
                    } else {
                        hideLoading();
                        hideNetworkError();
                        hideEmpty();

                        if (emptyView == null) {
                            emptyView = ((ViewStub) rootView.findViewById(R.id.empty_stub)).inflate();
                        }
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The hide helpers check for null because each view exists only after its stub has been
     * inflated.
     */
    private void hideNetworkError() {
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void hideEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ValueHolder event) {
        // Only a ValueHolder whose value is 1 triggers a reload; other values are ignored.
        if (event.value == 1) {
            loadData();
        }
    }

    /**
     * Download and delete events reload unconditionally, whatever their content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadSkin(Marker marker) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteSkin(Placeholder event) {
        loadData();
    }

    /**
     * Lets the final step tell a missing network apart from every other failure by its type alone.
     */
    final static class NetworkUnavailableException extends RuntimeException {
        public NetworkUnavailableException(String s) {
            super(s);
        }
    }
}
