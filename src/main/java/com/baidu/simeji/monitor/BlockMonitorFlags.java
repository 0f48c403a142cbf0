package com.baidu.simeji.monitor;

/**
 * Turns on the main-thread block monitor regardless of the stored switch.
 */
public final class BlockMonitorFlags {

    public static boolean enabled = false;

    private BlockMonitorFlags() {
    }
}
