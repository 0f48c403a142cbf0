/*
 * Serves pages from a list of fragments set by setData and, for titles, resolves an array of
 * string resource ids through the context given at construction.
 */
package com.baidu.alredor.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; the page titles are string resources, one per
 * fragment, or none.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    private List<Fragment> mFragments = new ArrayList<>();
    private int[] mTitles;

    public FragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    public void setData(List<Fragment> fragments, int[] titles) {
        // A null list becomes an empty one, so getCount gives 0; a given list is kept by
        // reference.
        mFragments = fragments == null ? new ArrayList<Fragment>() : fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With 3 fragments and 2 title ids, position 2 has no title and gets null.
        if (mTitles == null || position < 0 || position >= mTitles.length || mContext == null) {
            return null;
        }
        return mContext.getString(mTitles[position]);
    }
}
