/*
 * Shows a horizontally paged, looping banner of up to five images fed from a JSON array, where
 * tapping an image opens its jump link. FetchBannersTask downloads the array and caches it in a
 * multi-process preference. Only when the array differs from the cache does it post
 * SetBannersRunnable to the banner's handler, which calls updateBanners. updateBanners hands the
 * array to GalleryBannerAdapter, which filters it into mData, and then resizes and shows or hides
 * the pager, the indicator and the fallback image. instantiateItem maps the pager's large virtual
 * positions back onto the real items.
 */
package com.baidu.simeji.skins;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.simeji.App;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputview.convenient.gif.widget.GlideImageView;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.entry.BannerItem;
import com.baidu.simeji.skins.widget.SchemeJump;
import com.baidu.simeji.skins.widget.WidgetCallback;
import com.baidu.simeji.util.ActivityUtils;
import com.baidu.simeji.widget.BaseBanner;
import com.baidu.simeji.widget.CirclePageIndicator;
import com.baidu.alredor.widget.ViewPagerFixed;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalbetia.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryListBanner extends BaseBanner {

    /**
     * Height applied to the banner whenever at least one item survives filtering; it must be set
     * before updateBanners, or the banner collapses to zero height.
     */
    public int bannerHeight;
    private ImageView defaultImage;
    /**
     * Cleared and set by FetchBannersTask only after a fetch completes without an exception.
     */
    boolean fetching;
    boolean fetched;
    private WidgetCallback applyCallBack;
    private Map<String, String> apkSkins = new TreeMap();

    public GalleryListBanner(Context context) {
        super(context);
    }

    public GalleryListBanner(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public GalleryListBanner(Context context, AttributeSet attr, int defSty) {
        super(context, attr, defSty);
    }


    public void setApplyCallBack(WidgetCallback applyCallBack) {
        this.applyCallBack = applyCallBack;
    }

    /**
     * The 72dp side padding together with setClipToPadding(false) lets the edges of the
     * neighbouring pages show beside the current one. An offscreen limit of 3 keeps those pages
     * built while swiping.
     */
    public void onFinishInflate() {
        super.onFinishInflate();
        this.mAdapter = new GalleryBannerAdapter(this.getContext());
        this.mPager = (ViewPagerFixed) this.findViewById(R.id.gallery_banner_pager);
        int m = DisplayUtils.dipToPx(this.getContext(), 72);
        this.mPager.setPadding(m, 0, m, 0);
        this.mPager.setClipToPadding(false);
        this.mPager.setOffscreenPageLimit(3);
        // swap in a decelerating scroller for smoother page changes
        try {
            Field scroller = ViewPagerFixed.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            MyScroller e = new MyScroller(this.mPager.getContext(), new DecelerateInterpolator(2.0F));
            scroller.set(this.mPager, e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.mIndicator = (CirclePageIndicator) this.findViewById(R.id.gallery_banner_indicator);
        this.mIndicator.setSnap(true);
        this.defaultImage = (ImageView) this.findViewById(R.id.gallery_banner_default);
    }

    /**
     * Re-applies the raw, unfiltered array the adapter last received, so filtering and layout are
     * redone from the same input.
     */
    public final void reload() {
        if (this.mAdapter != null) {
            this.updateBanners(((GalleryBannerAdapter) this.mAdapter).getData());
        }

    }

    /**
     * Does nothing until onFinishInflate has set the adapter, pager, indicator and fallback image.
     */
    final void updateBanners(JSONArray data) {
        if (this.mAdapter != null && this.defaultImage != null && this.mPager != null && this.mIndicator != null) {
            ((GalleryBannerAdapter) this.mAdapter).setData(data);
            // With no items, the banner keeps a one-pixel height and is made INVISIBLE rather than
            // GONE, and the fallback image is shown in place of the pager.
            int realCount = this.mAdapter.getRealCount();
            this.defaultImage.setVisibility(realCount > 0 ? View.GONE : View.VISIBLE);
            this.getLayoutParams().height = realCount > 0 ? this.bannerHeight : 1;
            this.setVisibility(realCount > 0 ? VISIBLE : View.INVISIBLE);
            this.mPager.setVisibility(realCount > 0 ? View.VISIBLE : View.GONE);
            this.mIndicator.setVisibility(realCount > 1 ? View.VISIBLE : View.GONE);
            // Setting the adapter again rebuilds every page.
            this.mPager.setAdapter(this.mAdapter);
            // mLastScrollTime is reset here and again on every page selection below.
            this.mLastScrollTime = System.currentTimeMillis();
            if (realCount > 0) {
                // start far from the first page so the banner can loop in both directions
                this.mPager.setCurrentItem(realCount > 1 ? realCount * 1000 : 0);
            }

            if (realCount > 1) {
                this.mIndicator.setRealCount(realCount);
                this.mIndicator.setViewPager(this.mPager);
                this.mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public final void onPageScrollStateChanged(int state) {
                    }

                    public final void onPageScrolled(int position, float positionOffset,
                            int positionOffsetPixels) {
                    }

                    public final void onPageSelected(int position) {
                        GalleryListBanner.this.mLastScrollTime = System.currentTimeMillis();
                    }
                });
            }

        }
    }

    public void setApkSkins(Map<String, String> apkSkins) {
        this.apkSkins = apkSkins;
    }

    final class GalleryBannerAdapter extends BaseBanner.BannerAdapter {

        /**
         * Keeps the array exactly as received, while the inherited mData holds the filtered copy
         * that the pages are built from.
         */
        private JSONArray data;


        private RelativeLayout.LayoutParams itemParams;
        private int startOffset;


        private GalleryBannerAdapter(Context context) {
            super(context);
            this.itemParams = new RelativeLayout.LayoutParams(-1, -1);
            // Random-looking start offset into the placeholder colours, so that the first banner's
            // colour varies between runs.
            this.startOffset = (int) (System.currentTimeMillis()
                    % GalleryListFragment.placeholderColors.length);
        }

        public final void destroyItem(ViewGroup container, final int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Each page is a new ImageView whose content is loaded asynchronously by Glide.
         */
        public final Object instantiateItem(ViewGroup container, final int position) {
            Context context = container.getContext();
            ImageView banner = new ImageView(this.mContext);
            banner.setScaleType(ImageView.ScaleType.FIT_XY);
            banner.setPadding(DisplayUtils.dipToPx(context, 4), DisplayUtils.dipToPx(context, 8),
                    DisplayUtils.dipToPx(context, 4), DisplayUtils.dipToPx(context, 0));
            // Maps a virtual position to an item index. With a real count of 3, position 3001
            // gives index 1.
            final int pos = position % this.getRealCount();
            if (this.mData != null && pos < this.mData.length()) {
                try {
                    // Returns no page at all when the context is no longer usable, so no image
                    // load starts on a dead context.
                    if (ActivityUtils.isContextInvalid(context)) {
                        return null;
                    }

                    JSONObject itemObj = mData.getJSONObject(pos);
                    BannerItem item = (new Gson())
                            .fromJson(itemObj.toString(), BannerItem.class);
                    Glide.with(context).load(item.banner)
                            .placeholder(GalleryListFragment.placeholderColors[(pos + this.startOffset)
                                    % GalleryListFragment.placeholderColors.length])
                            .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new GlideImageView.RoundRectTransformation(context)})
                            .into(banner);
                    banner.setOnClickListener(new OnClickListener() {
                        public final void onClick(View v) {
                            if (GalleryBannerAdapter.this.mContext == null) {
                                return;
                            }

                            if (!TextUtils.isEmpty(item.jumpUrl)) {
                                Uri uri = Uri.parse(item.jumpUrl);

                                if (uri != null) {
                                    try {
                                        // An http or https link opens in an external viewer, and a
                                        // facemoji link goes to the in-app scheme handler. Other
                                        // schemes do nothing, and any exception, such as a link
                                        // with no scheme, is caught and printed.
                                        if (uri.getScheme().startsWith("http")) {
                                            Intent intent = new Intent("android.intent.action.VIEW",
                                                    uri);
                                            // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is
                                            // required because the activity is started from the
                                            // application context rather than from an activity.
                                            intent.setFlags(268435456);
                                            App.getInstance().startActivity(intent);
                                        } else if (uri.getScheme().equals("facemoji")) {
                                            SchemeJump.handleUri(uri);
                                        } else {
                                            new StringBuilder().append(uri)
                                                    .append("may can't support");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // The tap is recorded for any non-empty jump link, whether or not
                                // the link was opened.
                                StatisticUtil.recordValue(200380, item.title);
                            }

                        }
                    });
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            banner.setLayoutParams(this.itemParams);
            container.addView(banner);
            return banner;
        }

        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public final JSONArray getData() {
            return this.data;
        }

        /**
         * Builds mData from the first five entries that parse as JSON objects. Any entry that
         * throws is skipped, and later entries are still considered. A null array gives an empty
         * list.
         */
        public final void setData(JSONArray array) {
            this.data = array;
            this.mData = new JSONArray();
            if (array != null) {
                for (int i = 0; i < array.length(); ++i) {
                    try {
                        JSONObject e = array.getJSONObject(i);
                        if (e != null && this.mData.length() < 5
                                && Uri.parse(e.optString("jump_url")) != null) {
                            this.mData.put(e);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            this.notifyDataSetChanged();
        }
    }

    /**
     * Holds the banner only weakly, so a pending post does not keep a discarded banner alive. If
     * the banner has been collected, the update is dropped.
     */
    static final class SetBannersRunnable implements Runnable {

        private JSONArray array;
        private WeakReference<GalleryListBanner> bannerRef;

        public SetBannersRunnable(GalleryListBanner banner, JSONArray array) {
            this.bannerRef = new WeakReference(banner);
            this.array = array;
        }

        public final void run() {
            GalleryListBanner banner = this.bannerRef.get();
            if (banner == null) {
                return;
            } else {
                banner.updateBanners(this.array);
            }
        }
    }

    static final class FetchBannersTask implements Runnable {

        private WeakReference<GalleryListBanner> bannerRef;
        private String url;

        public FetchBannersTask(String url, GalleryListBanner banner) {
            this.url = url;
            this.bannerRef = new WeakReference(banner);
        }

        /**
         * Fetches the list and parses it as a JSON array. Any failure along the way, including a
         * response that is not an array, is caught and printed, and the two flags are left
         * unchanged.
         */
        public final void run() {
            final GalleryListBanner banner = this.bannerRef.get();
            if (banner == null) {
                return;
            } else {
                try {
                    ServerJsonConverter e = new ServerJsonConverter(new UrlFetcher(this.url));
                    String response = e.fetch();
                    if (!TextUtils.isEmpty(response)) {
                        final JSONArray array = new JSONArray(response);
                        String prevResponse = AlredorMultiProcessPreference
                                .getStringPreference(banner.getContext(),
                                        "key_gallery_banner_list", "");
                        // The cache stores array.toString(), so both sides of the comparison have
                        // the same serialized form. An unchanged response causes no UI update.
                        String newResponse = array.toString();
                        if (!TextUtils.equals(prevResponse, newResponse)) {
                            AlredorMultiProcessPreference
                                    .saveStringPreference(App.getInstance(),
                                            "key_gallery_banner_list", newResponse);
                            // The UI update is posted to the banner's handler rather than applied
                            // here, and only for a non-empty array.
                            if (banner.mHandler != null && array.length() > 0) {
                                banner.mHandler.post(new GalleryListBanner.SetBannersRunnable(banner,
                                        array));
                            }
                        }
                    }

                    banner.fetching = false;
                    banner.fetched = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Unlike SetBannersRunnable, this holds a strong reference to the banner.
     */
    static final class UpdateBannersRunnable implements Runnable {
        UpdateBannersRunnable(GalleryListBanner banner, JSONArray array) {
            this.banner = banner;
            this.array = array;
        }

        final GalleryListBanner banner;
        final JSONArray array;

        public final void run() {
            banner.updateBanners(array);
        }
    }
}
