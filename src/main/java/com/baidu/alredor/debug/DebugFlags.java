/*
 * Holds the single switch that gates every debug helper here.
 */
package com.baidu.alredor.debug;

public final class DebugFlags {
    /**
     * 测试开关
     */
    public static boolean enabled = true;
}
