package com.baidu.simeji.perf;

/**
 * Turns on the performance tracing of debug builds.
 */
public final class PerfFlags {

    public static boolean enabled = false;

    private PerfFlags() {
    }
}
