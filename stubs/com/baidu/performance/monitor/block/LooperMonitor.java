// Stand-in for the block monitor of Baidu's APM SDK (com.baidu.performance), which no package
// registry serves: the Printer set on the main looper. The looper prints ">>>>> Dispatching to"
// before each message and "<<<<< Finished to" after it; the time between the two is what the
// message took.
package com.baidu.performance.monitor.block;

import android.os.SystemClock;
import android.util.Printer;

public final class LooperMonitor {

    final BlockMonitor monitor;
    private long startTime;
    private long startUptime;
    private String dispatchLog;

    public final Printer printer = new Printer() {
        @Override
        public void println(String x) {
            if (x == null) {
                return;
            }
            if (x.startsWith(">>>>>")) {
                startTime = System.currentTimeMillis();
                startUptime = SystemClock.uptimeMillis();
                dispatchLog = x;
            } else if (x.startsWith("<<<<<") && dispatchLog != null) {
                long cost = SystemClock.uptimeMillis() - startUptime;
                String log = dispatchLog;
                dispatchLog = null;
                if (cost > monitor.getThreshold()) {
                    monitor.notifyBlock(startTime, cost, log);
                }
            }
        }
    };

    LooperMonitor(BlockMonitor monitor) {
        this.monitor = monitor;
    }
}
