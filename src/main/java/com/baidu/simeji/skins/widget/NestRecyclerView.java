/*
 * RecyclerView that intercepts a touch gesture only after it moves past the touch slop along an
 * axis its layout manager can scroll, so a nested scrolling child keeps gestures on the other
 * axis. The active pointer's position is recorded on down events and later moves are measured from
 * it; setScrollingTouchSlop keeps the local slop in step with the one passed to the parent class.
 */
package com.baidu.simeji.skins.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class NestRecyclerView extends RecyclerView {
    private int lastX;
    private int lastY;
    private int touchSlop;

    private int activePointerId = -1;

    public NestRecyclerView(Context context) {
        this(context, null);
    }

    public NestRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            // Any other constant leaves touchSlop unchanged.
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        int actionIndex = e.getActionIndex();
        int x;
        int y;
        int dx;
        int dy;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Starts tracking the first pointer; this point is the origin for every later
                // move, since the MOVE case never updates lastX and lastY.
                activePointerId = e.getPointerId(0);
                lastX = (int)(e.getX() + .5f);
                lastY = (int)(e.getY() + .5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger becomes the active pointer and resets the origin to its position.
                activePointerId = e.getPointerId(actionIndex);
                lastX = (int)(e.getX(actionIndex) + .5f);
                lastY = (int)(e.getY(actionIndex) + .5f);
                return super.onInterceptTouchEvent(e);
                
            case MotionEvent.ACTION_MOVE:
                int index = e.findPointerIndex(activePointerId);
                // If the active pointer is no longer in the event, for example after it went up,
                // nothing is intercepted.
                if (index < 0) {
                    return false;
                }
                
                x = (int)(e.getX(index) + .5f);
                y = (int)(e.getY(index) + .5f);
                // Once a drag is under way, the parent class keeps deciding for the rest of the
                // gesture.
                if (getScrollState() == SCROLL_STATE_DRAGGING) {
                    return super.onInterceptTouchEvent(e);
                }

                dx = x - lastX;
                dy = y - lastY;
                
                boolean canX = getLayoutManager().canScrollHorizontally();
                boolean canY = getLayoutManager().canScrollVertically();
                // Example on a vertical-only list with slop 8: dx 30, dy 10 fails both tests,
                // leaving the swipe to the child; dx 5, dy 20 passes the Y test and super decides.
                boolean startScrollX = canX && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || canY);
                boolean startScrollY = canY && Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx) || canX);
                return (startScrollX || startScrollY) && super.onInterceptTouchEvent(e);
        }
        
        return super.onInterceptTouchEvent(e);
    }
}
