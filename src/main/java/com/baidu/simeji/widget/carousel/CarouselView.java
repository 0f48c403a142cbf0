/*
 * Lays every child out centred on the same spot and spreads them into a row only with translation
 * and scale, driven by a fractional position measured in cards. Touches never reach the children:
 * the view intercepts them all and feeds a GestureDetector. Drags move the position, flings and
 * releases animate it to a whole card, and taps are resolved to the card under the finger, which
 * is then reported, scrolled to and clicked. setPosition clamps the position, tracks the rounded
 * selection and tells the listener when it changes, and the drawing order puts the card nearest
 * the position on top.
 */
package com.baidu.simeji.widget.carousel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Shows its children as cards in a row: the selected card in the middle at full size, its
 * neighbours smaller and behind it on either side. Dragging moves the row and it settles on the
 * nearest card; a tap on a card is reported to the CarouselScrollListener.
 */
public class CarouselView extends FrameLayout {
    /**
     * A card one or more places from the position is drawn at 80% size.
     */
    private static final float SIDE_SCALE = 0.8f;
    /**
     * Cards sit 60% of the selected card's width apart.
     */
    private static final float SPACING_RATIO = 0.6f;
    private static final long SCROLL_DURATION = 300;

    public interface CarouselScrollListener {
        void onPositionChanged(int position);

        void onPositionClicked(int position);
    }

    private CarouselScrollListener mListener;
    private final GestureDetector mGestureDetector;
    private ValueAnimator mScrollAnimator;
    /**
     * Position of the row in cards: 2.5 means half way between card 2 and card 3.
     */
    private float mPosition;
    private int mSelectedPosition;
    /**
     * Set while a drag moves the row; a release that ends a drag without a fling uses it to settle
     * on the nearest card.
     */
    private boolean mDragging;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
        setClipChildren(false);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (mScrollAnimator != null) {
                    // A touch stops a running settle so the finger takes over from the current
                    // position.
                    mScrollAnimator.cancel();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float spacing = getSpacing();
                if (spacing > 0) {
                    mDragging = true;
                    // distanceX is the previous x minus the current x, so dragging left raises the
                    // position and brings later cards in. Example: with 120 px spacing, a 60 px
                    // drag moves the row half a card.
                    setPosition(mPosition + distanceX / spacing);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mDragging = false;
                int target = Math.round(mPosition);
                // A fling always lands on the next card in its direction. Example: position 2.3
                // rounds to 2, but a leftward fling takes the ceiling, card 3; position 2.7 with a
                // rightward fling takes the floor, card 2.
                if (velocityX < 0 && target < mPosition + 0.5f) {
                    target = (int) Math.ceil(mPosition);
                } else if (velocityX > 0 && target > mPosition - 0.5f) {
                    target = (int) Math.floor(mPosition);
                }
                scrollToChild(target);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = findChildAt(e.getX(), e.getY());
                if (position >= 0) {
                    if (mListener != null) {
                        mListener.onPositionClicked(position);
                    }
                    if (position != mSelectedPosition) {
                        scrollToChild(position);
                    }
                    // The card's own click listener is reached here, because intercepted touches
                    // never get to the card.
                    getChildAt(position).performClick();
                }
                return true;
            }
        });
    }

    public void setCarouselScrollListener(CarouselScrollListener listener) {
        mListener = listener;
    }

    /**
     * Adds a card whose own click listener also hears taps on it.
     */
    public void addView(View child, View.OnClickListener listener) {
        addView(child);
        child.setOnClickListener(listener);
    }

    public int getCount() {
        return getChildCount();
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public void notifyDataSetChanged() {
        int count = getCount();
        // When cards were removed past the selection, the selection moves to the last card, or to
        // 0 when none are left.
        if (mSelectedPosition >= count) {
            mSelectedPosition = Math.max(0, count - 1);
            mPosition = mSelectedPosition;
        }
        requestLayout();
        invalidate();
    }

    public void scrollToChild(int position) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        position = Math.max(0, Math.min(count - 1, position));
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        // The animation runs from the current fractional position, so a settle that starts
        // mid-drag moves smoothly.
        mScrollAnimator = ValueAnimator.ofFloat(mPosition, position);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.setInterpolator(new DecelerateInterpolator());
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPosition((Float) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    private void setPosition(float position) {
        int count = getCount();
        // With no cards the upper bound is -1, and the lower bound of 0 wins.
        mPosition = Math.max(0, Math.min(count - 1, position));
        // The selection changes at the half-way point: 1.49 selects card 1 and 1.5 selects card 2.
        int selected = Math.round(mPosition);
        if (selected != mSelectedPosition) {
            mSelectedPosition = selected;
            if (mListener != null) {
                mListener.onPositionChanged(selected);
            }
        }
        updateChildren();
    }

    private float getSpacing() {
        View child = getChildAt(mSelectedPosition);
        // Returns 0 until the selected card exists and has been laid out, and onScroll ignores
        // drags while it is 0.
        return child == null ? 0 : child.getWidth() * SPACING_RATIO;
    }

    private void updateChildren() {
        float spacing = getSpacing();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float offset = i - mPosition;
            // Example: with a spacing of 120 and a position of 2.5, card 3 sits at +60 px and card
            // 2 at -60 px, both at scale 0.9; card 4 sits at +180 px at scale 0.8.
            float scale = 1f - (1f - SIDE_SCALE) * Math.min(1f, Math.abs(offset));
            child.setTranslationX(offset * spacing);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // All cards share the centre, and updateChildren then applies the offsets that form
            // the row.
            int l = (width - w) / 2;
            int t = (height - h) / 2;
            child.layout(l, t, l + w, t + h);
        }
        updateChildren();
    }

    /**
     * The card nearest to the selected one is drawn last, so it is on top.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int[] order = new int[childCount];
        for (int k = 0; k < childCount; k++) {
            order[k] = k;
        }
        for (int a = 0; a < childCount; a++) {
            for (int b = a + 1; b < childCount; b++) {
                // Sorts the indexes by falling distance from the position, so farther cards draw
                // first and the nearest draws last, on top.
                if (Math.abs(order[b] - mPosition) > Math.abs(order[a] - mPosition)) {
                    int tmp = order[a];
                    order[a] = order[b];
                    order[b] = tmp;
                }
            }
        }
        return order[i];
    }

    private int findChildAt(float x, float y) {
        Rect rect = new Rect();
        int found = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The hit rect includes translation and scale, so it matches where the card is drawn.
            child.getHitRect(rect);
            if (rect.contains((int) x, (int) y)) {
                // Where cards overlap, the one nearest the position, which is drawn on top, wins.
                float distance = Math.abs(i - mPosition);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    found = i;
                }
            }
        }
        return found;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every touch means drags that start on a card still move the row; clicks are
        // forwarded from onSingleTapUp.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDragging) {
            mDragging = false;
            // A fling has already started an animation, so only a drag released without a fling
            // settles here, on the nearest card.
            if (mScrollAnimator == null || !mScrollAnimator.isRunning()) {
                scrollToChild(Math.round(mPosition));
            }
        }
        return handled || super.onTouchEvent(event);
    }
}
