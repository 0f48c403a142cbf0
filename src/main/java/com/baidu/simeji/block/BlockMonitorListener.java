package com.baidu.simeji.block;

import android.content.Context;

import com.baidu.alredor.util.DebugLog;
import com.baidu.performance.monitor.block.BlockListener;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

/**
 * What the main-thread block monitor needs from the app: the threshold, which the server sets
 * through the block_threshold_switch message (4000 ms until it does), and what becomes of a block:
 * the app only logs it, in debug builds.
 */
public final class BlockMonitorListener implements BlockListener {

    private static final String TAG = "BlockCanary";

    @Override
    public int getBlockThreshold(Context context) {
        return AlredorMultiProcessPreference.getIntPreference(context, "key_block_monitor_threshold", 4000);
    }

    @Override
    public void onBlock(Context context, long startTime, long costMillis, String dispatchLog) {
        if (DebugLog.DEBUG) {
            DebugLog.e(TAG, "block " + costMillis + "ms at " + startTime + ": " + dispatchLog);
        }
    }
}
