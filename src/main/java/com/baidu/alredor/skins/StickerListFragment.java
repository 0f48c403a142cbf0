/*
 * Once the view exists, fetches the sticker list from the server on a background task and turns
 * each JSON entry into a StickerItem. The items are paired into StickerPair rows for the adapter,
 * whose StickerBinder gets the shared click listener. Each item's raw JSON is kept in itemJson, so
 * a tap, throttled by ClickThrottle, can pass it as "data" to StickerDetailActivity. The rows are
 * applied on the UI thread, and only when loading succeeded and the fragment still has its adapter
 * and activity.
 */
package com.baidu.alredor.skins;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.baidu.alredor.ServerConfig;
import com.baidu.alredor.util.ClickThrottle;
import com.baidu.simeji.base.BaseFragment;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.skins.GalleryListFragment;
import com.baidu.simeji.skins.content.itemdata.StickerItem;
import com.baidu.simeji.skins.content.model.StickerPair;
import com.baidu.simeji.skins.content.sticker.StickerBinder;
import com.baidu.simeji.sticker.StickerDetailActivity;
import com.baidu.simeji.widget.AbstractHolderAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sticker packs of the store, two in a row. A tap opens the pack's detail page.
 */
public class StickerListFragment extends BaseFragment {

    /**
     * Set only by newInstance; a fragment created any other way has null here.
     */
    private StickerFragment parent;
    private ListView listView;
    private StickerListAdapter adapter;
    /**
     * The server JSON of each listed pack, handed to the detail page.
     */
    private final Map<StickerItem, String> itemJson = new HashMap<StickerItem, String>();

    public static StickerListFragment newInstance(StickerFragment parent) {
        StickerListFragment fragment = new StickerListFragment();
        fragment.parent = parent;
        return fragment;
    }

    /**
     * A tap needs the StickerItem tag on the view and an attached activity; anything else is
     * ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ClickThrottle.isThrottled() || getActivity() == null) {
                return;
            }
            Object tag = view.getTag();
            if (tag instanceof StickerItem) {
                Intent intent = new Intent(getActivity(), StickerDetailActivity.class);
                // The lookup uses the item as the map key. An item not stored during loading
                // yields a null extra.
                intent.putExtra("data", itemJson.get(tag));
                startActivity(intent);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        adapter = new StickerListAdapter();
        // Registers the StickerBinder for StickerPair rows and passes it the click listener.
        adapter.register(StickerPair.class, new StickerBinder(clickListener));
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts each time the view is created, so returning to a recreated view fetches
        // the list again.
        loadStickers();
    }

    private void loadStickers() {
        Task.callInBackground(new Callable<ArrayList<StickerPair>>() {
            @Override
            public ArrayList<StickerPair> call() throws Exception {
                String result = new ServerJsonConverter(new UrlFetcher(ServerConfig.ApiUrls.stickerListUrl)).fetch();
                // An empty response throws, which faults the task. The continuation then leaves
                // the list as it was.
                if (TextUtils.isEmpty(result)) {
                    throw new RuntimeException("sticker list is empty");
                }
                JSONArray list = new JSONObject(result).getJSONArray("list");
                Gson gson = new Gson();
                // Placeholder colors cycle by item index. With 4 colors, item 5 gets colors[1].
                int count = GalleryListFragment.placeholderColors.length;
                ArrayList<StickerPair> rows = new ArrayList<StickerPair>();
                StickerPair row = null;
                for (int i = 0; i < list.length(); i++) {
                    String json = list.getJSONObject(i).toString();
                    StickerItem item = gson.fromJson(json, StickerItem.class);
                    itemJson.put(item, json);
                    // Items 0 and 1 fill row 0, and items 2 and 3 fill row 1. With 5 items, the
                    // last row has only its first item, and its second fields stay unset.
                    if (row == null) {
                        row = new StickerPair();
                        row.firstItem = item;
                        row.firstColorRes = GalleryListFragment.placeholderColors[i % count];
                        rows.add(row);
                    } else {
                        row.secondItem = item;
                        row.secondColorRes = GalleryListFragment.placeholderColors[i % count];
                        row = null;
                    }
                }
                return rows;
            }
        }).continueWith(new Continuation<ArrayList<StickerPair>, Object>() {
            @Override
            public Object then(Task<ArrayList<StickerPair>> task) {
                // A faulted task covers fetch, JSON and Gson failures. A missing adapter or
                // activity means the view or host is gone, so the result is dropped.
                if (task.isFaulted() || adapter == null || getActivity() == null) {
                    return null;
                }
                // The new rows replace the old ones, and the notify call redraws the list.
                adapter.setDatas(task.getResult());
                adapter.notifyDataSetChanged();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static final class StickerListAdapter extends AbstractHolderAdapter {
    }
}
