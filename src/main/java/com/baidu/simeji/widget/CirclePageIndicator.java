/*
 * Listens to the ViewPager given to setViewPager, records the page, scroll offset and scroll state
 * that its callbacks report, redraws, and passes every callback on to the listener from
 * setOnPageChangeListener. onMeasure sizes the row from getPageCount and the density-based radius
 * and gap. onDraw paints all circles dim, then paints the filled one on top. In snap mode the
 * filled circle jumps to the selected page; otherwise it slides with the scroll offset.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page, with the current page filled. For a looping pager (a banner
 * whose adapter reports Integer.MAX_VALUE pages) setRealCount gives the number of circles and the
 * position is taken modulo that count.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are in pixels. mGap is the distance between the centres of neighbouring circles, not
     * the empty space between them.
     */
    private float mRadius;
    private float mGap;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mRealCount;
    /**
     * The page to the left of the scroll, as reported by onPageScrolled. mSnapPage is the page
     * last reported by onPageSelected and is used only in snap mode.
     */
    private int mCurrentPage;
    private int mSnapPage;
    private float mPageOffset;
    private int mScrollState;
    private boolean mSnap;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 the radius is 6 px and the gap is 6 * 2 + 12 = 24 px, which leaves 12 px of
        // empty space between circles.
        mRadius = 3 * density;
        mGap = 2 * mRadius + 6 * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(0x66FFFFFF);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
    }

    public void setRealCount(int realCount) {
        mRealCount = realCount;
        // The measured width depends on the count, so a new layout pass is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Returning early keeps the same pager from getting this listener added a second time.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
            // Starts from the pager's current item so the right circle is filled before any scroll
            // callback arrives.
            mCurrentPage = mViewPager.getCurrentItem();
            mSnapPage = mCurrentPage;
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getPageCount() {
        // A real count set through setRealCount takes precedence over the adapter's count.
        if (mRealCount > 0) {
            return mRealCount;
        }
        if (mViewPager != null) {
            PagerAdapter adapter = mViewPager.getAdapter();
            if (adapter != null) {
                return adapter.getCount();
            }
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // For 3 pages at radius 6 and gap 24 the width is the padding plus 36 + 2 * 12 + 1 = 61.
        // The +1 makes up for the truncation to int.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + (count > 1 ? (count - 1) * (mGap - 2 * mRadius) : 0) + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float total = 2 * mRadius + (count - 1) * mGap;
        // left is the centre of the first circle, placed so the whole row is centred in the
        // content width.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * mGap, cy, mRadius, mPaintPageFill);
        }
        // The modulo maps a looping pager's position onto a circle: with 5 circles, position 12
        // fills circle 2.
        int page = (mSnap ? mSnapPage : mCurrentPage) % count;
        float cx = left + page * mGap;
        // On the last circle the offset is not added, so the filled circle stays in place instead
        // of sliding past the end of the row.
        if (!mSnap && page != count - 1) {
            cx += mPageOffset * mGap;
        }
        canvas.drawCircle(cx, cy, mRadius, mPaintFill);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // During a drag, mCurrentPage is driven by onPageScrolled; it is set here only when idle
        // or in snap mode. mSnapPage is always updated.
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
        }
        mSnapPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Kept so that onPageSelected can tell whether a scroll is still going on.
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
