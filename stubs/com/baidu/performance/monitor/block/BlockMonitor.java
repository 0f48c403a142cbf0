// Stand-in for the block monitor of Baidu's APM SDK (com.baidu.performance), which no package
// registry serves. It measures how long each message on the main looper takes (through the
// Printer of looperMonitor, which the app sets with Looper.setMessageLogging) and tells the
// listener of every one that takes longer than the listener's threshold. It uploads nothing.
package com.baidu.performance.monitor.block;

import android.content.Context;

public final class BlockMonitor {

    private static BlockMonitor sInstance;

    public boolean started;
    public final LooperMonitor looperMonitor;
    public final String userId;

    private final Context context;
    private final BlockListener listener;
    private final int threshold;

    private BlockMonitor(Context context, BlockListener listener, String userId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.userId = userId;
        // Read once, on the thread that installs the monitor, not on every message.
        this.threshold = listener.getBlockThreshold(this.context);
        this.looperMonitor = new LooperMonitor(this);
    }

    /**
     * The one monitor of the process; a second call returns the first one.
     */
    public static synchronized BlockMonitor install(Context context, BlockListener listener, String userId) {
        if (sInstance == null) {
            sInstance = new BlockMonitor(context, listener, userId);
        }
        return sInstance;
    }

    int getThreshold() {
        return threshold;
    }

    void notifyBlock(long startTime, long costMillis, String dispatchLog) {
        listener.onBlock(context, startTime, costMillis, dispatchLog);
    }
}
