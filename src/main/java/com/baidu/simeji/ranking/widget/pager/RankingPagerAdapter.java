package com.baidu.simeji.ranking.widget.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.baidu.alredor.widget.FragmentAdapter;

import java.util.List;

/**
 * The pages of the ranking lists, with their titles as string resources.
 */
public class RankingPagerAdapter extends FragmentAdapter {
    public RankingPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments, int[] titles) {
        super(fm, context);
        setData(fragments, titles);
    }
}
