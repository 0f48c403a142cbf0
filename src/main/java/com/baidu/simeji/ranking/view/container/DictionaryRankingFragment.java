/*
 * Runs the dictionary ranking screen: a banner above a three-page pager of ranking lists
 * (trending, top, latest), with a header that translateHeader slides up. createContentView builds
 * the pages, banner and tabs, then refreshData requests the first page of the rising list, and the
 * answer arrives through onSuccess or onFailure, which switch between the base class's progress,
 * error and content views. A successful load may show a one-time new-emoji guide in
 * SkinIndexActivity. When that guide becomes GONE, guideReady is set and showGuideRunnable starts
 * a timed Bolts task chain that shows, then dismisses, a share guide popup pointing at a row of
 * the first list. guideHandler, tabsReady, guideReady and userSwiped tie that chain to resume,
 * pause and pager swipes.
 */
package com.baidu.simeji.ranking.view.container;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.common.statistic.JumpActionStatistic;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.ranking.model.api.PageLoader;
import com.baidu.simeji.ranking.model.api.RankingUrls;
import com.baidu.simeji.ranking.widget.RankingListBanner;
import com.baidu.simeji.ranking.widget.RankingViewPagerTab;
import com.baidu.simeji.ranking.widget.pager.RankingPagerAdapter;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.fetch.FetchCallback;
import com.baidu.simeji.widget.NoScrollViewPager;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.baidu.simeji.ranking.widget.RankingAdapter;
public class DictionaryRankingFragment extends BaseRankingFragment implements FetchCallback {

    public static final String TAG = "com.baidu.simeji.ranking.view.container.d";
    /**
     * TAB_TITLES and TAB_ICONS are indexed by page: entry i labels the page added i-th in
     * createContentView, so both arrays and the fragments list must keep the same order.
     */
    private static final int[] TAB_TITLES = {R.string.ranking_trending, R.string.ranking_top, R.string.ranking_latest};
    private static final int[] TAB_ICONS = {R.drawable.icon_trending_selector, R.drawable.icon_top_selector, R.drawable.icon_new_selector};

    /**
     * Only stores the parent category; showEmojiNewGuide later needs it non-null with categoryType
     * 0.
     */
    public static final DictionaryRankingFragment newInstance(RankingCategory category) {
        final DictionaryRankingFragment fragment = new DictionaryRankingFragment();
        fragment.category = category;
        return fragment;
    }

    private RankingListBanner banner;
    private RankingCategory category;
    public RankingViewPagerTab tabs;
    /**
     * Holds the page fragments in tab order; onPageSelected and the guide chain index it by
     * position and cast entries to RankingListFragment, so it must keep the three list pages at
     * positions 0 to 2.
     */
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dictionary_ranking, null);

        // Insertion order sets the tab index, and the last argument repeats that index. The fourth
        // argument is the list type handed to RankingAdapter: 1 for top, 2 for the other two.
        // A view created again keeps the three pages it has, which the pager finds again.
        if (fragments.isEmpty()) {
            fragments.add(RankingListFragment.create(topImage, "All-Hot", RankingUrls.RISE_RANK_URL, 2, 0));
            fragments.add(RankingListFragment.create(topImage, "All-Top", RankingUrls.TOP_LIST_URL, 1, 1));
            fragments.add(RankingListFragment.create(topImage, "All-New", RankingUrls.NEW_LIST_URL, 2, 2));
        }

        headerView = rootView.findViewById(R.id.header);
        banner = (RankingListBanner) rootView.findViewById(R.id.banner);
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // The banner keeps a 360:112 width-to-height ratio with integer division, e.g. a 1080 px
        // wide screen gives 1080 * 112 / 360 = 336 px.
        bannerHeight = getResources().getDisplayMetrics().widthPixels * 112 / 360;
        layoutParams.height = bannerHeight;
        topImage.setVisibility(View.INVISIBLE);
        headerView = rootView.findViewById(R.id.header);
        // The header spans banner plus tab strip; RankingListFragment gives each list a
        // placeholder header of the same height, so the first rows start below it.
        headerView.getLayoutParams().height = bannerHeight + getResources().getDimensionPixelSize(R.dimen.ranking_tab_height);

        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setNoScroll(false);
        tabs = (RankingViewPagerTab) rootView.findViewById(R.id.skin_view_pager_tabs);
        pagerAdapter = new RankingPagerAdapter(getContext(), getChildFragmentManager(), fragments, TAB_TITLES);
        // bind the tab strip to the pager and rebuild its tabs
        if (tabs.viewPager != null) {
            tabs.viewPager.addOnPageChangeListener(null);
        }
        // The tab strip listens to the pager for scroll and selection, and its titles and icons
        // follow the same index order as the pages.
        tabs.viewPager = viewPager;
        tabs.viewPager.addOnPageChangeListener(tabs);
        tabs.titleIds = TAB_TITLES;
        tabs.iconIds = TAB_ICONS;
        tabs.updateTabs();
        // delegate is the listener supplied by getPageChangeListener(); each callback of the
        // wrapper below does its own work first and then forwards to it, so that handling is kept.
        final ViewPager.OnPageChangeListener delegate = getPageChangeListener();
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Each known position records its page name and calls scheduleReload on that page,
                // which after 50 ms shows the page's network error view and sets its shouldReload
                // flag; other positions only reach the delegate.
                switch (position) {
                    case 0:
                        StatisticUtil.recordValue(200201, "All-Hot");
                        ((RankingListFragment) fragments.get(position)).scheduleReload();
                        break;
                    case 1:
                        StatisticUtil.recordValue(200201, "All-Top");
                        ((RankingListFragment) fragments.get(position)).scheduleReload();
                        break;
                    case 2:
                        StatisticUtil.recordValue(200201, "All-New");
                        ((RankingListFragment) fragments.get(position)).scheduleReload();
                        break;
                    default:

                        break;
                }
                delegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                delegate.onPageScrollStateChanged(state);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Page 0 is the trending list, which uses the same rising-rank URL that refreshData
        // requests.
        viewPager.setCurrentItem(0);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages none is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);

        final int headerHeight = getResources().getDimensionPixelSize(R.dimen.ranking_tab_height);
        expandedOffset = bannerHeight + headerHeight;
        collapsedOffset = bannerHeight + headerHeight;
        // minTranslation caps how far translateHeader moves the header: -(banner + tab) + tab =
        // -bannerHeight, so the banner can leave the screen while the tab strip stays visible.
        minTranslation = -expandedOffset + headerHeight;

        // Starts a new request each time the view is created.
        refreshData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        EmojiManager.getInstance().refresh(getContext());

        // Removing first leaves at most one pending guide attempt; it fires 1.5 s after resume.
        guideHandler.removeCallbacks(showGuideRunnable);
        guideHandler.postDelayed(showGuideRunnable, 1500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending attempt; a chain already running ends its wait loop once isResumed()
        // turns false.
        guideHandler.removeCallbacks(showGuideRunnable);
    }

    @Override
    public void translateHeader(int offset) {
        // The header moves up by the scroll offset, clamped at minTranslation, and the banner
        // moves a third as far the other way. With bannerHeight 336: offset 100 gives -100 and
        // banner +33.3; offset 500 clamps to -336 and banner +112.
        float translation = Math.max(-offset, minTranslation);
        headerView.setTranslationY(translation);
        banner.setTranslationY(-translation / 3);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // topImage stays hidden until a result arrives; onSuccess and onFailure show it again.
        topImage.setVisibility(View.GONE);
        banner.refresh();
        //开始请求
        requestStartTime = System.currentTimeMillis();
        // 开启jump跟踪
        JumpActionStatistic.InstanceHolder.getInstance().startJumpTracker("rank_page_request_time");

        // Loads page 1 of the rising list with this fragment as FetchCallback; the result comes
        // back to onSuccess or onFailure.
        PageLoader.loadPage(1, RankingUrls.RISE_RANK_URL, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The popup is built once and reused by later runs; shareGuideAnchor is the list row it points
     * at.
     */
    PopupWindow shareGuidePopup;
    View shareGuideAnchor;

    /**
     * guideReady is set only when the new-emoji guide becomes GONE and is cleared once the share
     * guide is positioned; tabsReady is set by showGuideRunnable and cleared while the pager drags
     * or settles; userSwiped skips the chain's first 1.5 s wait.
     */
    boolean guideReady = false;
    private boolean tabsReady = false;
    boolean userSwiped = false;
    /**
     * Set true after a successful load; tryShowGuide requires it.
     */
    private boolean needsGuide;

    /**
     * Runs on guideHandler's thread. Only with guideReady also true does it start the Bolts chain,
     * which alternates background sleeps with UI-thread work: wait, wait until visible, place and
     * show the popup, wait 2 s, allow tap-to-dismiss, wait 3 s, then dismiss.
     */
    private Runnable showGuideRunnable = new Runnable() {

        @Override
        public void run() {
            tabsReady = true;
            if (tabsReady && guideReady) {
                bolts.Task.callInBackground(new Callable<Object>() {

                    @Override
                    public Object call() throws Exception {
                        // A user who has already swiped skips this first delay.
                        if (!userSwiped) {
                            Thread.sleep(1500);
                        }
                        return null;
                    }
                }).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) throws Exception {
                        // No executor is given, so this continues on the background thread that
                        // finished the previous step and the 300 ms polling stays off the UI
                        // thread. It waits until the page is visible and getParentFragment() is a RankingCategory
                        // with categoryType 0, or stops once the fragment is paused or destroyed;
                        // onResume starts the sequence again.
                        while (isResumed() && (!isPageVisible() || !(getParentFragment() instanceof RankingCategory && ((RankingCategory) getParentFragment()).categoryType == 0))) {
                            //等待屏幕可视
                            Thread.sleep(300);
                        }
                        return null;
                    }
                }).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) throws Exception {
                        return null;
                    }
                }).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) throws Exception {
                        // A wait that stopped at a pause shows nothing and keeps guideReady.
                        if (!isPageVisible()) {
                            return null;
                        }
                        // The anchor is the third child of the first list's ListView; ListView
                        // children are only the laid-out rows, header placeholder included, so
                        // with fewer than three the chain shows nothing.
                        if(fragments.get(0) instanceof RankingListFragment) {
                            ListView server = ((RankingListFragment) fragments.get(0)).listView;
                            if (server != null) {
                                shareGuideAnchor = server.getChildAt(2);
                            }
                            if (shareGuideAnchor == null) {
                                return null;
                            }
                        }

                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View contentView = inflater.inflate(R.layout.popwindow_share_guide, null);
                        View popContent = contentView.findViewById(R.id.pop_content);

                        if (shareGuidePopup == null) {
                            shareGuidePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            shareGuidePopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            shareGuidePopup.setOutsideTouchable(false);
                        }

                        // 54 dp left inset for the popup content, converted to pixels for the
                        // screen density.
                        int padding = DisplayUtils.dipToPx(getActivity(), 54f);

                        // The popup is placed and shown only while this stored flag is false.
                        if (!AlredorMultiProcessPreference.getBooleanPreference(getContext(), "key_ranking_share_guide_shown", false)) {
                            if (shareGuideAnchor != null) {
                                Rect rect = new Rect();
                                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                                // The top of the visible display frame is used as the status bar
                                // height and subtracted from the anchor's screen position.
                                int statusBarHeight = rect.top;
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) popContent.getLayoutParams();
                                params.leftMargin = padding;
                                int[] location = new int[2];
                                shareGuideAnchor.getLocationOnScreen(location);
                                // The content's top edge lands on the anchor's vertical middle:
                                // anchor at y 800, status bar 72 and height 200 give 800 - 72 +
                                // 100 = 828.
                                params.topMargin = location[1] - statusBarHeight + shareGuideAnchor.getMeasuredHeight() / 2;
                                popContent.setLayoutParams(params);
                                if (!shareGuidePopup.isShowing()) {
                                    if (isPageVisible()) {
                                        // Posting defers showAtLocation to viewPager's message
                                        // queue; any exception it throws is logged rather than
                                        // propagated.
                                        viewPager.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    shareGuidePopup.showAtLocation(viewPager, Gravity.TOP | Gravity.START, 0, 0);
                                                } catch (Exception e) {
                                                    DebugLog.e(e);
                                                }
                                            }
                                        });
                                    }
                                }
                                // Cleared only on this path, so a run that stops earlier leaves
                                // guideReady set for the next attempt.
                                guideReady = false;
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) throws Exception {
                        // For these 2 s the background has no click listener, so a tap does not
                        // close the guide.
                        Thread.sleep(2000);
                        return null;

                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) throws Exception {
                        if (shareGuidePopup != null) {
                            // From now on a tap on the popup background dismisses it.
                            shareGuidePopup.setOutsideTouchable(true);
                            shareGuidePopup.getContentView().findViewById(R.id.pop_bg).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (shareGuidePopup != null && shareGuidePopup.isShowing()) {
                                        shareGuidePopup.dismiss();
                                    }
                                }
                            });
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) throws Exception {
                        Thread.sleep(3000);
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) throws Exception {
                        // Closes the guide 3 s later if the user has not tapped it away.
                        if (shareGuidePopup != null && shareGuidePopup.isShowing()) {
                            shareGuidePopup.dismiss();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

        }
    };

    /**
     * A Handler created without a Looper binds to the constructing thread's looper, so
     * showGuideRunnable runs on that thread.
     */
    private Handler guideHandler = new Handler();
    /**
     * Set from outside this class; tryShowGuide needs it together with needsGuide.
     */
    public boolean visibleToUser;
    private int bannerHeight;

    /**
     * Proceeds only after data has loaded and while visibleToUser is true.
     */
    public void tryShowGuide() {
        if (needsGuide && visibleToUser) {
            showEmojiNewGuide();
        }
    }

    /**
     * After 200 ms, shows SkinIndexActivity's rankingNewGuide once: only when the activity is on
     * tab 3, this fragment's category has categoryType 0 and the stored int is 0. It saves 1
     * before showing, so later calls find 1 and stop.
     */
    private void showEmojiNewGuide() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        if (activity instanceof SkinIndexActivity) {
                            if (category != null) {
                                if (((SkinIndexActivity)activity).tabPosition == 3) {
                                    if (category.categoryType == 0) {
                                        int saved = AlredorMultiProcessPreference.getIntPreference(getContext(), "key_ranking_emoji_new_guide_show", 0);
                                        if (saved == 0) {
                                            AlredorMultiProcessPreference.saveIntPreference(getContext(), "key_ranking_emoji_new_guide_show", 1);
                                            final SkinIndexActivity mainActivity = (SkinIndexActivity)activity;
                                            if (mainActivity.rankingNewGuide != null) {
                                                mainActivity.rankingNewGuide.setVisibility(View.VISIBLE);
                                                mainActivity.rankingNewGuide.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        v.setVisibility(View.GONE);
                                                    }
                                                });
                                                // Fades in over 100 ms, then fades out for 30 ms
                                                // after a 1.5 s delay; only the tap listener sets
                                                // the view GONE.
                                                Animation animation = new AlphaAnimation(0.1f, 1.0f);
                                                animation.setDuration(100);
                                                animation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        if (mainActivity.rankingNewGuide == null) {
                                                            return;
                                                        }
                                                        Animation hiddenAnimation = new AlphaAnimation(1.0f, 0.0f);
                                                        hiddenAnimation.setDuration(30);
                                                        hiddenAnimation.setStartOffset(1500);
                                                        mainActivity.rankingNewGuide.startAnimation(hiddenAnimation);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {
                                                    }
                                                });
                                                mainActivity.rankingNewGuide.startAnimation(animation);
                                            }
                                            final LinearLayout guideView = mainActivity.rankingNewGuide;
                                            // The tag caches the last seen visibility so the
                                            // layout listener reacts only to changes; when the
                                            // guide turns GONE it sets guideReady and schedules
                                            // showGuideRunnable 1.5 s later, so the share guide
                                            // follows the emoji guide.
                                            guideView.setTag(guideView.getVisibility());
                                            guideView.getViewTreeObserver().addOnGlobalLayoutListener(
                                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                                        @Override
                                                        public void onGlobalLayout() {
                                                            int curVisibility = guideView.getVisibility();
                                                            if ((Integer) guideView.getTag() != curVisibility) {
                                                                guideView.setTag(guideView.getVisibility());
                                                                if (curVisibility == View.GONE) {
                                                                    guideReady = true;
                                                                    guideHandler.removeCallbacks(showGuideRunnable);
                                                                    guideHandler.postDelayed(showGuideRunnable, 1500);
                                                                }
                                                            }
                                                        }
                                                    }
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onPagerScrollStateChanged(int state) {
        // Any scroll state marks a swipe. Dragging or settling cancels the pending guide and
        // clears tabsReady; returning to idle schedules it again 1.5 s later, so the guide waits
        // for the pager to rest.
        userSwiped = true;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            guideHandler.removeCallbacks(showGuideRunnable);
            guideHandler.postDelayed(showGuideRunnable, 1500);
        } else {
            tabsReady = false;
            guideHandler.removeCallbacks(showGuideRunnable);
        }
    }

    /**
     * Wall-clock times in ms around the rank request; their difference is recorded in onSuccess.
     */
    private long requestStartTime = 0;
    private long requestEndTime = 0;


    @Override
    public void onSuccess(final String result) {
        // An empty response is ignored and leaves the current views as they are.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        requestEndTime = System.currentTimeMillis();
        JumpActionStatistic.InstanceHolder.getInstance().endJumpTracker("rank_page_request_time");
        StatisticUtil.recordValue(200435, "" + (requestEndTime - requestStartTime));
        //收到rank数据成功回调
        StatisticUtil.recordId(100622);
        // While the banner is still loading, the same result is handed to onSuccess again every
        // 100 ms until banner.loading is false.
        if (banner.loading) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSuccess(result);
                }
            }, 100);
            return;
        }
        // The banner's tags decide success: non-null tags are cached under key_ranking_tag, and
        // null or empty tags go to onFailure with an empty message.
        if (banner.tags != null)
            AlredorMultiProcessPreference.saveStringPreference(getContext(), "key_ranking_tag", banner.tags.toString());
        if (banner.tags == null || banner.tags.length() == 0) {
            onFailure("");
            return;
        }

        // Only with an attached activity does it hide progress, clear shouldReload so becoming
        // visible does not load again, show topImage and try the emoji guide.
        if (getActivity() != null) {
            setProgressVisibility(View.GONE);
            shouldReload = false;
            topImage.setVisibility(View.VISIBLE);

            needsGuide = true;
            tryShowGuide();
        }
    }

    @Override
    public void onFailure(String msg) {
        // When getView() is null, the data is loaded again instead of showing the error view.
        if(getView() == null) {
            loadData();
            return;
        }
        StatisticUtil.recordId(100623);
        long lastInterval;
        // If refresh was tapped less than 1.5 s ago, the error view waits until 1.5 s after that
        // tap: a failure 400 ms after the tap posts it after 1100 ms. lastRetryTime is reset so
        // the next failure shows at once; a negative interval takes the else branch.
        if (lastRetryTime != 0 && ((lastInterval = System.currentTimeMillis() - lastRetryTime) >= 0) && lastInterval < 1500
                && handler != null) {
            lastRetryTime = 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNetworkErrorVisibility(View.VISIBLE);
                    // With shouldReload set, the next setUserVisibleHint(true) loads again.
                    shouldReload = true;
                    topImage.setVisibility(View.VISIBLE);
                }
            }, 1500 - lastInterval);
        } else {
            topImage.setVisibility(View.VISIBLE);
            setNetworkErrorVisibility(View.VISIBLE);
            shouldReload = true;
        }
    }
}
