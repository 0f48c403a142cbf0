/*
 * Persists a barrier mode (0, 1 or 2) in DebugPrefs and exposes its display name plus checks for
 * modes 1 and 2.
 */
package com.baidu.alredor.debug;

import com.baidu.simeji.App;

public final class MonkeyBarrier {
    /**
     * Copied from DebugFlags when this class initializes, so later changes to DebugFlags.enabled
     * do not affect it.
     */
    public static final boolean enabled = DebugFlags.enabled;

    public static final String barrierNames[] = { "None", "Keyboard", "Container" };
    public static final int barrierValues[] = { 0, 1, 2 };

    public static int getBarrier() {
        if (!enabled) {
            return 0;
        }

        // Any stored value outside barrierValues reads back as 0, which keeps the array index in
        // getBarrierName within range.
        int barrier = DebugPrefs.getInstance(App.getInstance()).getInt("key_monkey_barrier", 0);
        if (isValidBarrier(barrier)) {
            return barrier;
        }

        return 0;
    }

    public static String getBarrierName() {
        return barrierNames[getBarrier()];
    }

    public static void setBarrier(int barrier) {
        if (!enabled) {
            return;
        }

        // Invalid values are dropped silently and the stored barrier stays as it was.
        if (isValidBarrier(barrier)) {
            DebugPrefs.getInstance(App.getInstance()).putInt("key_monkey_barrier", barrier);
        }
    }

    private static boolean isValidBarrier(int barrier) {
        for (int value : barrierValues) {
            if (barrier == value) {
                return true;
            }
        }

        return false;
    }

    public static boolean isKeyboardBarrier() {
        return getBarrier() == 1;
    }

    public static boolean isContainerBarrier() {
        return getBarrier() == 2;
    }
}
