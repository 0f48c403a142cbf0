package com.baidu.simeji.keyboard.layout.tracker;

import com.baidu.simeji.keyboard.layout.row.RowListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the rows of a keyboard while it is parsed and may load rows of its own into it, or hide
 * rows of the layout, through the parser's LayoutTrackerListener.
 */
public class LayoutTracker {

    /**
     * What a tracker may ask of the parser.
     */
    public interface LayoutTrackerListener {
        void loadRowsWithListener(int layout, RowListener listener);

        void loadRows(int resid);

        void loadMergedLayout(int resid);
    }

    private final List<LayoutTrackerListener> listeners = new ArrayList<>();
    private final int rowsLayout;
    private final int beforeRow;

    /**
     * A tracker that loads the rows of rowsLayout before the layout row beforeRow.
     */
    public LayoutTracker(int rowsLayout, int beforeRow) {
        this.rowsLayout = rowsLayout;
        this.beforeRow = beforeRow;
    }

    public void addListener(LayoutTrackerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LayoutTrackerListener listener) {
        listeners.remove(listener);
    }

    public void onRowStart(int row, LayoutTrackerListener listener) {
        if (row == beforeRow && rowsLayout != 0 && listeners.contains(listener)) {
            listener.loadRows(rowsLayout);
        }
    }

    public void onRowEnd(int row, LayoutTrackerListener listener) {
    }

    public boolean isRowHidden(int row) {
        return false;
    }
}
