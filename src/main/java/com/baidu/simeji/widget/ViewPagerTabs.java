/*
 * Keeps a row of equal-width tab views in step with a ViewPager. init registers the strip as the
 * pager's page change listener, builds one TextView per adapter page and selects the current item.
 * After that, page events move the selection and the underline and are passed on to the optional
 * listener set with setOnPageChangeListener. dispatchDraw paints the underline, which slides
 * between tabs while the pager scrolls, and a red badge with a count on each tab listed in
 * cornerCounts.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip of a ViewPager: one tab per page, titled from the adapter, the selected one
 * highlighted and underlined. A tap on a tab shows its page. A tab can carry a corner badge with a
 * count.
 */
public class ViewPagerTabs extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFF999999;

    public ViewPager viewPager;
    private PagerAdapter adapter;
    private ViewPager.OnPageChangeListener listener;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Maps a tab index to its badge count; only counts above 0 are stored.
     */
    private final SparseIntArray cornerCounts = new SparseIntArray();
    private int indicatorHeight;
    /**
     * selectedPosition drives the tabs' selected state, while scrollPosition and scrollOffset
     * place the underline and change on every scroll frame.
     */
    private int selectedPosition;
    private int scrollPosition;
    private float scrollOffset;

    public ViewPagerTabs(Context context) {
        this(context, null);
    }

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        indicatorPaint.setColor(COLOR_SELECTED);
        badgePaint.setColor(Color.RED);
        badgeTextPaint.setColor(Color.WHITE);
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
        badgeTextPaint.setTextSize(9 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void init(ViewPager viewPager, PagerAdapter adapter) {
        // Unregisters from a previous pager so that a second init does not leave the strip
        // listening to two pagers.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        this.adapter = adapter;
        viewPager.addOnPageChangeListener(this);
        // The tabs are built before the selection is set, because initNormalTab marks only
        // children that already exist.
        onViewPagerDataChanged();
        initNormalTab(viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the tabs again from the adapter's pages and titles.
     */
    public void onViewPagerDataChanged() {
        // Clearing first avoids duplicate tabs; with no adapter the strip stays empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(adapter.getPageTitle(i), 0, i);
        }
        initNormalTab(selectedPosition);
    }

    /**
     * Adds the tab of page index, with an optional icon above its title.
     */
    protected void addTab(CharSequence title, int iconRes, final int index) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The selected state is listed first so it takes precedence, and every other state falls
        // to the normal grey; initNormalTab and onPageSelected toggle that state.
        tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, new int[0]},
                new int[]{COLOR_SELECTED, COLOR_NORMAL}));
        if (iconRes != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
            }
        });
        // A width of 0 with a weight of 1 gives every tab an equal share of the strip's width.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Shows position as the selected tab, without moving the pager.
     */
    public void initNormalTab(int position) {
        selectedPosition = position;
        scrollPosition = position;
        scrollOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    /**
     * Sets the count in the corner badge of tab index; 0 or less takes the badge away.
     */
    public void setTabCorner(int index, int count) {
        if (count > 0) {
            cornerCounts.put(index, count);
        } else {
            cornerCounts.delete(index);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // The index is capped to the last tab so that a position past the tab count still draws
        // the underline.
        View tab = getChildAt(Math.min(scrollPosition, count - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        if (scrollOffset > 0 && scrollPosition + 1 < count) {
            View next = getChildAt(scrollPosition + 1);
            // Interpolates towards the next tab. Example: tab 1 spans 100..200, tab 2 spans
            // 200..300 and the offset is 0.25, so the underline spans 125..225.
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        // The badge radius equals the text size, 9 sp, and its centre sits 1.5 radii in from the
        // tab's top right corner.
        float radius = badgeTextPaint.getTextSize();
        for (int i = 0; i < cornerCounts.size(); i++) {
            int index = cornerCounts.keyAt(i);
            // Badges for indexes that have no tab are kept but not drawn.
            if (index < 0 || index >= count) {
                continue;
            }
            View badged = getChildAt(index);
            float cx = badged.getRight() - radius * 1.5f;
            float cy = badged.getTop() + radius * 1.5f;
            canvas.drawCircle(cx, cy, radius, badgePaint);
            Paint.FontMetrics metrics = badgeTextPaint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the digits vertically
            // on cy.
            canvas.drawText(String.valueOf(cornerCounts.valueAt(i)), cx, cy - (metrics.ascent + metrics.descent) / 2, badgeTextPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stored only for the underline; the selected tab changes in onPageSelected.
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
