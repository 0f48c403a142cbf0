/*
 * Holds a vertical LinearLayout of fixed-height text rows, padded with blank rows at both ends,
 * inside a ScrollView measured to exactly three rows. When a touch ends, a posted task polls the
 * scroll position until it stops changing. It then rounds the position to the nearest item,
 * smooth-scrolls there, recolors the rows and reports a changed selection to the listener. Item
 * index i sits in the middle row when the scroll offset is i times the row height; setSeletion,
 * settle and refreshColors all rely on this mapping.
 */
package com.baidu.alredor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items scroll under a window of three rows, and the row in the middle,
 * between two divider lines, is the selection. Scrolling settles on the nearest item and tells the
 * listener which one it is.
 */
public class WheelView extends ScrollView {
    /**
     * Called from settle on the UI thread, and only when the settled index differs from the
     * previous selection.
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * Empty rows before the first and after the last item, so that both can reach the middle.
     */
    private static final int OFFSET = 1;
    private static final int DISPLAY_COUNT = OFFSET * 2 + 1;
    private static final int ITEM_HEIGHT_DP = 40;
    /**
     * Milliseconds between two reads of the scroll position while waiting for a fling to stop.
     */
    private static final long SETTLE_CHECK_DELAY = 50;

    private final LinearLayout mContainer;
    private final Paint mDividerPaint = new Paint();
    private final List<String> mItems = new ArrayList<>();
    private OnWheelViewListener mListener;
    private int mItemHeight;
    private int mSelectedIndex;
    private int mSelectedColor = 0xFF000000;
    private int mUnSelectedColor = 0xFF999999;
    /**
     * Scroll position seen at the previous check, or -1 once a check has settled.
     */
    private int mLastScrollY = -1;

    private final Runnable mSettleTask = new Runnable() {
        @Override
        public void run() {
            // The scroll counts as stopped when two reads taken 50ms apart agree.
            int scrollY = getScrollY();
            if (scrollY != mLastScrollY) {
                // Still moving: check again shortly.
                mLastScrollY = scrollY;
                postDelayed(this, SETTLE_CHECK_DELAY);
                return;
            }
            mLastScrollY = -1;
            settle();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // 40dp converted to pixels. All the scroll math uses this row height.
        mItemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
        mDividerPaint.setColor(0xFFDDDDDD);
        // At least one pixel wide, so the lines stay visible at low densities.
        mDividerPaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        refreshColors();
    }

    public void setUnSelectedColor(int color) {
        mUnSelectedColor = color;
        refreshColors();
    }

    public void setDividerLineColor(int color) {
        mDividerPaint.setColor(color);
        invalidate();
    }

    public void setItems(List<String> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        mContainer.removeAllViews();
        // The blank rows let the first and last items scroll into the middle row.
        for (int i = 0; i < OFFSET; i++) {
            mContainer.addView(createItemView(""));
        }
        for (String item : mItems) {
            mContainer.addView(createItemView(item));
        }
        for (int i = 0; i < OFFSET; i++) {
            mContainer.addView(createItemView(""));
        }
        // A selection beyond the new list is pulled back to its last item, or to 0 for an empty
        // list. The scroll position is left as it was and the listener is not told.
        if (mSelectedIndex >= mItems.size()) {
            mSelectedIndex = Math.max(0, mItems.size() - 1);
        }
        refreshColors();
        requestLayout();
    }

    /**
     * Selects the item at index, without telling the listener. An index outside the items is
     * ignored.
     */
    public void setSeletion(int index) {
        if (index < 0 || index >= mItems.size()) {
            return;
        }
        mSelectedIndex = index;
        // Item index i sits in the middle row at a scroll offset of i times the row height,
        // because one blank row precedes it.
        final int y = index * mItemHeight;
        // Posted so the scroll happens after the pending layout. ScrollView clamps scrollTo to its
        // child's size, which may not yet cover the new rows.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
        refreshColors();
    }

    public int getSeletedIndex() {
        return mSelectedIndex;
    }

    public String getSeletedItem() {
        if (mSelectedIndex < 0 || mSelectedIndex >= mItems.size()) {
            return null;
        }
        return mItems.get(mSelectedIndex);
    }

    private TextView createItemView(String text) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    private void refreshColors() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            TextView textView = (TextView) mContainer.getChildAt(i);
            // Child i shows item i - OFFSET, so the leading blank row never matches the selection.
            textView.setTextColor(i - OFFSET == mSelectedIndex ? mSelectedColor : mUnSelectedColor);
        }
    }

    private void settle() {
        if (mItems.isEmpty()) {
            return;
        }
        // Rounding picks the nearer item: with 120px rows, a scroll of 190 gives 1.58 and item 2,
        // while 170 gives 1.42 and item 1. The result is then clamped into the item range.
        int index = Math.round(getScrollY() / (float) mItemHeight);
        index = Math.max(0, Math.min(mItems.size() - 1, index));
        // Snaps even when the index is unchanged, so a partial scroll always realigns on a row.
        smoothScrollTo(0, index * mItemHeight);
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            refreshColors();
            if (mListener != null) {
                mListener.onSelected(index, mItems.get(index));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly three rows, whatever the parent offers; the width spec
        // passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * DISPLAY_COUNT, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Dropping any pending check and recording the current offset restarts polling from
            // this release.
            removeCallbacks(mSettleTask);
            mLastScrollY = getScrollY();
            postDelayed(mSettleTask, SETTLE_CHECK_DELAY);
        }
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes any pending check so it does not run on a detached view.
        removeCallbacks(mSettleTask);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the lines lie over the rows. The canvas is in scrolled
        // coordinates, so adding getScrollY keeps the lines at one and two row heights from the
        // view's top, framing the middle row.
        super.dispatchDraw(canvas);
        // The divider lines stay in place over the scrolling rows.
        float top = getScrollY() + mItemHeight * OFFSET;
        float bottom = top + mItemHeight;
        canvas.drawLine(0, top, getWidth(), top, mDividerPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, mDividerPaint);
    }
}
