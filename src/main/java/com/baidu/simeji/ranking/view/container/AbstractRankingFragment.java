/*
 * Base fragment for a paged emoji ranking list. It wraps the view from createContentView in a
 * loading page that has progress and network-error overlays, and shows a cached ranking first. It
 * then requests pages from PageLoader and fills the adapter as results arrive. loadData shows
 * progress and starts the load, PageLoader answers through onSuccess or onFailure, and the list's
 * onLoad asks for the next page. The shared flags shouldReload, cacheApplied, cacheInvalid and
 * networkLoaded decide whether a visibility change or refresh sends another request, and
 * currentPage tracks the page pending or shown.
 */
package com.baidu.simeji.ranking.view.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.baidu.simeji.ranking.widget.base.RankingBaseFragment;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.skins.SkinManager;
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

public abstract class AbstractRankingFragment extends RankingBaseFragment implements FetchCallback, AutoListView.OnLoadListener {
   /**
    * A type starting with RISE_RANK_URL is parsed in onSuccess as an object holding md5 and list;
    * any other type is parsed as a bare JSON array.
    */
   public String rankingType = RankingUrls.RISE_RANK_URL;
   public String query = "";
   public String category = "All-Hot";
   public ImageView topImage;
   public RankingAdapter adapter;
   public RankingListView listView;
   protected Handler handler = new Handler();
   /**
    * Time of the last click on the error view's refresh button; 0 means none is pending, and
    * onFailure resets it to 0 after using it.
    */
   protected long lastRefreshTime = 0;
   /**
    * Stays true until a non-empty page is parsed, and a first-page onFailure sets it back; while
    * true, becoming visible or scheduleReload starts loadData.
    */
   boolean shouldReload = true;
   private View progressView;
   private FrameLayout contentLayout;
   private ViewStub errorViewStub;
   /**
    * 1-based page last requested; onLoad raises it and a failed later page lowers it back.
    */
   private int currentPage = 1;
   private int maxPage = 1;
   /**
    * applyCachedData sets this before anything else, so the cache is used at most once per
    * fragment instance.
    */
   private boolean cacheApplied = false;
   /**
    * Set when the model reports a version reset, so a later applyCachedData empties the cache
    * instead of showing it.
    */
   private boolean cacheInvalid = false;
   /**
    * Once a non-empty page arrives, loadRankingData stops asking the network for currentPage.
    */
   private boolean networkLoaded = false;
   private View rootView;
   private LinkedList<DicRankingData> cachedRankings;
   public View.OnClickListener itemClickListener = new View.OnClickListener() {

   @Override
   public final void onClick(View view) {
     // Clicks that ClickThrottle rejects are dropped, for both items and the add button.
     if(ClickThrottle.isThrottled()) {
       return;
     }
   
     int id = view.getId(); 
     if(id != R.id.add) {
       // An item click records the category, and only when the view carries an ItemHolder tag does
       // it open the menu dialog for that data and mark the share guide as shown; ids other than
       // add and item_container are ignored.
       if(id == com.zalbetia.R.id.item_container) {
         Object tag = view.getTag();
         StatisticUtil.recordValue(200203, AbstractRankingFragment.this.category);
         if(tag instanceof RankingAdapter.ItemHolder) {
           RankingMenuDialog.show(AbstractRankingFragment.this.getFragmentManager(), ((RankingAdapter.ItemHolder)tag).data, AbstractRankingFragment.this.category);
           AlredorMultiProcessPreference.saveBooleanPreference(AbstractRankingFragment.this.getAppContext(), "key_ranking_share_guide_shown", true);
         }
       }
       return;
     }
   
     StatisticUtil.recordValue(200207, AbstractRankingFragment.this.category);
     SoundManager.getInstance().playKeyFeedback(view);
     // Inside SkinIndexActivity the skin manager must be ready; if it is not, it is prepared and
     // this click ends without starting SelfActivity.
     if(AbstractRankingFragment.this.getActivity() != null && AbstractRankingFragment.this.getActivity() instanceof SkinIndexActivity && !SkinManager.getInstance().isReady(AbstractRankingFragment.this.getAppContext())) {
       SkinManager.getInstance().prepare(AbstractRankingFragment.this.getActivity());
       return;
     }
   
     SelfActivity.start(false);
   }
   };

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    FrameLayout root_view = (FrameLayout)inflater.inflate(com.zalbetia.R.layout.rank_parallex_loading_page, null);
    this.contentLayout = (FrameLayout)root_view.findViewById(com.zalbetia.R.id.layout);
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)this.contentLayout.getLayoutParams();
    // Clears whatever margins the layout gives the content layout.
    params.setMargins(0, 0, 0, 0);
    this.errorViewStub = (ViewStub)root_view.findViewById(com.zalbetia.R.id.network_error_vs);
    this.progressView = root_view.findViewById(com.zalbetia.R.id.progressview);
    this.progressView.setClickable(true);
    // Index 0 puts the content beneath the progress and error overlays already in the frame, so
    // they draw on top of it.
    root_view.addView(this.createContentView(inflater, container, savedState), 0);
    this.rootView = root_view;
    // Touches that no child consumes end here, so they do not pass to views behind this page.
    this.rootView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
          return true;
        }
    });
    return this.rootView;
  }

  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public final void onUserVisibilityChanged(boolean visible) {
    // Loads before notifying super, and only while no non-empty network page has arrived.
    if(visible && this.isAttachedToUi() && this.shouldReload) {
      this.loadData();
    }
    super.onUserVisibilityChanged(visible);
  }

  /**
   * Takes View.VISIBLE (0) or View.GONE (8). Calls setNetworkErrorVisible only with View.GONE, which never
   * calls back, so the two methods cannot recurse endlessly.
   */
  private void setLoadingVisible(int visible) {
    if(this.progressView == null) {
      return;
    }
    if(visible == View.VISIBLE) {
      this.contentLayout.setVisibility(View.VISIBLE);
      this.progressView.setVisibility(View.VISIBLE);
      this.setNetworkErrorVisible(View.GONE);
    }
    else {
      this.progressView.setVisibility(View.GONE);
      // The content layout collapses only when neither progress nor error is showing; the else
      // branch of setNetworkErrorVisible mirrors this rule.
      if(this.errorViewStub.getVisibility() == View.GONE) {
        this.contentLayout.setVisibility(View.GONE);
      }
    }
  }
  
  public final void setNetworkErrorVisible(int visible) {
    if(this.errorViewStub == null) {
      return;
    }
    if(visible == View.VISIBLE) {
      // Passing GONE cannot call back here with VISIBLE, so showing the error always hides the
      // progress first.
      this.setLoadingVisible(View.GONE);
      this.errorViewStub.setVisibility(View.VISIBLE);
      this.contentLayout.setVisibility(View.VISIBLE);
      View button;
      // The refresh button is looked up in the content view first, then in the root; if neither
      // holds it, the error shows without a click handler.
      if(this.contentView != null) {
        button = this.contentView.findViewById(com.zalbetia.R.id.refresh);
      }
      else {
        if(this.rootView == null) {
          return;
        }
        button = this.rootView.findViewById(com.zalbetia.R.id.refresh);
      }
      if(button == null) {
        return;
      }
      ((Button)button).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Recorded so that if this reload fails quickly, onFailure keeps the progress up until 1.5
        // s have passed.
        AbstractRankingFragment.this.lastRefreshTime = System.currentTimeMillis();
        AbstractRankingFragment.this.loadData();
      }
      });
    }
    else {
      this.errorViewStub.setVisibility(View.GONE);
      if(this.progressView.getVisibility() == View.GONE) {
        this.contentLayout.setVisibility(View.GONE);
      }
    }
    }

  @Override
  public final Context getAppContext() {
    Activity activity = this.getActivity();
    Context result;
    // Uses the activity's application context while attached, and App's application context
    // otherwise.
    if(activity != null) {
      result = activity.getApplicationContext();
    }
    else {
      result = App.getInstance().getApplicationContext();
    }

    return result;
  }

  @Override
  public final void onResumeRefresh() {
    super.onResumeRefresh();
    this.refreshAdapter();
  }

  public final void refreshAdapter()
  {
    // Re-applies the model's marked state to the items already shown, so marks changed elsewhere
    // appear on resume, then redraws.
    if (this.adapter != null) {
      ArrayList<Object> items = this.adapter.items;
      if (items != null)
        EmojiRankingModel.getInstance().applyMarkedState(items);
      this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * Loads the page on the next turn of the main loop, if it is still waiting for its data.
   */
  public final void scheduleReload() {
    this.handler.post(new Runnable() {
      @Override
      public void run() {
        // Checked when the runnable runs, not when it is posted, because a load may have succeeded
        // or the fragment may have detached in between.
        if (AbstractRankingFragment.this.shouldReload && AbstractRankingFragment.this.isAttachedToUi()) {
          AbstractRankingFragment.this.loadData();
        }
      }
    });
  }

  public final void loadData() {
    // Shows progress first; onSuccess or a first-page onFailure hides it again.
    this.setLoadingVisible(View.VISIBLE);
    this.loadRankingData();
  }

  private void loadRankingData() {
    Object cached = EmojiRankingModel.getInstance().loadData();
    // If the model returns anything but a LinkedList, the list from an earlier call is kept.
    if ((cached instanceof LinkedList)) {
      this.cachedRankings = ((LinkedList)cached);
    }
    // A non-empty cache fills the adapter once before the network answers, so the list is not
    // blank while it waits.
    if ((!this.cacheApplied) && (this.cachedRankings != null) && (this.cachedRankings.size() > 0)) {
      applyCachedData();
    }
    // Skipped once a non-empty network page has arrived.
    if (!this.networkLoaded)
      PageLoader.loadPage(this.currentPage, this.rankingType, this);
  }

  @Override
  public final void releaseAdapter() {
    super.releaseAdapter();
    if (this.adapter != null)
      this.adapter.release();
  }

  @Override
  public final void handleActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final void onSuccess(String rankingContent) {
    // Empty responses and responses after detach are dropped without touching the loading state.
    if (TextUtils.isEmpty(rankingContent)) {
      return;
    }
    if (getActivity() == null) {
      return;
    }

    EmojiRankingModel rankingModel = EmojiRankingModel.getInstance();

    // After a version reset the cached list must not be shown: the flag stops applyCachedData, and
    // the adapter is emptied before new data goes in.
    if (rankingModel.resetOnVersionChange()) {
      this.cacheInvalid = true; 
      if(this.adapter != null) {
        this.adapter.setData((LinkedList) null);
      }
    }

    this.setLoadingVisible(View.GONE);
    if(this.listView == null) {
      return;
    }
    this.topImage.setVisibility(View.VISIBLE);
    this.listView.addFooter();
    ArrayList<Object> dataList = new ArrayList<>();
    try {
      JSONArray array;
      // The md5 of a rise-ranking body is saved to a multi-process preference, and its list holds
      // the entries; other types send the array alone.
      if((!TextUtils.isEmpty(this.rankingType)) && this.rankingType.startsWith(RankingUrls.RISE_RANK_URL)) {
        JSONObject json = new JSONObject(rankingContent);
        String content_md5 = json.optString("md5");
        AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_cache_emoji_ranking_md5", content_md5);
        array = json.optJSONArray("list");
      }
      else {
        array = new JSONArray(rankingContent);
      }

      int length = array.length();
      int i;
      for(i = 0; i < length; ++i) {
        // id, title, emoji and vote are required and guid is optional; a missing required field
        // throws and ends the loop, but earlier entries stay in dataList, so if the third entry
        // lacks vote, two items are shown.
        JSONObject entry = array.getJSONObject(i);
        DicRankingData rawRankingData = new DicRankingData();
        rawRankingData.mId = entry.getString("id");
        rawRankingData.mGuid = entry.optString("guid");
        rawRankingData.mStroke = entry.getString("title");
        rawRankingData.mCandidate = entry.getString("emoji");
        rawRankingData.mMarkNum = entry.getInt("vote");
        dataList.add(rawRankingData);
      }
    }catch(JSONException e) {
      e.printStackTrace();
    }
    this.listView.setFooterVisible(View.VISIBLE);

    if(dataList.size() == 0) {
      this.listView.setResultSize(0);
    }
    else {
      // A non-empty page stops further automatic reloads; an empty one leaves the flags unchanged.
      this.networkLoaded = true;
      this.shouldReload = false;
      rankingModel.applyMarkedState(dataList);

      // Later pages append: with 20 items shown and 20 parsed for page 2, the adapter gets 40;
      // page 1 replaces the list.
      if(this.currentPage > 1 && this.adapter.items != null) {
        ArrayList<Object> merged = new ArrayList<>(this.adapter.items);
        merged.addAll(dataList);
        this.adapter.setData(merged);
      }
      else {
        this.adapter.setData(dataList);
      }
      this.listView.setResultSize(dataList.size());
    }
    // Footer and result size are set again for both outcomes, after the adapter holds its new
    // data.
    this.listView.addFooter();
    this.listView.setResultSize(dataList.size());
    // For the All-Hot category, the parent's guide is tried on a later main-loop turn through the
    // list's queue, after this update finishes.
    if(category.equals("All-Hot") && dataList.size() > 0) {
      final Fragment parentFragment = this.parentFragment;
      if(parentFragment instanceof DictionaryRankingFragment) {
        this.listView.postDelayed(new Runnable() {
          @Override
          public void run() {
            DictionaryRankingFragment fragment = (DictionaryRankingFragment)parentFragment;
            fragment.visibleToUser = true;
            fragment.tryShowGuide();
          }
        }, 0);
      }
    }


  }


  //
  // networkError
  //   network error show
  //   recover currentPage
  @Override
  public final void onFailure(String errorMsg) {
    // Only a first-page failure shows the error view and re-arms shouldReload; a failed later page
    // keeps what is already listed.
    if(this.currentPage == 1) {
      if(this.contentView == null) {
        // Before the content view exists, the error is shown after a 50 ms delay rather than at
        // once.
        this.handler.postDelayed(new Runnable() { 
            @Override
            public void run() {
              setNetworkErrorVisible(View.VISIBLE);
              shouldReload = true;
            }
          }, 50);
        return;
      }
      else {
        // keep the progress shown at least 1.5s after a manual refresh
        long refreshGap = System.currentTimeMillis() - this.lastRefreshTime;
        // Example: if the refresh was clicked and the failure came 400 ms later, the error shows
        // after a further 1100 ms; a refresh older than 1.5 s, or a negative gap, shows the error
        // at once.
        if(this.lastRefreshTime != 0 && refreshGap >= 0 && (refreshGap < 1500) && this.handler != null) {
          // Cleared so that a later failure without a new refresh click is not delayed.
          this.lastRefreshTime = 0;
          this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              setNetworkErrorVisible(View.VISIBLE);
              shouldReload = true;

            }
          }, 1500 - refreshGap);
          return;
        }
        else {
          this.setNetworkErrorVisible(View.VISIBLE);
          this.shouldReload = true;
        }

      }

    }
    else {
      // Steps back so the next onLoad requests the same page again, and passes -1 to the list as
      // the result size.
      this.currentPage--;
      this.listView.setResultSize(-1);
    }
    this.topImage.setVisibility(View.VISIBLE);
  }

  private void applyCachedData() {
    this.cacheApplied = true;
    // An invalid cache is emptied in place and never reaches the adapter.
    if (this.cacheInvalid) {
      if(this.cachedRankings != null) {
        this.cachedRankings.clear();
      }
      return;
    }

    if(this.adapter != null && this.cachedRankings != null) {
      EmojiRankingModel rankingModel = EmojiRankingModel.getInstance();
      // The cached list is handed back to the model before it becomes the adapter's data.
      rankingModel.persistList(this.cachedRankings);
      this.adapter.setData(this.cachedRankings);
    }
  }

  // onLoad
  //    loadPage by Listview notify onLoad
  @Override
  public void onLoad() {
    // maxPage keeps the highest page ever requested, even after a failure lowers currentPage.
    this.currentPage++;
    if(this.maxPage < this.currentPage) {
      this.maxPage = this.currentPage;
    }
    PageLoader.loadPage(this.currentPage, this.rankingType, this);
    if(this.currentPage > 1) {
      StatisticUtil.recordValue(200208, this.category);
    }


  }
}
