/*
 * Shows a paged list of skins loaded from server endpoints, under a banner header, with curated
 * category sections, a "You May Also Like" grid of two skins per row and an optional custom-area
 * entry. onAttach acquires the shared data provider. createContentView builds the adapter and
 * list, registers observers on that provider and calls startLoading, which shows any cached index
 * JSON first and then requests page 1. requestData starts up to three background Bolts tasks (hot
 * list, category index, custom area) and merges their results on the UI thread through updateList
 * into GalleryListAdapter.addItems, which deduplicates and rebuilds the rows. Scrolling to the end
 * calls onLoad for the next page, guarded by isRequesting; installed-skin and theme changes replay
 * the adapter's raw items to rebuild every row.
 */
package com.baidu.simeji.skins;

import com.baidu.alredor.skins.LoadStateFragment;
import com.baidu.alredor.skins.SkinIndexFragment;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import bolts.Continuation;
import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.ServerConfig;
import com.baidu.simeji.common.data.core.DataObserver;
import com.baidu.simeji.common.data.impl.DataManager;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.common.multitype.ItemList;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.common.statistic.JumpActionStatistic;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.preferences.SkinProcessPreference;
import com.baidu.alredor.self.SelfActivity;
import com.baidu.simeji.skins.content.adapter.holder.CategoryHeaderHolder;
import com.baidu.simeji.skins.content.adapter.holder.CategoryHolder;
import com.baidu.simeji.skins.content.adapter.holder.CustomAreaHolder;
import com.baidu.simeji.skins.content.adapter.holder.PairRowHolder;
import com.baidu.simeji.skins.content.adapter.holder.SkinHeaderHolder;
import com.baidu.simeji.skins.content.items.CategoryHeaderItem;
import com.baidu.simeji.skins.content.item.CategoryItem;
import com.baidu.simeji.skins.content.items.CustomAreaEntryItem;
import com.baidu.simeji.skins.content.items.PairRowItem;
import com.baidu.simeji.skins.content.model.SkinHeaderItem;
import com.baidu.simeji.skins.content.itemdata.CustomAreaImgItem;
import com.baidu.simeji.skins.content.itemdata.SkinIndexCategoryItem;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.baidu.simeji.skins.data.GalleryThemeData;
import com.baidu.simeji.skins.data.SkinDataProvider;
import com.baidu.simeji.skins.data.SkinLocalData;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.util.ClickThrottle;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.widget.AbstractHolderAdapter;
import com.baidu.simeji.widget.AutoListView;
import com.baidu.simeji.widget.ThemeListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GalleryListFragment extends LoadStateFragment implements
        com.baidu.simeji.skins.widget.WidgetCallback, AutoListView.OnLoadListener, ThemeListView.OnTipsListener {

    /**
     * Twelve color resources used as placeholder backgrounds for skin cells; the row builders pick
     * index (position + start) % 12, where start is the current time in milliseconds modulo 12, so
     * the palette offset changes from one rebuild to the next.
     */
    public static final int[] placeholderColors = {
            R.color.item_gallery_placeholderimage_color_1,
            R.color.item_gallery_placeholderimage_color_2,
            R.color.item_gallery_placeholderimage_color_3,
            R.color.item_gallery_placeholderimage_color_4,
            R.color.item_gallery_placeholderimage_color_5,
            R.color.item_gallery_placeholderimage_color_6,
            R.color.item_gallery_placeholderimage_color_7,
            R.color.item_gallery_placeholderimage_color_8,
            R.color.item_gallery_placeholderimage_color_9,
            R.color.item_gallery_placeholderimage_color_10,
            R.color.item_gallery_placeholderimage_color_11,
            R.color.item_gallery_placeholderimage_color_12
    };

    private GalleryListAdapter adapter;
    private GalleryListBanner banner;
    /**
     * Shared provider acquired in onAttach under "key_gallery_data" and released in onDestroy; the
     * adapter constructor copies this reference, so onAttach must run before createContentView
     * builds the adapter.
     */
    private SkinDataProvider dataManager;
    private SkinIndexFragment callback;
    private View tipsView;
    /**
     * True for instances made by newInstance; a failed request sets it back to false.
     */
    private boolean fromFactory;
    private CustomAreaHolder customAreaAdapter;
    /**
     * Last page requested, starting at 1; onLoad pre-increments it, and a failed later-page
     * request decrements it again so the next attempt asks for the same page.
     */
    private int page = 1;
    /**
     * Mirrors the persisted key_show_custom_skin_tips_time value; the custom-skin tip can only
     * show while it is below 5, and tapping the tip or the add button sets it to 5.
     */
    private int tipsShowCount = 0;

    // 数据是否已经加载完毕
    private boolean hasLoadedData = false;
    // 是否正在请求网络
    private boolean isRequesting = false;
    /**
     * Written by the list task on a background thread and read on the UI thread in updateList;
     * true when the server reports zero pages or the page just fetched is the last one.
     */
    private boolean hasNoMorePages;

    /**
     * Lowercase package names mapped to display names; addItems looks a skin's display name up in
     * installedKeys to decide whether to leave its click record alone.
     */
    private Map<String, String> skinNames = new TreeMap<>();

    /**
     * Set around each request; on success the difference in milliseconds is recorded as a
     * statistic value.
     */
    private long requestStartTime = 0L;
    private long requestEndTime = 0L;

    /**
     * Set when cached index rows were shown; on a failed first page it hides the full-screen
     * network error so the cached list stays visible.
     */
    boolean hasItems;

    public ThemeListView themeListView;
    /**
     * Checked after every finished request, successful or not, before calling firstShowAddView.
     */
    public boolean addViewShown;

    /**
     * One listener shared by the tips view, the add button and the skin pair rows (through
     * PairRowHolder); it dispatches on the view id and, for any other id, treats the view's tag as
     * the clicked skin.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
            // Returns before any branch runs whenever ClickThrottle.isThrottled reports true.
            if (ClickThrottle.isThrottled()) {
                return;
            }
            final int viewId = view.getId();
            switch (viewId) {
                case R.id.tips:
                    // When the skin manager is not ready the tap only starts preparation and
                    // nothing else happens; the user has to tap again.
                    if (!SkinManager.getInstance().isReady(getContext())) {
                        SkinManager.getInstance().prepare(getActivity());
                        break;
                    }
                    JumpActionStatistic.InstanceHolder.getInstance().startJumpTracker("skin_index_jump_to_image_picker_activity");
                    Intent customSkinIntent = new Intent(getContext(), SelfActivity.class);
                    customSkinIntent.putExtra("start_custom_skin", true);
                    customSkinIntent.putExtra("finish_when_cancel", true);
                    startActivity(customSkinIntent);
                    StatisticUtil.recordId(100425);
                    StatisticUtil.recordId(7);
                    // Setting the count to 5 and persisting it means later createContentView calls
                    // stop incrementing it and the data observer never shows the tip again.
                    tipsShowCount = 5;
                    themeListView.setShowTips(false);
                    SkinProcessPreference.putInt(getActivity(), "key_show_custom_skin_tips_time", tipsShowCount);
                    contentView.findViewById(R.id.tips_layout).setVisibility(View.INVISIBLE);
                    break;
                default:
                    // Skin cells carry their SkinItem as the view tag; a click with no tag, a tag
                    // of another type, no attached activity or an empty package name does nothing.
                    final Object tag = view.getTag();
                    final Activity activity = getActivity();
                    if (tag != null && tag instanceof SkinItem && activity != null) {
                        final SkinItem skinBean = (SkinItem) tag;
                        final String packageName = skinBean.packageName;
                        if (!TextUtils.isEmpty(packageName)) {
                            StatisticUtil.recordValue(200095, packageName);

                            StatisticUtil.recordValue(200379, SkinItem.createSource(skinBean.source));
                            // Clicked packages are kept as a JSON array string in a multi-process
                            // preference; empty or unparseable stored JSON starts a fresh array.
                            String keyJson = AlredorMultiProcessPreference.getStringPreference(activity, "key_gallery_apk_click_list", "");
                            JSONArray jsonArray;
                            if (TextUtils.isEmpty(keyJson)) {
                                jsonArray = new JSONArray();
                            } else {
                                try {
                                    jsonArray = new JSONArray(keyJson);
                                } catch (JSONException e) {
                                    jsonArray = new JSONArray();
                                }
                            }

                            // The package is appended only when no case-insensitive match is
                            // stored, e.g. a stored ["a.b"] plus a click on "A.B" leaves the array
                            // unchanged and skips the write.
                            boolean contains = false;
                            try {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // A non-string entry makes the cast throw; the catch logs it
                                    // and the scan stops with contains as it stood at that point.
                                    String storedPackage = (String) jsonArray.get(i);
                                    if (!TextUtils.isEmpty(storedPackage) && packageName.equalsIgnoreCase(storedPackage)) {
                                        contains = true;
                                    }
                                }
                            } catch (Exception e) {
                                DebugLog.e(e);
                            }

                            if (!contains) {
                                jsonArray.put(packageName);
                                AlredorMultiProcessPreference.saveStringPreference(activity, "key_gallery_apk_click_list", jsonArray.toString());
                            }

                            // The whole SkinItem is sent to SkinDetailActivity as Gson JSON under
                            // "skin_bean" and started for a result with request code 0.
                            final Gson gson = new Gson();
                            final Intent intent = new Intent();
                            intent.setClass(getActivity(), SkinDetailActivity.class);
                            intent.putExtra("skin_bean", gson.toJson(skinBean));
                            startActivityForResult(intent, 0);
                        }
                    }
                    break;
                // Add button: starts a shrink-and-fade animation on the button, then runs the same
                // readiness check and custom-skin launch as the tips branch; the animation plays
                // even when the skin manager is not ready.
                case com.facebook.R.id.add:
                    // The pivot is relative to the view itself, so the button shrinks to 20%
                    // about its centre while fading out over the same 200 ms.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.2F, 1.0F, 0.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    scaleAnimation.setDuration(200L);
                    scaleAnimation.setRepeatCount(0);
                    //使用AnimationSet组合缩放和渐变透明度动画
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
                    alphaAnimation.setDuration(200L);
                    // Passing true makes both child animations share the set's interpolator, so
                    // scale and fade stay in step over the 200 ms.
                    final AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    contentView.findViewById(com.facebook.R.id.add).startAnimation(animationSet);
                    if (!SkinManager.getInstance().isReady(getContext())) {
                        SkinManager.getInstance().prepare(getActivity());
                        break;
                    }
                    JumpActionStatistic.InstanceHolder.getInstance().startJumpTracker("skin_index_jump_to_image_picker_activity");
                    Intent pickerIntent = new Intent(getContext(), SelfActivity.class);
                    pickerIntent.putExtra("start_custom_skin", true);
                    pickerIntent.putExtra("finish_when_cancel", true);
                    startActivity(pickerIntent);
                    StatisticUtil.recordId(100425);
                    StatisticUtil.recordId(7);
                    tipsShowCount = 5;
                    themeListView.setShowTips(false);
                    SkinProcessPreference.putInt(getActivity(), "key_show_custom_skin_tips_time", tipsShowCount);
                    contentView.findViewById(R.id.tips_layout).setVisibility(View.INVISIBLE);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    break;
            }
        }
    };

    /**
     * Deletes every case-insensitive match of packageName from the stored click list and returns
     * whether any match was found; the array is written back only when something was removed.
     */
    private static boolean removeApkClick(Context context, String packageName) {
        String keyJson = AlredorMultiProcessPreference.getStringPreference(context, "key_gallery_apk_click_list", "");
        JSONArray jsonArray;
        if (TextUtils.isEmpty(keyJson)) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(keyJson);
            } catch (JSONException e) {
                jsonArray = new JSONArray();
            }
        }

        // Empty entries are left out of the rebuilt array, but that only reaches storage when a
        // match was also removed.
        JSONArray remaining = new JSONArray();
        boolean removed = false;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String storedPackage = (String) jsonArray.get(i);
                if (!TextUtils.isEmpty(storedPackage)) {
                    if (packageName.equalsIgnoreCase(storedPackage)) {
                        removed = true;
                    } else {
                        remaining.put(storedPackage);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }

        if (removed) {
            AlredorMultiProcessPreference.saveStringPreference(context, "key_gallery_apk_click_list", remaining.toString());
        }
        return removed;
    }

    /**
     * Stores the parent fragment, sets fromFactory and seeds skinNames with five package-to-name
     * pairs, all lowercase to match the lowercased keys addItems looks up.
     */
    public static android.support.v4.app.Fragment newInstance(final SkinIndexFragment skinIndexFragment) {
        final GalleryListFragment galleryListFragment = new GalleryListFragment();
        galleryListFragment.callback = skinIndexFragment;
        galleryListFragment.fromFactory = true;
        galleryListFragment.skinNames.put("com.adamrocker.android.input.alredor.global.theme.white", "Purity");
        galleryListFragment.skinNames.put("com.adamrocker.android.input.alredor.global.theme.blackboard", "Blackboard2");
        galleryListFragment.skinNames.put("com.adamrocker.android.input.alredor.global.theme.bubble", "Bubble");
        galleryListFragment.skinNames.put("com.adamrocker.android.input.alredor.global.theme.shiba", "Shiba MARU #1");
        galleryListFragment.skinNames.put("com.adamrocker.android.input.alredor.global.theme.coca", "Taste it！");
        return galleryListFragment;
    }

    /**
     * Builds the list UI in a fixed order: tip counter, adapter with one holder per row type, list
     * view with footer and banner header, observer registration, then startLoading; the observers
     * belong to the adapter, so it must exist before they are registered.
     */
    @Override
    public final View createContentView(final LayoutInflater inflater, final ViewGroup viewGroup,
                                        final Bundle savedInstanceState) {
        // 获取提示的时间
        this.tipsShowCount = SkinProcessPreference.getInt(getActivity(), "key_show_custom_skin_tips_time", 0);
        // The count is read before it is incremented, so the tip can still show on the visit that
        // brings the stored value to 5; once stored as 5 it is never incremented again.
        if (this.tipsShowCount < 5) {
            SkinProcessPreference.putInt(getActivity(), "key_show_custom_skin_tips_time", this.tipsShowCount + 1);
        }
        // Created here on the UI thread; the request continuation uses it to delay the network
        // error.
        handler = new Handler();

        final View contentView = inflater.inflate(R.layout.layout_stamp_list, null);
        this.contentView.findViewById(com.facebook.R.id.add).setOnClickListener(this.onClickListener);

        tipsView = this.contentView.findViewById(R.id.tips);

        // 构造Adapter
        adapter = new GalleryListAdapter(this);
        // PairRowHolder receives the shared click listener so skin cells use the same default
        // branch as the other clickable views.
        adapter.register(PairRowItem.class, new PairRowHolder(onClickListener));
        adapter.register(CategoryItem.class, new CategoryHolder());
        adapter.register(CategoryHeaderItem.class, new CategoryHeaderHolder());
        adapter.register(SkinHeaderItem.class, new SkinHeaderHolder());
        customAreaAdapter = new CustomAreaHolder();
        if (customAreaAdapter != null) {
            adapter.register(CustomAreaEntryItem.class, customAreaAdapter);
        }

        themeListView = (ThemeListView) contentView.findViewById(android.R.id.list);
        themeListView.setOnTipsListener(this);
        themeListView.setAddView(this.contentView);

        // The footer is added but hidden here; updateList makes it visible once rows arrive.
        themeListView.mResultSizeLimit = 0;
        themeListView.addFooter();
        themeListView.setFooterVisible(View.GONE);
        // 添加顶部Banner
        banner = (GalleryListBanner) inflater.inflate(R.layout.gallery_banner, themeListView, false);
        banner.bannerHeight = topMargin;
        final ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.height = topMargin;
        banner.setApplyCallBack(this);
        banner.setLayoutParams(layoutParams);
        banner.setApkSkins(adapter.entryKeys);
        themeListView.addHeaderView(banner);

        themeListView.setAdapter(adapter);
        themeListView.setOnLoadListener(this);
        ViewGroup.LayoutParams loadFullLp = themeListView.mLoadFull.getLayoutParams();
        loadFullLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        themeListView.mLoadFull.setLayoutParams(loadFullLp);

        // Registration only happens when onAttach obtained a provider; installed entries, themes
        // and local skin data each feed a different observer.
        if (dataManager != null && adapter != null) {
            dataManager.registerObserver(SkinThemeManager.TAG, adapter.entryObserver);
            dataManager.registerObserver(GalleryThemeData.TAG, adapter.themeObserver);
            dataManager.registerObserver(SkinLocalData.TAG, dataObserver);
        }
        // 刷新
        this.startLoading();
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Acquired here so the provider exists before createContentView builds the adapter and
        // registers observers.
        dataManager = (SkinDataProvider) DataManager.getInstance().acquire("key_gallery_data");
    }

    /**
     * Unregisters the same three observers, releases the "key_gallery_data" handle and clears the
     * field, then detaches the banner callback from this fragment.
     */
    @Override
    public void onDestroy() {
        if (dataManager != null) {
            dataManager.unregisterObserver(SkinThemeManager.TAG, adapter.entryObserver);
            dataManager.unregisterObserver(GalleryThemeData.TAG, adapter.themeObserver);
            dataManager.unregisterObserver(SkinLocalData.TAG, dataObserver);
            DataManager.getInstance().release("key_gallery_data");
            dataManager = null;
        }
        if (banner != null) {
            banner.setApplyCallBack(null);
        }

        super.onDestroy();
    }

    // region *********** loadData & parseData ***********

    @Override
    public void startLoading() {
        // Runs only until network data has loaded once: cached index JSON is shown at once when
        // present, otherwise a progress view, and the current page is requested in both cases.
        if (!hasLoadedData) {
            String cache = getCachedIndex();
            if (TextUtils.isEmpty(cache)) {
                showProgress(View.VISIBLE);
            } else {
                // Cached rows go through updateList with cache true, which sets hasItems but not
                // hasLoadedData, so the network request still follows.
                GalleryDataCollection result = new Gson().fromJson(cache, GalleryDataCollection.class);
                updateList(result, true);
            }
            requestData(page);
        }
    }

    /**
     * Called when the list reaches its end; checking isRequesting before the pre-increment keeps
     * an ignored call from skipping a page.
     */
    @Override
    public void onLoad() {
        // 每次滑动到最后加载
        if (isRequesting) {
            return;
        }
        requestData(++page);
    }

    /**
     * 请求数据
     *
     * @param requestedPage 页数
     */
    private void requestData(final int requestedPage) {
        // 请求过程中，禁止再次请求
        if (isRequesting) {
            return;
        }

        // Counts a request attempt; the success and failure counterparts are recorded in the
        // continuation.
        StatisticUtil.recordId(100609);

        requestStartTime = System.currentTimeMillis();

        // Set before any task starts and cleared only in the UI-thread continuation, so
        // overlapping scroll events cannot start a second request.
        isRequesting = true;

        if (requestedPage == 1) {
            JumpActionStatistic.InstanceHolder.getInstance().startJumpTracker("theme_home_page_request_time");
        } else {
            JumpActionStatistic.InstanceHolder.getInstance().startJumpTracker("theme_more_page_request_time");
        }
        // Order matters: index 0 is the hot list, index 1 the category index and index 2 the
        // custom area, and the continuation unpacks whenAllResult by these positions.
        List tasks = new ArrayList<>();
        // The category index is requested only for page 1; later pages fetch only the hot list.
        Task<List<SkinIndexCategoryItem>> indexTask = requestedPage == 1 ? Task
                .callInBackground(new Callable<List<SkinIndexCategoryItem>>() {
                    @Override
                    public List<SkinIndexCategoryItem> call() {
                        long t = AlredorMultiProcessPreference.getLongPreference(
                            getContext(),
                                "key_switch_to_default_ime_time", 0);
                        // A user counts as new when the stored switch time is less than three days
                        // old (3 * 24 * 3600 * 1000 = 259,200,000 ms).
                        int newUser = ((System.currentTimeMillis() - t) < 3 * 24 * 3600 * 1000L) ? 1 : 0;
                        // A time of 0 means never stored; without this line the elapsed time from
                        // 0 would be huge and mark the user as not new.
                        if(t == 0) newUser = 1;
                        String url = ServerConfig.ApiUrls.sectionListUrl + "?app_version=449"
                                + "&system_version=" + Build.VERSION.SDK_INT
                                + "&newuser=" + newUser
                                + "&channel=" + App.getInstance().channel;
                        String result = new ServerJsonConverter(new UrlFetcher(url)).fetch();
                        if (TextUtils.isEmpty(result)) {
                            // An empty response throws, which faults this task and so the combined
                            // whenAllResult task.
                            throw new RuntimeException(url + " data is null or can't parse");
                        }
                        List<SkinIndexCategoryItem> list = new Gson().fromJson(result,
                                new TypeToken<List<SkinIndexCategoryItem>>() {
                                }.getType());
                        // Each skin inside each category is tagged "manual", the source later
                        // recorded when the skin is clicked.
                        for (SkinIndexCategoryItem item : list) {
                            for (SkinItem i : item.list) {
                                i.source = "manual";
                            }
                        }
                        return list;
                    }
                })
                : null;

        // 请求皮肤列表
        Task<List<SkinItem>> listTask = Task.callInBackground(new Callable<List<SkinItem>>() {
            @Override
            public List<SkinItem> call() throws JSONException {
                // getResources and getContext run on the background thread, so the fragment has to
                // be attached when the task executes.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                long t = AlredorMultiProcessPreference.getLongPreference(
                        getContext(),
                        "key_switch_to_default_ime_time", 0);

                int newUser = (System.currentTimeMillis() - t < 3 * 24 * 3600 * 1000L) ? 1 : 0;
                if(t == 0) newUser = 1;

                // The stored skin update time is sent as the t parameter with the page request.
                long skinUpdateTime = AlredorMultiProcessPreference.getLongPreference(
                        App.getInstance(), "key_skin_update_time", 0);
                String url = ServerConfig.ApiUrls.hotRankUrl
                        + "?page=" + requestedPage +
                        "&app_version=449"
                        + "&system_version=" + Build.VERSION.SDK_INT
                        + "&channel=" + App.getInstance().channel
                        + "&width=" + dm.widthPixels
                        + "&height=" + dm.heightPixels
                        + "&country=" + Locale.getDefault().getCountry()
                        + "&t=" + skinUpdateTime
                        + "&newuser=" + newUser;

                // The banner fetch rides on the list task: the fetching and fetched flags stop it
                // starting again, cached banner JSON is posted to the banner's handler first, and
                // fresh banners are then fetched on this background thread.
                if (banner != null) {
                    final GalleryListBanner galleryBanner = banner;
                    if (galleryBanner.mAdapter != null && !galleryBanner.fetching && !galleryBanner.fetched) {
                        galleryBanner.fetching = true;
                        // 先展示缓存的Banner，再请求服务器
                        JSONArray cachedBanners = null;
                        String bannerCache = AlredorMultiProcessPreference.getStringPreference(
                                galleryBanner.getContext(), "key_gallery_banner_list", "");
                        if (!TextUtils.isEmpty(bannerCache)) {
                            try {
                                cachedBanners = new JSONArray(bannerCache);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A final copy is needed for the Runnable; an empty or unparseable cache
                        // posts null.
                        final JSONArray bannerList = cachedBanners;
                        galleryBanner.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                galleryBanner.updateBanners(bannerList);
                            }
                        });
                        DisplayMetrics bannerMetrics = galleryBanner.getResources().getDisplayMetrics();
                        String bannerUrl = ServerConfig.ApiUrls.bannerListUrl
                                + "?app_version=449"
                                + "&country=" + Locale.getDefault().getCountry()
                                + "&system_version=" + Build.VERSION.SDK_INT
                                + "&channel=" + App.getInstance().channel
                                + "&width=" + bannerMetrics.widthPixels
                                + "&height=" + bannerMetrics.heightPixels;
                        // run is called directly, so the banner request finishes on this thread
                        // before the hot list request starts.
                        new GalleryListBanner.FetchBannersTask(bannerUrl, galleryBanner).run();
                    }
                }

                String result = new ServerJsonConverter(new UrlFetcher(url))
                        .fetch();

                if (TextUtils.isEmpty(result)) {
                    throw new RuntimeException(url + " data is null or can't parse");
                }

                // A numeric max_id at least as large as the stored one, or the first one seen, is
                // stored and clears key_theme_new; e.g. stored 40 and server 42 saves 42 and 0,
                // while server 38 changes nothing.
                JSONObject response = new JSONObject(result);
                String maxId = response.optString("max_id");
                if (!TextUtils.isEmpty(maxId) && TextUtils.isDigitsOnly(maxId)) {
                    int maxIdInt = Integer.parseInt(maxId);
                    int oldMaxId = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_theme_max_id", -1);
                    if (oldMaxId == -1 || maxIdInt >= oldMaxId) {
                        AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_theme_new", 0);
                        AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_theme_max_id", maxIdInt);
                    }
                }

                JSONArray jsonArray = response.getJSONArray("list");
                int totalPage = response.optInt("total_page");
                // For example total_page 3 with page 3 gives true; a response without total_page
                // reads as 0 and also ends paging.
                hasNoMorePages = totalPage == 0 || totalPage == requestedPage;

                if (jsonArray != null) {
                    List<SkinItem> skinItems = new Gson().fromJson(String.valueOf(jsonArray), new TypeToken<List<SkinItem>>() {
                    }.getType());
                    // Hot-list skins are tagged "you may like" so clicks record a different source
                    // from category skins.
                    for (SkinItem item : skinItems) {
                        item.source = "you may like";
                    }
                    return skinItems;
                }
                throw new RuntimeException(url + " data is null or can't parse");
            }
        });
        tasks.add(listTask);
        if (indexTask != null) {
            tasks.add(indexTask);
        }
        // Task.callInBackground starts this request on every call, but only page 1 adds it to the
        // awaited tasks, so later pages ignore its result.
        Task<CustomAreaImgItem> customAreaTask = Task.callInBackground(new Callable<CustomAreaImgItem>() {
            @Override
            public CustomAreaImgItem call() throws JSONException {
                String url = ServerConfig.ApiUrls.skinAreaUrl + "?app_version=449";
                String result = NetworkUtils.get(url);
                if (result == null) {
                    throw new RuntimeException(url + " result is null");
                }
                JSONObject object = new JSONObject(result);
                // A nonzero errno throws, which faults the whole page-1 group.
                int errorCode = object.optInt("errno");
                if (errorCode != 0) {
                    throw new RuntimeException(url + " error code is " + errorCode);
                }
                String data = object.optString("data");
                Gson gson = new Gson();
                return gson.fromJson(data, CustomAreaImgItem.class);
            }
        });

        if (requestedPage == 1) {
            tasks.add(customAreaTask);
        }
        // Runs on the UI thread; whenAllResult faults if any task fails, so on page 1 a failing
        // custom-area request also discards the hot list and categories.
        Task.whenAllResult(tasks).continueWith(new Continuation<List<Object>, Object>() {
            @Override
            public Object then(Task<List<Object>> task) {
                // Cleared first so both branches, and any onLoad triggered from updateList, may
                // start a new request.
                isRequesting = false;
                if (task.isFaulted()) {
                    StatisticUtil.recordId(100611);

                    if (!addViewShown) {
                        themeListView.firstShowAddView();
                    }

                    // Checks the field page, not requestedPage; on later pages the rollback below
                    // lets the next onLoad retry the same page number.
                    if (page == 1) {
                        // With no view yet the base class schedules a reload instead of showing an
                        // error.
                        if (getView() == null) {
                            scheduleReload();
                        } else {
                            // When the last refresh began less than 1500 ms ago, the error is
                            // delayed to fill the gap, e.g. a failure 400 ms after lastRefreshTime
                            // shows the error 1100 ms later; resetting lastRefreshTime to 0 makes
                            // the next failure show at once.
                            long duration = System.currentTimeMillis() - lastRefreshTime;
                            if (lastRefreshTime != 0 && duration >= 0 && duration < 1500 && handler != null) {
                                lastRefreshTime = 0;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With cached rows on screen the error view stays hidden,
                                        // and autoLoad marks that loading should be retried.
                                        showNetworkError(hasItems ? View.GONE : View.VISIBLE);
                                        // 请求失败 需要自动加载
                                        autoLoad = true;
                                    }
                                }, 1500 - duration);
                            } else {
                                showNetworkError(hasItems ? View.GONE : View.VISIBLE);
                                // 请求失败 需要自动加载
                                autoLoad = true;
                            }
                        }
                    } else {
                        page--;
                        themeListView.setResultSize(-1);
                    }
                    fromFactory = false;
                } else {
                    if (requestedPage == 1) {
                        JumpActionStatistic.InstanceHolder.getInstance().endJumpTracker("theme_home_page_request_time");
                    } else {
                        JumpActionStatistic.InstanceHolder.getInstance().endJumpTracker("theme_more_page_request_time");
                    }

                    StatisticUtil.recordId(100610);
                    requestEndTime = System.currentTimeMillis();
                    StatisticUtil.recordValue(200433, requestEndTime - requestStartTime + "");
                    // A size of 3 only occurs for page 1 (hot list, categories, custom area); any
                    // other size is a later page with only the hot list at index 0.
                    if (task.getResult().size() == 3) {
                        if (!addViewShown) {
                            themeListView.firstShowAddView();
                        }
                        List<SkinIndexCategoryItem> categoryList = (List<SkinIndexCategoryItem>) task.getResult().get(1);
                        List<SkinItem> hotList = (List<SkinItem>) task.getResult().get(0);
                        CustomAreaImgItem item = (CustomAreaImgItem) task.getResult().get(2);
                        final GalleryDataCollection collection = new GalleryDataCollection();
                        collection.categoryList = categoryList;
                        collection.hotList = hotList;
                        collection.item = item;
                        updateList(collection, false);
                        // Only full page-1 results are serialized to key_index_cache, off the UI
                        // thread, for startLoading to show on the next creation.
                        Task.callInBackground(new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                Gson gson = new Gson();
                                String json = gson.toJson(collection);
                                SkinProcessPreference.putString(App.getInstance(), "key_index_cache", json);
                                return null;
                            }
                        });
                    } else {
                        // 准备数据
                        List<SkinItem> hotList = (List<SkinItem>) task.getResult().get(0);
                        final GalleryDataCollection collection = new GalleryDataCollection();
                        collection.hotList = hotList;
                        updateList(collection, false);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Flattens a result into category entries, hot skins and the custom-area item in that order,
     * hands them to the adapter, then sets footer, empty state and auto-paging; the cache flag
     * picks which loaded flag is set and skips the paging state so cached rows never count as
     * fresh data.
     */
    private void updateList(GalleryDataCollection result, boolean cache) {
        // 准备数据
        ArrayList itemList = new ArrayList<>();

        if (result != null) {
            if (result.categoryList != null) {
                itemList.addAll(result.categoryList);
            }

            if (result.hotList != null) {
                itemList.addAll(result.hotList);
            }

            if (result.item != null) {
                itemList.add(result.item);
            }
        }

        // The continuation can run after the view or activity is gone, so nothing is touched
        // unless the list, adapter and activity all exist.
        if (themeListView != null && adapter != null && getActivity() != null) {
            themeListView.addFooter();
            applyTopMargin();

            showProgress(View.GONE);
            themeListView.setFooterVisible(View.VISIBLE);
            themeListView.mLoadFull.setText("");
            // 显示列表
            int size = 0;
            if (itemList.size() > 0) {
                adapter.addItems(itemList);
                size = itemList.size();
                if (!cache) {
                    // hasLoadedData becomes true only when network rows exist, which is what stops
                    // later startLoading calls from fetching again.
                    hasLoadedData = adapter.getCount() > 0;
                } else {
                    hasItems = adapter.getCount() > 0;
                }
            }

            if (!cache) {
                // hasMore receives hasNoMorePages, so isEmptyState reports empty only once the
                // last page is reached with no rows.
                adapter.hasMore = hasNoMorePages;
                showOutOfStock(adapter.isEmptyState() ? View.VISIBLE : View.GONE);
                // Result size 1 while more pages remain and 0 at the end.
                themeListView.setResultSize(!hasNoMorePages ? 1 : 0);
            }

            // When more pages exist and this call added nothing, or the last row is already on
            // screen, the next page is requested at once, since no further scroll would trigger
            // onLoad.
            if (!hasNoMorePages) {
                if (size == 0 || themeListView.getLastVisiblePosition() == adapter.getCount() - 1) {
                    onLoad();
                }
            }

        }
    }

    private Handler handler;

    /**
     * 单纯刷新红点 不显示任何皮肤
     */
    public static void refreshRedPoint() {
        // Fetches page 1 synchronously on the caller's thread and only touches the theme flags: a
        // larger max_id, or none stored before, sets key_theme_new to 1, and the new id is stored
        // either way, e.g. stored 40 with server 38 leaves the flag alone but stores 38.
        String url = ServerConfig.ApiUrls.hotRankUrl
                + "?page=1&app_version=449";
        String result = new ServerJsonConverter(new UrlFetcher(url)).fetch();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject response = new JSONObject(result);
                String maxId = response.optString("max_id");
                if (!TextUtils.isEmpty(maxId) && TextUtils.isDigitsOnly(maxId)) {
                    int maxIdInt = Integer.parseInt(maxId);
                    int oldMaxId = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_theme_max_id", -1);
                    if (oldMaxId != -1) {
                        if (maxIdInt > oldMaxId) {
                            AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_theme_new", 1);
                            if (DebugLog.DEBUG) {
                                DebugLog.d("hk-redpoint", "save as 1");
                            }
                        }
                    } else {
                        AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_theme_new", 1);
                        if (DebugLog.DEBUG) {
                            DebugLog.d("hk-redpoint", "save as 1");
                        }
                    }
                    AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_theme_max_id", maxIdInt);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Local skin data drives the custom-skin tip: it shows only when the list is empty and the tip
     * count is below 5; a null list leaves the tip as it was.
     */
    private final DataObserver<List<SkinEntry>> dataObserver = new DataObserver<List<SkinEntry>>() {
        @Override
        public void onDataChanged(List<SkinEntry> data) {
            if (themeListView != null && data != null) {
                themeListView.setShowTips(data.size() == 0 && tipsShowCount < 5);
            }
        }
    };

    /**
     * The tip is clickable only while the page is shown; onHidden below removes both the listener
     * and clickability.
     */
    @Override
    public void onShown() {
        if (tipsView != null) {
            tipsView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onHidden() {
        if (tipsView != null) {
            tipsView.setOnClickListener(null);
            tipsView.setClickable(false);
        }
    }

    // endregion

    // region *********** overrides ***********

    @Override
    protected boolean canShowProgress() {
        // Opts in to the base class's progress view; the two overrides below do the same for the
        // network error and out-of-stock views.
        return true;
    }

    @Override
    protected boolean canShowNetworkError() {
        return true;
    }

    @Override
    protected boolean canShowOutOfStock() {
        return true;
    }
    // endregion

    private static String getCachedIndex() {
        // Returns the page-1 JSON saved after a full request, or an empty string when nothing has
        // been saved.
        return SkinProcessPreference.getString(App.getInstance(), "key_index_cache", "");
    }

    @Keep
    static class GalleryDataCollection {
        List<SkinIndexCategoryItem> categoryList;
        List<SkinItem> hotList;
        CustomAreaImgItem item;
    }

    /**
     * Turns server results into rows: a skin header, category titles with up to two pair rows
     * each, the custom-area entry at position 1, then "You May Also Like" pairs; it also keeps the
     * maps the observers refresh.
     */
    static final class GalleryListAdapter extends AbstractHolderAdapter {

        /**
         * Everything passed to addItems, in arrival order and with duplicates; the observers
         * replay it to rebuild all rows.
         */
        private ArrayList rawItems = new ArrayList();
        /**
         * Grows across pages and is deduplicated as a whole on each addItems call.
         */
        private ArrayList allItems = new ArrayList();
        /**
         * Theme-prefixed packages already checked against the click list; cleared before each
         * replay so the check runs again.
         */
        private Map<String, String> packageSet = new TreeMap<>();
        /**
         * Lowercase skin names of installed entries, shared with the banner through setApkSkins.
         */
        private Map<String, String> entryKeys = new TreeMap<>();
        /**
         * Stat keys of installed themes, refreshed by themeObserver.
         */
        private Map<String, String> installedKeys = new TreeMap<>();
        private GalleryListFragment fragment;
        private Context context;
        private SkinDataProvider dataManager;
        /**
         * Fed from hasNoMorePages by updateList and read only by isEmptyState.
         */
        boolean hasMore;

        /**
         * Context and provider are copied here, so the fragment must already be attached when the
         * adapter is built.
         */
        private GalleryListAdapter(final GalleryListFragment fragment) {
            this.fragment = fragment;
            this.context = fragment.getContext();
            this.dataManager = fragment.dataManager;
        }

        /**
         * Appends results and rebuilds every row from all items seen so far; called for new pages
         * and for full replays by the observers.
         */
        public void addItems(ArrayList results) {
            ArrayList newItems = new ArrayList();
            for (int i = 0; i < results.size(); i++) {
                // Category entries contribute each of their skins to the click-list check; every
                // entry, of any type, is recorded in rawItems.
                Object o = results.get(i);
                if (o instanceof SkinItem) {
                    SkinItem skinBean = (SkinItem) o;
                    newItems.add(skinBean);
                } else if (o instanceof SkinIndexCategoryItem) {
                    SkinIndexCategoryItem skinIndexCategoryItem = (SkinIndexCategoryItem) o;
                    for (SkinItem item : skinIndexCategoryItem.list) {
                        newItems.add(item);
                    }
                }
                rawItems.add(o);
            }
            ArrayList newSkins = new ArrayList();
            for (Object element : newItems) {
                if (element != null && element instanceof SkinItem) {
                    SkinItem skinItem = (SkinItem) element;
                    String key = skinItem.packageName;
                    if (!TextUtils.isEmpty(key)) {
                        key = key.toLowerCase();
                        // Only packages with the theme prefix take part in the click-list check,
                        // each once until packageSet is cleared.
                        if (!TextUtils.isEmpty(key) && key.startsWith("com.adamrocker.android.input.alredor.global.theme.")) {
                            if (!packageSet.containsKey(key)) {
                                packageSet.put(key, key);
                                newSkins.add(skinItem);
                            }
                        }
                    }
                }
            }
            if (newSkins.size() > 0 && dataManager != null && fragment != null) {
                for (int i = 0; i < newSkins.size(); i++) {
                    SkinItem data = (SkinItem) newSkins.get(i);
                    if (data != null) {
                        String key = data.packageName;
                        if (!TextUtils.isEmpty(key)) {
                            key = key.toLowerCase();
                            if (!TextUtils.isEmpty(key)) {
                                String themeKey = fragment.skinNames.get(key);
                                // A skin whose display name from skinNames is an installed theme
                                // stat key keeps its click record; otherwise a package found in
                                // entryKeys has its record removed.
                                if (themeKey != null && installedKeys.containsKey(themeKey)) {
                                    continue;
                                }
                                if (entryKeys.containsKey(key)) {
                                    removeApkClick(context, key);
                                }
                            }
                        }
                    }
                }
            }
            // Deduplicating the whole list keeps the first appearance, so a skin repeated on a
            // later page is dropped.
            allItems.addAll(results);
            allItems = dedupeItems(allItems);

            ItemList allItemList = new ItemList();
            allItemList.addAll(buildRows(allItems));
            // setDatas replaces all rows before the list is notified.
            setDatas(allItemList);
            notifyDataSetChanged();
        }

        /**
         * Keeps the first occurrence per key in list order: skins by lowercase package name,
         * categories by tag, with all keys sharing one set. A kept category reserves the names of
         * all its skins, so a hot-list skin already shown in an earlier category is dropped. Skins
         * with empty names are dropped and custom-area items are always kept.
         */
        private static ArrayList dedupeItems(ArrayList items) {
            ArrayList result = new ArrayList();
            Set uniqueSet = new HashSet();
            for (int i = 0; i < items.size(); i++) {
                Object o = items.get(i);
                if (o instanceof SkinItem) {
                    SkinItem item = (SkinItem) o;
                    if (item != null) {
                        String key = item.packageName;
                        if (!TextUtils.isEmpty(key)) {
                            key = key.toLowerCase();
                            if (!TextUtils.isEmpty(key) && uniqueSet.add(key)) {
                                result.add(o);
                            }
                        }
                    }
                } else if (o instanceof SkinIndexCategoryItem) {
                    SkinIndexCategoryItem item = (SkinIndexCategoryItem) o;
                    String key = item.tag;
                    List<SkinItem> skinBeanList = item.list;
                    if (uniqueSet.add(key)) {
                        result.add(o);
                        for (int j = skinBeanList.size() - 1; j >= 0; j--) {
                            SkinItem skinItem = skinBeanList.get(j);
                            if (skinItem != null) {
                                String skinKey = skinItem.packageName;
                                if (!TextUtils.isEmpty(skinKey)) {
                                    skinKey = skinKey.toLowerCase();
                                    uniqueSet.add(skinKey);
                                }
                            }
                        }
                    }
                } else if (o instanceof CustomAreaImgItem) {
                    result.add(o);
                }
            }
            return result;
        }

        /**
         * Splits items by type and builds category rows first, then pair rows, then inserts the
         * custom-area entry at index 1, right after the SkinHeaderItem that buildCategoryRows
         * always puts first, even with no categories.
         */
        private ItemList buildRows(ArrayList items) {
            ItemList result = new ItemList();
            ArrayList skinList = new ArrayList();
            ArrayList categoryList = new ArrayList();
            ArrayList customEntryList = null;
            // When several custom-area items are present, the last one is used.
            CustomAreaImgItem areaItem = null;
            for (int i = 0; i < items.size(); i++) {
                Object o = items.get(i);
                if (o instanceof SkinItem) {
                    skinList.add((SkinItem) o);
                } else if (o instanceof SkinIndexCategoryItem) {
                    categoryList.add(((SkinIndexCategoryItem) o));
                } else if (o instanceof CustomAreaImgItem) {
                    areaItem = (CustomAreaImgItem) o;
                }
            }
            ArrayList categoryDataList = buildCategoryRows(categoryList);
            ArrayList skinDataList = buildPairRows(skinList);
            if (fragment != null && fragment.customAreaAdapter != null) {
                customEntryList = new ArrayList();
                if (areaItem != null) {
                    CustomAreaEntryItem customAreaEntryItem = new CustomAreaEntryItem();
                    customAreaEntryItem.entrance = areaItem.entrance;
                    String cacheStr = AlredorMultiProcessPreference.getStringPreferenceByName(App.getInstance(), "alredor_multi_account_preference",
                            "custom_area_cache", "");
                    // Marked cached when the stored "custom_area_cache" string equals the item's
                    // entrance.
                    customAreaEntryItem.cached = cacheStr.equals(areaItem.entrance);
                    customEntryList.add(customAreaEntryItem);
                }
            }
            result.addAll(categoryDataList);
            result.addAll(skinDataList);
            if (customEntryList != null && !customEntryList.isEmpty()) {
                result.addAll(1, customEntryList);
            }
            return result;
        }

        /**
         * Packs skins two per row, left then right; e.g. 5 skins with start 7 give rows colored
         * 7/8, 9/10 and a left-only 11, and a "You May Also Like" title is inserted first when any
         * row exists.
         */
        private static ArrayList buildPairRows(List<SkinItem> list) {
            ArrayList result = new ArrayList();
            long time = System.currentTimeMillis();
            int start = (int) (time % placeholderColors.length);
            int len = placeholderColors.length;

            // The odd-count add below is reached only when the list is non-empty, so this holds
            // the last left-only row by then.
            PairRowItem item = new PairRowItem();
            for (int i = 0; i < list.size(); i++) {
                if (i % 2 == 0) {
                    item = new PairRowItem();
                    item.leftItem = list.get(i);
                    item.leftColor = placeholderColors[(i + start) % len];
                } else {
                    item.rightItem = list.get(i);
                    item.rightColor = placeholderColors[(i + start) % len];

                    result.add(item);
                }
            }
            if (list.size() % 2 != 0) {
                result.add(item);
            }
            if (result.size() > 0) {
                CategoryItem categoryItem = new CategoryItem();
                categoryItem.title = "You May Also Like";
                result.add(0, categoryItem);
            }
            return result;
        }

        /**
         * Each category gives a title, a CategoryHeaderItem for the first and CategoryItem for the
         * rest, followed by pair rows from at most its first four skins; a SkinHeaderItem goes to
         * index 0 at the end, even for an empty list.
         */
        private static ArrayList buildCategoryRows(List<SkinIndexCategoryItem> list) {
            long time = System.currentTimeMillis();
            int start = (int) (time % placeholderColors.length);
            int len = placeholderColors.length;

            ArrayList result = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                SkinIndexCategoryItem item = list.get(i);
                if (i == 0) {
                    CategoryHeaderItem categoryItem = new CategoryHeaderItem();
                    categoryItem.title = item.tag;
                    result.add(categoryItem);
                } else {
                    CategoryItem categoryItem = new CategoryItem();
                    categoryItem.title = item.tag;
                    result.add(categoryItem);
                }

                // 每个分类最多展示4个皮肤
                PairRowItem row = new PairRowItem();
                // E.g. a category with 7 skins shows skins 0 to 3 in two full rows, one with 3
                // skins gives a full row and a left-only row.
                int size = item.list.size() >= 4 ? 4 : item.list.size();
                for (int j = 0; j < size; j++) {
                    if (j % 2 == 0) {
                        row = new PairRowItem();
                        row.leftItem = item.list.get(j);
                        row.leftColor = placeholderColors[(j + start) % len];
                    } else {
                        row.rightItem = item.list.get(j);
                        row.rightColor = placeholderColors[(j + start) % len];
                        result.add(row);
                    }
                }
                if (size % 2 != 0) {
                    result.add(row);
                }
            }
            // Added last so it sits above the first category title; buildRows counts on this
            // header at index 0.
            result.add(0, new SkinHeaderItem());
            return result;
        }

        /**
         * Rebuilds entryKeys from installed entries, reloads the banner that reads the same map,
         * then replays rawItems with packageSet cleared so the click-list check runs against the
         * new entries; a null list leaves entryKeys empty.
         */
        private final DataObserver<List<SkinEntry>> entryObserver = new DataObserver<List<SkinEntry>>() {
            @Override
            public void onDataChanged(List<SkinEntry> entries) {
                entryKeys.clear();
                if (entries != null) {
                    for (int i = 0; i < entries.size(); i++) {
                        SkinEntry skinEntry = entries.get(i);
                        if (skinEntry != null && !TextUtils.isEmpty(skinEntry.skinName)) {
                            String installedKey = skinEntry.skinName.toLowerCase();
                            entryKeys.put(installedKey, installedKey);
                        }
                    }
                }

                // 更新Banner
                if (fragment != null && fragment.banner != null) {
                    fragment.banner.reload();
                }

                // 更新皮肤列表
                final ArrayList items = rawItems;
                rawItems = new ArrayList();
                packageSet.clear();
                addItems(items);
                if (fragment != null) {
                    fragment.showOutOfStock(isEmptyState() ? View.VISIBLE : View.GONE);
                }
            }
        };

        /**
         * Same replay as entryObserver, but refreshes installedKeys from each theme's stat key,
         * which addItems compares with skinNames.
         */
        private final DataObserver<List<SkinEntry>> themeObserver = new DataObserver<List<SkinEntry>>() {
            @Override
            public void onDataChanged(List<SkinEntry> themes) {
                installedKeys.clear();
                if (themes != null) {
                    for (int i = 0; i < themes.size(); i++) {
                        SkinEntry skinEntry = themes.get(i);
                        // Entries are skipped while the context captured at construction is null,
                        // so installedKeys stays empty in that case.
                        if (skinEntry != null && context != null) {
                            String statKey = skinEntry.getStatKey();
                            if (!TextUtils.isEmpty(statKey)) {
                                installedKeys.put(statKey, statKey);
                            }
                        }
                    }
                }

                // 更新皮肤列表
                final ArrayList items = rawItems;
                rawItems = new ArrayList();
                packageSet.clear();
                addItems(items);
                if (fragment != null) {
                    fragment.showOutOfStock(isEmptyState() ? View.VISIBLE : View.GONE);
                }
            }
        };

        /**
         * E.g. the last page reached with no rows makes this true, and the fragment then shows the
         * out-of-stock view.
         */
        public boolean isEmptyState() {
            return hasMore && getCount() <= 0;
        }

    }
}
