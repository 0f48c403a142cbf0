// Stand-in for the block monitor of Baidu's APM SDK (com.baidu.performance), which no package
// registry serves. It measures how long each message on the main looper takes (through the
// Printer of looperMonitor, which the app sets with Looper.setMessageLogging) and tells the
// listener of every one that takes longer than the listener's threshold. It uploads nothing: the
// latest blocks are kept in memory for DisplayActivity.
package com.baidu.performance.monitor.block;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class BlockMonitor {

    /**
     * How many blocks are kept; older ones are dropped.
     */
    private static final int MAX_BLOCKS = 50;

    private static BlockMonitor sInstance;

    public boolean started;
    public final LooperMonitor looperMonitor;
    public final String userId;

    private final Context context;
    private final BlockListener listener;
    private final int threshold;
    private final List<String> blocks = new ArrayList<>();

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
        synchronized (blocks) {
            blocks.add(0, costMillis + "ms  " + dispatchLog);
            if (blocks.size() > MAX_BLOCKS) {
                blocks.remove(blocks.size() - 1);
            }
        }
        listener.onBlock(context, startTime, costMillis, dispatchLog);
    }

    /**
     * The kept blocks, the latest first, or null before the monitor is installed.
     */
    public static List<String> getKeptBlocks() {
        BlockMonitor monitor;
        synchronized (BlockMonitor.class) {
            monitor = sInstance;
        }
        if (monitor == null) {
            return null;
        }
        synchronized (monitor.blocks) {
            return new ArrayList<>(monitor.blocks);
        }
    }
}
