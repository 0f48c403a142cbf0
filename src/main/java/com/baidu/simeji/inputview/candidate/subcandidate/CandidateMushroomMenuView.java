/*
 * Shows a ViewPager of menu pages inflated from a fixed array of layout resources, with a circle
 * page indicator linked to the pager only when there is more than one page.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.simeji.widget.CirclePageIndicator;
import com.zalbetia.R;

public class CandidateMushroomMenuView extends RelativeLayout {

    private ViewPager pager;
    private CirclePageIndicator indicator;
    private MenuPagerAdapter adapter;

    public CandidateMushroomMenuView(Context context) {
        this(context, null);
    }

    public CandidateMushroomMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMushroomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        pager = findViewById(R.id.gallery_banner_pager);
        indicator = findViewById(R.id.gallery_banner_indicator);

        adapter = new MenuPagerAdapter(getContext());
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // With the single page layout listed, the count is 1, so the indicator is neither shown
        // nor attached to the pager.
        if(adapter.getCount() > 1) {
            indicator.setVisibility(VISIBLE);
            indicator.setViewPager(pager);
        }
    }

    final class MenuPagerAdapter extends PagerAdapter {

        /**
         * Each entry is one pager page; the page count is this array's length.
         */
        private final int[] pageLayouts = new int[]{
                R.layout.layout_candidate_mushroom_menu_0
        };

        private Context context;

        public MenuPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getCount() {
            return pageLayouts.length;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View)object);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and then added by hand, so the same view can
            // be returned as the page's key.
            View view = LayoutInflater.from(context).inflate(pageLayouts[position], null, false);
            container.addView(view);
            return view;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // A page's key is its own view, as returned from instantiateItem, so identity is the
            // check.
            return view == object;
        }
    }
}
