package com.baidu.simeji.ranking.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.simeji.widget.ViewPagerTabs;

/**
 * The tabs of the ranking lists: each tab has an icon above its title, both given as resources in
 * page order.
 */
public class RankingViewPagerTab extends ViewPagerTabs {
    public int[] titleIds;
    public int[] iconIds;

    public RankingViewPagerTab(Context context) {
        super(context);
    }

    public RankingViewPagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the tabs again from titleIds and iconIds.
     */
    public void updateTabs() {
        removeAllViews();
        if (titleIds != null) {
            for (int i = 0; i < titleIds.length; i++) {
                int icon = iconIds != null && i < iconIds.length ? iconIds[i] : 0;
                addTab(getContext().getString(titleIds[i]), icon, i);
            }
        }
        initNormalTab(viewPager != null ? viewPager.getCurrentItem() : 0);
    }
}
