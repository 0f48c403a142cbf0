package com.baidu.simeji.keyboard.layout;

import com.baidu.simeji.keyboard.layout.tracker.LayoutTracker;

/**
 * Holds the layout tracker that adds rows to keyboards while they are parsed (the number row).
 */
public final class TrackerRegistry {
    private static volatile LayoutTracker layoutTracker;

    private TrackerRegistry() {
    }

    public static void register(LayoutTracker tracker) {
        layoutTracker = tracker;
    }

    public static boolean isEnabled() {
        return layoutTracker != null;
    }

    public static LayoutTracker getLayoutTracker() {
        return layoutTracker;
    }
}
