/*
 * Builds the tag banner: a pager that fills the view, a page indicator centred at its bottom, and
 * a TagBannerAdapter held in the BaseBanner fields. refresh fetches the tag list on a worker
 * thread, parses it and posts the result to the main thread, where showTags hands it to the
 * adapter and resets the pager. The loading flag stops a second fetch from starting until the
 * first result has been shown. Each page loads its tag's banner image with Glide and, when tapped,
 * opens RankingTagActivity with the tag's fields as extras.
 */
package com.baidu.simeji.ranking.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.widget.ViewPagerFixed;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.common.data.impl.fetchers.UrlFetcher;
import com.baidu.simeji.ranking.model.api.RankingUrls;
import com.baidu.simeji.ranking.view.container.RankingTagActivity;
import com.baidu.simeji.widget.BaseBanner;
import com.baidu.simeji.widget.CirclePageIndicator;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The banner over the ranking lists: one page per ranking tag, turning by itself. The tags come
 * from the server (RankingUrls.TAG_SOURCE_URL); a tap on a tag's page opens that tag's rankings.
 * Each tag is a JSON object with "tag_name", its "banner" image, and the "sub_banner" image and
 * "sub_banner_link" that the tag's page shows.
 */
public class RankingListBanner extends BaseBanner {
    /**
     * True while the tags are being fetched.
     */
    public volatile boolean loading;
    /**
     * The tags of the last fetch, or null before any.
     */
    public JSONArray tags;
    /**
     * Bound to the main looper, so the posted result is applied on the UI thread whichever worker
     * posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RankingListBanner(Context context) {
        super(context);
        init(context);
    }

    public RankingListBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RankingListBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mPager = new ViewPagerFixed(context);
        // Gives the pager a unique id, which saving the view's state keys on.
        mPager.setId(View.generateViewId());
        addView(mPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicator = new CirclePageIndicator(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 6 dp above the bottom edge in pixels, for example 12 px at density 2.0.
        params.bottomMargin = (int) (6 * context.getResources().getDisplayMetrics().density);
        addView(mIndicator, params);
        // The adapter is created here but set on the pager only in showTags, once data has
        // arrived.
        mAdapter = new TagBannerAdapter(context);
    }

    /**
     * Fetches the tags again, off the main thread, and shows them when they arrive.
     */
    public void refresh() {
        // Only one fetch runs at a time; a call made while loading is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Fetch and parse both run on the worker, and an empty response or bad JSON gives
                // a null result.
                final JSONArray result = parseTags(new ServerJsonConverter(new UrlFetcher(RankingUrls.TAG_SOURCE_URL)).fetch());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // tags is replaced even by null, and that value goes to the adapter as is.
                        tags = result;
                        showTags();
                        // loading is cleared only after the tags are shown, so a refresh called in
                        // the meantime cannot start another fetch.
                        loading = false;
                    }
                });
            }
        });
    }

    /**
     * The response is either the array of tags or an object holding it under "list".
     */
    private static JSONArray parseTags(String json) {
        // A null or empty response means no tags.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            String trimmed = json.trim();
            // A leading bracket marks a bare array; anything else is parsed as an object, and a
            // missing "list" gives null.
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed);
            }
            return new JSONObject(trimmed).optJSONArray("list");
        } catch (JSONException e) {
            // Malformed JSON is logged and treated as no tags.
            e.printStackTrace();
            return null;
        }
    }

    private void showTags() {
        mAdapter.setData(tags);
        // getRealCount is the number of distinct tags; instantiateItem wraps pager positions back
        // onto them by modulo.
        int realCount = mAdapter.getRealCount();
        mPager.setAdapter(mAdapter);
        mLastScrollTime = System.currentTimeMillis();
        if (realCount > 1) {
            // Starts far from the first page so that the banner can loop both ways.
            mPager.setCurrentItem(realCount * 1000);
            mIndicator.setRealCount(realCount);
            mIndicator.setViewPager(mPager);
            mIndicator.setVisibility(VISIBLE);
        } else {
            // With one tag or none there is nothing to page through, so the indicator is hidden.
            mIndicator.setVisibility(GONE);
        }
    }

    final class TagBannerAdapter extends BaseBanner.BannerAdapter {
        TagBannerAdapter(Context context) {
            super(context);
        }

        @Override
        public void setData(JSONArray data) {
            // Keeps the given array itself and redraws the pages.
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public JSONArray getData() {
            return mData;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Maps a looping position back to a tag: position 3001 with 3 tags is tag 1.
            final JSONObject tag = mData == null ? null : mData.optJSONObject(position % getRealCount());
            if (tag != null) {
                String banner = tag.optString("banner");
                if (!TextUtils.isEmpty(banner)) {
                    // An empty banner URL leaves the page blank, but it is still clickable because
                    // the listener is set below.
                    Glide.with(mContext).load(banner).into(image);
                }
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, RankingTagActivity.class);
                        // optString returns an empty string for an absent key, so missing fields
                        // arrive as empty extras.
                        intent.putExtra("tag_name", tag.optString("tag_name"));
                        intent.putExtra("sub_banner", tag.optString("sub_banner"));
                        intent.putExtra("sub_banner_link", tag.optString("sub_banner_link"));
                        // NEW_TASK lets the start succeed when mContext is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
            }
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }
    }
}
