/*
 * Shows one keyboard skin's detail page: a header for the skin passed in the launching intent,
 * followed by a two-column grid of other skins fetched from the server. loadSkin runs a bolts Task
 * chain that parses the intent's JSON and shows the header on the UI thread. It then fetches on a
 * background thread either a ranking list, when the skin has no category, or the category's
 * related skins, and appends them on the UI thread. Scrolling to the end calls loadMore, which
 * fetches further related pages while page is below totalPages. The fields page, totalPages,
 * loading and skin are read and written by both UI-thread code and background continuations.
 */
package com.baidu.simeji.skins;

import com.baidu.alredor.skins.SkinKeyboardPreviewFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.common.multitype.DiffListAdapter;
import com.baidu.simeji.common.multitype.ItemList;
import com.baidu.alredor.common.receivers.PackageReceiver;
import com.baidu.simeji.common.statistic.JumpActionStatistic;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.content.adapter.LoaderAdapter;
import com.baidu.simeji.skins.content.adapter.RankCategoryAdapter;
import com.baidu.simeji.skins.content.adapter.RelatedSkinAdapter;
import com.baidu.simeji.skins.content.adapter.SkinDetailDelegate;
import com.baidu.simeji.skins.content.item.CategoryTitleItem;
import com.baidu.simeji.skins.content.item.LoadingItem;
import com.baidu.simeji.skins.content.item.RelatedSkinItem;
import com.baidu.simeji.skins.content.model.SkinHeaderItem;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.baidu.simeji.skins.content.itemdata.SkinRankingItem;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.widget.dialog.FacebookDialog;
import com.google.gson.Gson;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

public class SkinDetailActivity extends BaseActivity
{
  private SkinDetailDelegate headerBinder;
  RecyclerView recyclerView;
  DiffListAdapter adapter;
  View actionBarView;
  /**
   * itemCount and lastVisibleItem are refreshed on every scroll event; lastRequestedCount holds
   * the list length at which loadMore last fired, so the same length never triggers a second
   * request.
   */
  private int itemCount;
  private int lastVisibleItem;
  private int lastRequestedCount;
  /**
   * Next page number to request; each non-empty server response advances it by one.
   */
  int page = 1;
  /**
   * Starts at 0, so scroll paging stays off until a related-skins response sets it.
   */
  int totalPages = 0;
  
  /**
   * True while a fetch method runs; the scroll listener will not start paging meanwhile.
   */
  boolean loading = false;
  
  /**
   * Replaced by the parsed intent extra in loadSkin; the default instance is what is used before
   * that runs.
   */
  SkinItem skin = new SkinItem();
  /**
   * Start and end times bracket the first list fetch so its duration in milliseconds can be
   * recorded.
   */
  private long requestStartTime = 0L;
  private long requestEndTime = 0L;
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_skin_detail);
    // The base action bar is hidden because this layout supplies its own bar (in_actionbar), whose
    // icon and title are set below.
    actionBar.actionbarView.setVisibility(View.GONE);
    
    // This receiver is unregistered in onDestroy; each broadcast removes the keyboard preview
    // fragment if one is attached.
    IntentFilter intent = new IntentFilter();
    intent.addAction("alredor.action.hide.share");
    this.registerReceiver(shareHideReceiver, intent);
    
    actionBarView = findViewById(R.id.in_actionbar);
    ImageView backIcon = (ImageView)actionBarView.findViewById(R.id.action_bar_icon);
    backIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.actionbar_back_drawable));
    backIcon.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        onBackPressed();
      }
    });
    
    recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
    // Two spans: related skin cells take one span each, giving two per row, while the header,
    // title and loader span the full width.
    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
    {
      public int getSpanSize(int position)
      {
        List<Object> list = (List<Object>) adapter.data;
        if (list != null) {
          return list.get(position) instanceof RelatedSkinItem ? 1 : 2;
        }
        // Reached only when the adapter holds no data yet.
        return 0;
      }
    });
    
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new GridSpacingDecoration());
    
    adapter = new DiffListAdapter();
    headerBinder = new SkinDetailDelegate(this);
    // Paired with PackageReceiver.unregister in onDestroy using the same activity and listener.
    PackageReceiver.register(headerBinder.fragmentActivity, headerBinder.packageListener);
    adapter.register(SkinHeaderItem.class, headerBinder);
    adapter.register(CategoryTitleItem.class, new RankCategoryAdapter());
    adapter.register(RelatedSkinItem.class, new RelatedSkinAdapter());
    adapter.register(LoadingItem.class, new LoaderAdapter());
    recyclerView.setAdapter(adapter);
    
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      public void onScrollStateChanged(RecyclerView recyclerView, int newState)
      {
        super.onScrollStateChanged(recyclerView, newState);
      }
      
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        GridLayoutManager layoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
        itemCount = layoutManager.getItemCount();
        lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        // Example: with 21 items, the cell at index 20 fully visible, no fetch running and page 2
        // below totalPages 5, loadMore runs and lastRequestedCount becomes 21, so later scroll
        // events at 21 items do nothing until new items arrive.
        if ((lastRequestedCount != itemCount) && (lastVisibleItem == itemCount - 1) && (!loading) && (page < totalPages))
        {
          lastRequestedCount = itemCount;
          loadMore();
        }
      }
    });
    loadSkin(getIntent());
  }
  
  public void onNewIntent(Intent intent)
  {
    // Resetting page makes the new skin's first related fetch ask for page 1, and buildItems then
    // adds the "Related Themes" title again.
    page = 1;//reset
    // Clears the header delegate's per-skin fields before the new skin is loaded.
    if (headerBinder != null) {
      headerBinder.cancelDownload(this);
      headerBinder.installedSkin = null;
      headerBinder.downloadButtonController = null;
    }
    loadSkin(intent);
  }
  
  public void onBackPressed()
  {
    super.onBackPressed();
    FacebookDialog.updateCondition();
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    this.unregisterReceiver(shareHideReceiver);
    if (headerBinder != null) {
      // The application context is passed here rather than the activity being destroyed.
      headerBinder.cancelDownload(App.getInstance());
      PackageReceiver.unregister(headerBinder.fragmentActivity, headerBinder.packageListener);
    }
  }
  
  private BroadcastReceiver shareHideReceiver = new BroadcastReceiver()
  {
    public final void onReceive(Context context, Intent intent)
    {
      if (intent.getAction().equals("alredor.action.hide.share"))
      {
        SkinKeyboardPreviewFragment fragment = (SkinKeyboardPreviewFragment)getSupportFragmentManager().findFragmentByTag("SkinKeyboardPreviewFragment");
        if (fragment != null) {
          getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
      }
    }
  };
  
  private void loadSkin(final Intent intent)
  {
    // The first step runs on the UI thread; with a null intent it leaves skin at its previous
    // value.
    Task.call(new Callable()
    {
      public Object call()
      {
        if (intent != null)
        {
          String jsonString = intent.getStringExtra("skin_bean");
          Gson gson = new Gson();
          // The skin arrives as a JSON string in the "skin_bean" extra and is parsed by Gson into
          // a SkinItem.
          skin = ((SkinItem)gson.fromJson(jsonString, SkinItem.class));
          StatisticUtil.recordValue(200495, skin.packageName);
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation()
    {
      public Object then(Task task)
      {
        ((TextView) actionBarView.findViewById(com.facebook.R.id.action_bar_title)).setText(skin.title);
        // The header-only list becomes this task's result, which the next step reads through
        // getResult.
        return buildHeaderItems();
      }
    }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation()
    {
      public Object then(Task task)
      {
        ItemList local = (ItemList)task.getResult();
        // Replaces the whole adapter list with the header, so items from a previous skin
        // disappear.
        adapter.setItems(local);
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation()
    {
      public Object then(Task task)
      {
        JumpActionStatistic.InstanceHolder.getInstance().startJumpTracker("theme_detail_request_time");
        requestStartTime = System.currentTimeMillis();
        // An empty category selects the ranking list, which loads a single page; otherwise the
        // first page of related skins is fetched and filtered.
        if (TextUtils.isEmpty(skin.category)) {
          return loadRankingSkins();
        }
        return buildItems(loadRelatedSkins());
      }
    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation()
    {
      public Object then(Task task)
      {
        // A faulted fetch is counted with its own statistic id.
        if (task.isFaulted()) {
          StatisticUtil.recordId(100529);
        }
        requestEndTime = System.currentTimeMillis();
        // The elapsed milliseconds are recorded as a string.
        StatisticUtil.recordValue(200436, requestEndTime - requestStartTime + "");
        JumpActionStatistic.InstanceHolder.getInstance().endJumpTracker("theme_detail_request_time");
        ItemList local = (ItemList)task.getResult();
        
        List<Object> oldList = (List<Object>) adapter.data;
        
        // The loaded items are appended only when the list already holds items
        int oldSize = (oldList!= null)? oldList.size() : 0;
        if (oldSize > 0) {
          // adapter.data is the list instance itself, so the new items are appended in place after
          // the header.
          oldList.addAll(local);
        }
        adapter.setItems(oldList);
        
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }
  
  private List<Object> buildItems(List<SkinItem> skinItems)
  {
    // The clock picks the starting placeholder color. Example: with 5 colors and a time ending in
    // 13, position is 3, so items 0, 1 and 2 get colors 3, 4 and 0.
    int position = (int)(System.currentTimeMillis() % GalleryListFragment.placeholderColors.length);
    int len = GalleryListFragment.placeholderColors.length;
    
    // Seeded with the current skin's package and every skinName in SkinThemeManager's list.
    // Set.add returns false for names already present, so those skins and repeats within the
    // response are dropped, keeping the first occurrence.
    Set<String> duplicates = new HashSet();
    
    List<SkinEntry> subscribedSkins = SkinThemeManager.getInstance().skinList;
    duplicates.add(skin.packageName);
    for (SkinEntry entry : subscribedSkins) {
      duplicates.add(entry.skinName);
    }
    List<SkinItem> filteredSkinItems = new ArrayList();
    for (SkinItem skinItem : skinItems) {
      if (duplicates.add(skinItem.packageName)) {
        filteredSkinItems.add(skinItem);
      }
    }
    List<Object> items = new ItemList();
    // When every item was filtered out, an empty list is returned and nothing is appended.
    if (filteredSkinItems.size() > 0)
    {
      // page has already been advanced, so 2 means the first loaded page
      if (page == 2)
      {
        CategoryTitleItem title = new CategoryTitleItem();
        title.title = "Related Themes";
        items.add(title);
      }
      for (int i = 0; i < filteredSkinItems.size(); i++)
      {
        RelatedSkinItem item = new RelatedSkinItem();
        item.skinItem = (filteredSkinItems.get(i));
        item.colorRes = GalleryListFragment.placeholderColors[((i + position) % len)];
        items.add(item);
      }
    }
    return items;
  }
  
  private void loadMore()
  {
    Task.call(new Callable()
    {
      public Object call()
      {
        // loadMore is reached only after a first page has advanced page past 1, so this check
        // normally adds the loader row.
        if (page > 1) {
          addLoadingItem();
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation()
    {
      public Object then(Task task)
      {
        // The network fetch and filtering run off the UI thread.
        return buildItems(loadRelatedSkins());
      }
    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation()
    {
      public Object then(Task task)
      {
        if (task.isCompleted())
        {
          // The loader row is removed before appending, so it never ends up in the middle of the
          // list.
          removeLoadingItem();
          ItemList local = (ItemList)task.getResult();
          List<Object> list = (List<Object>) adapter.data;
          int size = list != null ? list.size() : 0;
          if (size > 0) {
            list.addAll(local);
          }
          adapter.setItems(list);
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }
  
  private List<Object> loadRankingSkins()
  {
    loading = true;
    // A user counts as new within three days of switching to the keyboard, or when never switched
    long lastSwitchtime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_switch_to_default_ime_time", 0L);
    boolean newUser = (System.currentTimeMillis() - lastSwitchtime < 259200000L) || (lastSwitchtime == 0L);
    DisplayMetrics display = getResources().getDisplayMetrics();
    long updateTime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_skin_update_time", 0L);
    // The URL always asks for page 1; t carries the stored skin update time, and newuser is 1 or
    // 0.
    String url = ServerConfig.ApiUrls.hotRankUrl + "?page=1&app_version=449&system_version=" + Build.VERSION.SDK_INT + "&channel=" + App.getInstance().channel + "&width=" + display.widthPixels + "&height=" + display.heightPixels + "&country=" + Locale.getDefault().getCountry() + "&t=" + updateTime + "&newuser=" + (newUser ? 1 : 0);
    ServerJsonConverter converter = new ServerJsonConverter(new UrlFetcher(url));
    String json = converter.fetch();
    
    List<SkinItem> list = new ArrayList();
    if (!TextUtils.isEmpty(json))
    {
      StatisticUtil.recordId(101000);
      // page advances, but totalPages is set to 0, so the scroll condition page < totalPages stays
      // false and the ranking list never pages.
      page += 1;
      SkinRankingItem skinRankingItem = (SkinRankingItem)new Gson().fromJson(json, SkinRankingItem.class);
      list = skinRankingItem.list;
      totalPages = 0;
    }
    else
    {
      StatisticUtil.recordId(101001);
    }
    loading = false;
    // Filtered through buildItems, so the result is an ItemList ready to append.
    return buildItems(list);
  }
  
  private List<SkinItem> loadRelatedSkins()
  {
    loading = true;
    
    long lastSwitchtime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_switch_to_default_ime_time", 0L);
    boolean newUser = (System.currentTimeMillis() - lastSwitchtime < 259200000L) || (lastSwitchtime == 0L);
    // The request uses the current page value; page advances only after a non-empty response.
    StringBuilder url = new StringBuilder(ServerConfig.ApiUrls.listByCategoryUrlAlt).append("?app_version=").append(449).append("&system_version=").append(Build.VERSION.SDK_INT).append("&newuser=").append(newUser ? 1 : 0).append("&device=").append("android").append("&channel=").append(App.getInstance().channel).append("&country=").append(Locale.getDefault().getCountry()).append("&category=").append(skin.category).append("&page=").append(page);
    ServerJsonConverter converter = new ServerJsonConverter(new UrlFetcher(url.toString()));
    String json = converter.fetch();
    // The loader row is removed on the UI thread because the adapter's list is only changed there.
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        SkinDetailActivity.this.removeLoadingItem();
      }
    });
    List<SkinItem> list = new ArrayList<SkinItem>();
    if (!TextUtils.isEmpty(json))
    {
      StatisticUtil.recordId(101002);
      // totalPages comes from the response and enables scroll paging; each item is tagged with
      // source "theme-relate".
      page += 1;
      SkinRankingItem skinRankingItem = (SkinRankingItem)new Gson().fromJson(json, SkinRankingItem.class);
      list = skinRankingItem.list;
      totalPages = skinRankingItem.totalPage;
      for (SkinItem item : list) {
        item.source = "theme-relate";
      }
    }
    else
    {
      StatisticUtil.recordId(101003);
    }
    loading = false;
    return list;
  }
  
  private ItemList buildHeaderItems()
  {
    ItemList items = new ItemList();
    // If skin is null, an empty list is returned and no header is shown.
    if (skin != null)
    {
      SkinHeaderItem headerItem = new SkinHeaderItem();
      headerItem.skinItem = skin;
      items.add(headerItem);
    }
    return items;
  }
  
  private void removeLoadingItem()
  {
    List<Object> data = (List<Object>) adapter.data;
    if (data != null)
    {
      // Only the last element is checked, since addLoadingItem always appends the loader at the
      // end.
      Object lastItem = data.get(data.size() - 1);
      if ((lastItem instanceof LoadingItem))
      {
        data.remove(lastItem);
        adapter.setItems(data);
      }
    }
  }
  
  private void addLoadingItem()
  {
    List<Object> data = (List<Object>) adapter.data;
    if (data != null)
    {
      // Adds at most one loader row; a second call while one is showing changes nothing.
      Object lastItem = data.get(data.size() - 1);
      if (!(lastItem instanceof LoadingItem))
      {
        data.add(new LoadingItem());
        adapter.setItems(data);
      }
    }
  }
  
  final class GridSpacingDecoration
          extends RecyclerView.ItemDecoration
  {
    private GridSpacingDecoration() {}
    
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
      Context context = parent.getContext();
      RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
      // Applies only to related skin cells. A left-column cell (span index 0) gets 16dp outside
      // and 4dp inside, and the right column is mirrored, giving 16dp side margins and an 8dp gap
      // between the columns.
      if ((holder != null) && ((holder instanceof RelatedSkinAdapter.RelatedViewHolder)))
      {
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
        int position = layoutParams.getSpanIndex();
        if (position == 0)
        {
          outRect.left = DisplayUtils.dipToPx(context, 16.0F);
          outRect.right = DisplayUtils.dipToPx(context, 4.0F);
        }
        else
        {
          outRect.left = DisplayUtils.dipToPx(context, 4.0F);
          outRect.right = DisplayUtils.dipToPx(context, 16.0F);
        }
      }
    }
  }
}
