package com.baidu.simeji.skins.widget.dragsortlistview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Decides when a row of its DragSortListView starts to move and draws the floating copy. A drag
 * starts only from the view with dragHandleId inside the row: right on touch down in mode 0, or
 * once the finger has moved past the touch slop in any other mode. Rows are only sorted here; a
 * drag never removes one.
 */
public class DragController implements View.OnTouchListener {
    private static final int ON_DOWN = 0;

    public int dragHandleId;
    public boolean removeEnabled;
    public boolean sortEnabled = true;
    public int dragStartMode = ON_DOWN;
    public int floatBackgroundColor;

    private final DragSortListView listView;
    private final int touchSlop;
    private int downPosition = DragSortListView.INVALID_POSITION;
    private int downY;

    public DragController(DragSortListView listView) {
        this.listView = listView;
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    /**
     * Returns false so the list still sees every event; once a drag has started the list consumes
     * them itself.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!sortEnabled || !listView.isDragEnabled() || listView.isDragging()) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = handlePosition(x, y);
                downY = y;
                if (downPosition != DragSortListView.INVALID_POSITION && dragStartMode == ON_DOWN) {
                    listView.startDrag(downPosition, y);
                    downPosition = DragSortListView.INVALID_POSITION;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downPosition != DragSortListView.INVALID_POSITION && Math.abs(y - downY) > touchSlop) {
                    listView.startDrag(downPosition, y);
                    downPosition = DragSortListView.INVALID_POSITION;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downPosition = DragSortListView.INVALID_POSITION;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The list position of the row whose drag handle is under (x, y), or INVALID_POSITION.
     */
    private int handlePosition(int x, int y) {
        int position = listView.pointToPosition(x, y);
        if (position == DragSortListView.INVALID_POSITION) {
            return position;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return DragSortListView.INVALID_POSITION;
        }
        View handle = dragHandleId == 0 ? row : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return DragSortListView.INVALID_POSITION;
        }
        Rect rect = new Rect();
        handle.getHitRect(rect);
        if (handle != row) {
            // The hit rect is relative to the handle's parent; the offsets up to the row and the
            // row's own bring it to list coordinates.
            View parent = (View) handle.getParent();
            while (parent != row) {
                rect.offset(parent.getLeft(), parent.getTop());
                parent = (View) parent.getParent();
            }
            rect.offset(row.getLeft(), row.getTop());
        }
        return rect.contains(x, y) ? position : DragSortListView.INVALID_POSITION;
    }

    /**
     * A copy of the row on floatBackgroundColor, drawn by the list under the finger.
     */
    public Bitmap createFloatBitmap(View row) {
        if (row.getWidth() <= 0 || row.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(floatBackgroundColor);
        row.draw(canvas);
        return bitmap;
    }
}
