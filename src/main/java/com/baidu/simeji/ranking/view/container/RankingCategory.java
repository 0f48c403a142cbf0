/*
 * Builds the ranking tab's view in code: a 48 dp tab strip above a pager that holds the rankings
 * page and the box page, with both tied to one FragmentAdapter. The view reads currentPage when it
 * is built to reopen the last page, and the page listener updates it, so the choice survives a
 * rebuilt view while the fragment lives. The guide popup is set from outside and shown through
 * showGuideRunnable, which anchors it under the second tab, and onDestroyView dismisses it before
 * the view goes.
 */
package com.baidu.simeji.ranking.view.container;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.widget.FragmentAdapter;
import com.baidu.simeji.self.MyBoxRankingFragment;
import com.baidu.simeji.widget.NoScrollViewPager;
import com.baidu.simeji.widget.ViewPagerTabs;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranking tab of the skin index: two pages under a tab strip, the emoji rankings (page 0) and
 * the user's own box of liked emoji (page 1).
 */
public class RankingCategory extends Fragment {
    public static final String TAG = "com.baidu.simeji.ranking.view.container.RankingCategory";
    /**
     * Titles go to the adapter together with the fragment list built in onCreateView, in the same
     * order: rankings first, then the box.
     */
    private static final int[] TAB_TITLES = {R.string.ranking_category_ranking, R.string.ranking_category_mybox};
    private static final int TAB_HEIGHT_DP = 48;

    /**
     * The kind of rankings shown; 0 is the emoji rankings.
     */
    public int categoryType = 0;
    /**
     * The page shown: 0 the rankings, 1 the box.
     */
    public int currentPage;
    public FragmentAdapter pagerAdapter;
    public View contentView;
    /**
     * The "my box" guide, built by the ranking menu after the first like and shown by
     * showGuideRunnable under the box tab.
     */
    public PopupWindow guidePopupWindow;
    private ViewPagerTabs tabs;

    public final Runnable showGuideRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable may run before the view is attached or after it is gone, so it needs
            // the popup, the strip, a second tab to anchor on, and a window token, because showing
            // a popup without a token fails.
            if (guidePopupWindow == null || tabs == null || tabs.getChildCount() < 2
                    || tabs.getWindowToken() == null) {
                return;
            }
            // A transparent background keeps the guide's own look and still gives the window the
            // background that dismissal by an outside touch relies on.
            guidePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            guidePopupWindow.setOutsideTouchable(true);
            // Child 1 of the strip is the box tab, so the guide drops down just below it.
            guidePopupWindow.showAsDropDown(tabs.getChildAt(1));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        tabs = new ViewPagerTabs(inflater.getContext());
        tabs.setId(R.id.ranking_category_tabs);
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dipToPx(inflater.getContext(), TAB_HEIGHT_DP)));
        NoScrollViewPager viewPager = new NoScrollViewPager(inflater.getContext());
        viewPager.setId(R.id.ranking_category_pager);
        // Height 0 with weight 1 lets the pager take all the height left under the tab strip.
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        List<Fragment> fragments = new ArrayList<>();
        // Both pages are child fragments, so the child fragment manager given to the adapter owns
        // them.
        fragments.add(DictionaryRankingFragment.newInstance(this));
        fragments.add(MyBoxRankingFragment.newInstance());
        pagerAdapter = new FragmentAdapter(getChildFragmentManager(), inflater.getContext());
        pagerAdapter.setData(fragments, TAB_TITLES);
        viewPager.setAdapter(pagerAdapter);
        // Reopens the page last selected; on the first build currentPage is 0, the rankings.
        viewPager.setCurrentItem(currentPage);
        tabs.init(viewPager, pagerAdapter);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with the page shown, so a rebuilt view opens on the
                // same page.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        contentView = root;
        return root;
    }

    @Override
    public void onDestroyView() {
        // A popup still showing would outlive the window it is anchored to, so it is dismissed
        // before the view is torn down.
        if (guidePopupWindow != null && guidePopupWindow.isShowing()) {
            guidePopupWindow.dismiss();
        }
        contentView = null;
        super.onDestroyView();
    }
}
