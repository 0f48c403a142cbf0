/*
 * Passes each row start and row end to every tracker in list order, always with the listener given
 * at construction. A tracker loads rows only for a listener that was added to it. A row is hidden
 * when any tracker hides it, and with no trackers no row is hidden.
 */
package com.baidu.simeji.keyboard.layout.tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The trackers one parser follows, with the parser they report to.
 */
public final class LayoutTrackerState {
    public final LayoutTracker.LayoutTrackerListener listener;
    public final List<LayoutTracker> trackers = new ArrayList<>();

    public LayoutTrackerState(LayoutTracker.LayoutTrackerListener listener) {
        this.listener = listener;
    }

    public void onRowStart(int row) {
        for (LayoutTracker tracker : trackers) {
            tracker.onRowStart(row, listener);
        }
    }

    public void onRowEnd(int row) {
        for (LayoutTracker tracker : trackers) {
            tracker.onRowEnd(row, listener);
        }
    }

    public boolean isRowHidden(int row) {
        for (LayoutTracker tracker : trackers) {
            if (tracker.isRowHidden(row)) {
                return true;
            }
        }
        return false;
    }
}
