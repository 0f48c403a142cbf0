/*
 * Shows GIF categories in a grid. While attached to a window, the page acquires the discovery data
 * manager and observes its category data. The first non-empty delivery is cached to answer
 * hasData(), and every delivery is passed to the grid adapter. Tapping a category records
 * statistics and, if the GIF panel is showing, starts a search with the category's keyword.
 * Detaching unregisters the observer and drops the cache, so the page starts without data on its
 * next attach.
 */
package com.baidu.simeji.inputview.convenient.gif;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.common.data.core.DataObserver;
import com.baidu.simeji.common.data.impl.DataManager;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.ConvenientPage;
import com.baidu.simeji.inputview.convenient.gif.data.GifCategoryCache;
import com.baidu.simeji.inputview.convenient.gif.data.GifDataManager;
import com.baidu.alredor.inputview.convenient.gif.widget.CategoryAdapter;
import com.zalbetia.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GifDiscoveryPage extends ConvenientPage {
  private JSONArray cachedData;
  private GifDataManager dataSource;
  private CategoryAdapter adapter;

  /**
   * Only the first non-empty delivered array is cached. Later data still reaches the adapter, but
   * hasData() reflects that cached array until detach clears it.
   */
  private DataObserver<JSONArray> dataObserver = new DataObserver<JSONArray>() {
    @Override
    public void onDataChanged(JSONArray data) {
      if (cachedData == null || cachedData.length() == 0) {
        cachedData = data;
      }
      // hasData() depends on the cached array, not on this delivery. Once a non-empty array is
      // cached, later empty deliveries still select state 1 and replace the adapter's data.
      if (hasData()) {
        if (stateController != null) {
          stateController.setState(1);
        }
        if (adapter != null) {
          adapter.setData(data);
        }
      } else {
        if (stateController != null) {
          stateController.setState(2);
        }
      }
    }
  };

  private final View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // 点击分类
      StatisticUtil.recordValue(200408, "gifdiscovery");

      Object tag = v.getTag();
      // Category cells carry their JSON object as the view tag. Any other tag, or no tag, is
      // ignored.
      if (tag != null && tag instanceof JSONObject) {
        JSONObject object = (JSONObject) tag;
        StatisticUtil.recordValue(200009, object.optString("keyword"));
        InputViewSwitcher switcher = InputViewSwitcher.getInstance();
        String keyword = object.optString("keyword");
        // The listener acts only while the GIF panel (view type 8) is shown. It reshows that panel
        // with the keyword and queues 8 so the next GIF toggle rebuilds it.
        if (switcher.candidateController != null && switcher.currentViewType == 8) {
          switcher.candidateController.gifSearchListener.onGifSelected(keyword, 1);
          switcher.pendingViewTypes.add(8);
        }
      }
    }
  };

  private Context pageContext;

  public GifDiscoveryPage(Context context) {
    super(context);
    pageContext = context;
  }

  @Override
  public final void reloadData() {

  }

  @Override
  public final boolean hasData() {
    return cachedData != null && cachedData.length() > 0;
  }

  @Override
  public final View createEmptyView(LayoutInflater inflater, ViewGroup parent) {
    // The whole grid is built from this method, and it is rebuilt with a new adapter each time it
    // is called.
    View view = View.inflate(pageContext, R.layout.page_gif_no_load_recycle, null);
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
    // 如果横屏就 3 列
    int spanCount = pageContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
    GridLayoutManager layoutManager = new GridLayoutManager(pageContext, spanCount);
    recyclerView.setLayoutManager(layoutManager);
    // dataSource is null until the page has been attached once, so a grid built before attach gets
    // a null source.
    adapter = new CategoryAdapter(pageContext, dataSource);
    // Cached data is loaded at once; otherwise the grid stays empty until the observer delivers.
    if (cachedData != null) {
      adapter.setData(cachedData);
    }
    adapter.itemClickListener = itemClickListener;
    recyclerView.setAdapter(adapter);
    return view;
  }

  @Override
  public final void onViewAttachedToWindow(View view) {
    super.onViewAttachedToWindow(view);
    // The data source is acquired and observed at most once per attach cycle. Detach clears it, so
    // the next attach registers again.
    if (dataSource == null) {
      dataSource = (GifDataManager) DataManager.getInstance().acquire("key_gif_data_discovery");
      // 注册监听
      dataSource.addObserver(GifCategoryCache.TAG, dataObserver);
    }
  }

  @Override
  public final void onViewDetachedFromWindow(View view) {
    super.onViewDetachedFromWindow(view);
    // The observer is removed before the reference is dropped. Otherwise the data manager would
    // keep notifying a detached page.
    if (dataSource != null) {
      dataSource.removeObserver(GifCategoryCache.TAG, dataObserver);
      dataSource = null;
    }
    // Clearing the cache makes hasData() false. The next attach therefore waits for a fresh
    // delivery.
    cachedData = null;
  }
}
