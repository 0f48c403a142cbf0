// Stand-in for the block monitor of Baidu's APM SDK (com.baidu.performance), which no package
// registry serves: what the app hands to BlockMonitor.install. It sets how long a main-thread
// message may run and hears of each one that ran longer.
package com.baidu.performance.monitor.block;

import android.content.Context;

public interface BlockListener {

    /**
     * Milliseconds a message may take on the main looper before it counts as a block.
     */
    int getBlockThreshold(Context context);

    /**
     * A message that ran longer than the threshold. dispatchLog is the looper's line for that
     * message (target handler, callback and what).
     */
    void onBlock(Context context, long startTime, long costMillis, String dispatchLog);
}
