package com.baidu.simeji.ranking.view.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.ranking.widget.base.RankingBaseFragment;
import com.baidu.simeji.widget.NoScrollViewPager;
import com.zalbetia.R;

/**
 * A ranking screen made of a header (banner and tabs) over a pager of list pages, with a floating
 * "add" button. The header slides up with the list of the page shown, down to minTranslation.
 */
public abstract class BaseRankingFragment extends LoadingErrorFragment {
    public View headerView;
    /**
     * The floating "add" button, shared with the list pages.
     */
    public ImageView topImage;
    public NoScrollViewPager viewPager;
    public FragmentPagerAdapter pagerAdapter;
    /**
     * Header offsets in pixels: where the lists start below the expanded header, and where the
     * collapsed header ends; minTranslation is the furthest the header moves up.
     */
    public int expandedOffset;
    public int collapsedOffset;
    public int minTranslation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The button exists before createContentView, which hands it to the list pages.
        topImage = new ImageView(inflater.getContext());
        topImage.setId(R.id.add);
        topImage.setImageResource(android.R.drawable.ic_input_add);
        View root = super.onCreateView(inflater, container, savedInstanceState);
        int margin = DisplayUtils.dipToPx(inflater.getContext(), 16);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        params.setMargins(margin, margin, margin, margin);
        ((FrameLayout) root).addView(topImage, params);
        return root;
    }

    /**
     * Shows the progress and loads the screen's data, on a retry or when the screen comes back
     * into view after a failure.
     */
    @Override
    public void loadData() {
        super.loadData();
        refreshData();
    }

    /**
     * Moves the header for a list scrolled by offset pixels.
     */
    public void translateHeader(int offset) {
    }

    /**
     * Starts loading the screen's data again.
     */
    public void refreshData() {
    }

    /**
     * The pager's scroll state, after the page shown has heard it.
     */
    public void onPagerScrollStateChanged(int state) {
    }

    /**
     * Whether the screen is resumed and shown to the user.
     */
    public boolean isPageVisible() {
        return isResumed() && isVisible() && getUserVisibleHint();
    }

    private RankingBaseFragment getCurrentPage() {
        if (viewPager == null || pagerAdapter == null) {
            return null;
        }
        int current = viewPager.getCurrentItem();
        if (current >= 0 && current < pagerAdapter.getCount()) {
            Fragment fragment = pagerAdapter.getItem(current);
            if (fragment instanceof RankingBaseFragment) {
                return (RankingBaseFragment) fragment;
            }
        }
        return null;
    }

    /**
     * The listener of the pager: the page shown hears the scroll state, and a newly selected page
     * puts the header where its own list has scrolled.
     */
    public ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                RankingBaseFragment page = getCurrentPage();
                if (page != null) {
                    translateHeader(page.getScrollOffset());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                RankingBaseFragment page = getCurrentPage();
                if (page != null) {
                    page.onPageScrollStateChanged(state);
                }
                onPagerScrollStateChanged(state);
            }
        };
    }
}
