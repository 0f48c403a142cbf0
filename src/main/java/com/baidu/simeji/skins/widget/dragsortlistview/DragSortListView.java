package com.baidu.simeji.skins.widget.dragsortlistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place. The DragController starts a drag; the row then
 * follows the finger as a floating copy, and on release the DropListener gets the adapter
 * positions it moved from and to. The list itself does not reorder anything.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DragController floatViewManager;
    private DropListener dropListener;
    private boolean dragEnabled = true;
    private boolean inCoordinateLayout;

    private Bitmap floatBitmap;
    private int srcPosition = INVALID_POSITION;
    private int floatTop;
    private int touchOffsetY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inside a CoordinatorLayout the list scrolls nested, so the layout's bars move with it.
     */
    public void setInCoordinateLayout(boolean inCoordinateLayout) {
        this.inCoordinateLayout = inCoordinateLayout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setNestedScrollingEnabled(inCoordinateLayout);
        }
    }

    public void setFloatViewManager(DragController manager) {
        this.floatViewManager = manager;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean isDragging() {
        return floatBitmap != null;
    }

    /**
     * Starts dragging the row at the list position under y. Returns false when dragging is off,
     * a drag is running, or the position is a header, a footer or no row at all.
     */
    public boolean startDrag(int position, int y) {
        if (!dragEnabled || floatViewManager == null || isDragging()) {
            return false;
        }
        int headers = getHeaderViewsCount();
        int itemCount = getCount() - getFooterViewsCount();
        if (position < headers || position >= itemCount) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        floatBitmap = floatViewManager.createFloatBitmap(row);
        if (floatBitmap == null) {
            return false;
        }
        srcPosition = position;
        floatTop = row.getTop();
        touchOffsetY = y - row.getTop();
        // The parent, a CoordinatorLayout among them, must not take the gesture over while the
        // row is held.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (inCoordinateLayout && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stopNestedScroll();
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDragging()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                floatTop = y - touchOffsetY;
                scrollNearEdges(y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                floatTop = y - touchOffsetY;
                drop();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Within the top or bottom sixth of the list the content moves towards the finger, so rows out
     * of sight can be reached.
     */
    private void scrollNearEdges(int y) {
        int edge = getHeight() / 6;
        int step = floatBitmap.getHeight() / 3;
        if (y < edge) {
            smoothScrollBy(-step, 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(step, 0);
        }
    }

    private void drop() {
        int from = srcPosition;
        int to = targetPosition();
        endDrag();
        if (dropListener != null && from != INVALID_POSITION && to != INVALID_POSITION) {
            int headers = getHeaderViewsCount();
            dropListener.drop(from - headers, to - headers);
        }
    }

    /**
     * The row under the centre of the floating copy, kept within the rows between the headers and
     * the footers.
     */
    private int targetPosition() {
        int headers = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        if (last < headers) {
            return INVALID_POSITION;
        }
        int centerY = floatTop + floatBitmap.getHeight() / 2;
        int position = pointToPosition(getWidth() / 2, centerY);
        if (position == INVALID_POSITION) {
            position = centerY < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        if (position < headers) {
            position = headers;
        }
        if (position > last) {
            position = last;
        }
        return position;
    }

    private void endDrag() {
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
        srcPosition = INVALID_POSITION;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, 0, floatTop, null);
        }
    }
}
