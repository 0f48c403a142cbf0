/*
 * Offsets the "add" ImageView on the first and third pages of a ViewPager by the negative of the
 * dependency view's Y position. layoutDependsOn finds the icons whenever either is missing, and
 * onDependentViewChanged applies the offset. On its first call, onDependentViewChanged also
 * registers listeners: one reapplies the offset while pages scroll or change, and one looks the
 * icons up again when the adapter is replaced. The behavior, its listeners and findIcons share the
 * pager, the two icon references and the registration flag.
 */
package com.baidu.simeji.common.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.facebook.R;

/**
 * Moves the "add" icons of the first and third pages against the dependency's position.
 */
public class BottomBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * Set once the pager listeners are registered, so that later dependency changes do not
     * register another pair of listeners.
     */
    private boolean pageListenerAdded;
    private ImageView firstIcon;
    private ImageView thirdIcon;
    private ViewPager viewPager;

    public BottomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (thirdIcon == null || firstIcon == null) {
            // The lookup is retried on every dependency check while an icon is still null, because
            // a page's fragment has no view until it has been created.
            findIcons(child);
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public final boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {
        if (firstIcon != null) {
            // For example, a dependency at y = 120 gives a translationY of -120, so the icon moves
            // up by the amount the dependency moved down.
            firstIcon.setTranslationY(-dependency.getY());
        }
        if (thirdIcon != null) {
            thirdIcon.setTranslationY(-dependency.getY());
        }
        if (!pageListenerAdded) {
            // viewPager is set only by findIcons, and only when the child is a ViewPager.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (firstIcon != null) {
                        // The listener keeps the dependency it was first registered with and reads
                        // its current Y on each page scroll.
                        firstIcon.setTranslationY(-dependency.getY());
                    }
                    if (thirdIcon != null) {
                        thirdIcon.setTranslationY(-dependency.getY());
                    }
                }

                @Override
                public final void onPageSelected(int position) {
                    if (firstIcon != null) {
                        firstIcon.setTranslationY(-dependency.getY());
                    }
                    if (thirdIcon != null) {
                        thirdIcon.setTranslationY(-dependency.getY());
                    }
                }

                @Override
                public final void onPageScrollStateChanged(int state) {
                }
            });
            viewPager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
                @Override
                public final void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                    // A new adapter brings new fragments, so the icons are looked up again. An
                    // icon whose page has no view yet keeps its old reference.
                    findIcons(child);
                }
            });
            pageListenerAdded = true;
        }
        return super.onDependentViewChanged(parent, child, dependency);
    }

    private void findIcons(View child) {
        if (child instanceof ViewPager) {
            viewPager = (ViewPager) child;
            // The cast expects a FragmentPagerAdapter. Only pages 0 and 2 are used, and a page
            // whose fragment view is null is skipped.
            FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getItem(i).getView();
                if (view != null) {
                    switch (i) {
                        case 0:
                            firstIcon = (ImageView) view.findViewById(R.id.add);
                            break;
                        case 2:
                            thirdIcon = (ImageView) view.findViewById(R.id.add);
                            break;
                    }
                }
            }
        }
    }
}
