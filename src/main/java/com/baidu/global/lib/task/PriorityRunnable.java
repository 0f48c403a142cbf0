/*
 * Wraps a Runnable with a priority, default 5. A higher priority compares as smaller, so it comes
 * first in a sorted or priority-ordered queue.
 */
package com.baidu.global.lib.task;

/**
 * 带有优先级的Runnable，优先级高的排在前面
 */
public final class PriorityRunnable implements Comparable, Runnable {

    private Runnable runnable = null;
    private int priority = 5;

    public PriorityRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public PriorityRunnable(Runnable runnable, int priority) {
        this.runnable = runnable;
        this.priority = priority;
    }

    @Override
    public final int compareTo(Object object) {

        PriorityRunnable priorityRunnable = (PriorityRunnable) object;

        if (priorityRunnable != null) {
            // Example: this has 3, the other has 8, so 8 - 3 = 5 is positive and this sorts after
            // the other.
            return priorityRunnable.priority - priority;
        }

        return 0;
    }

    @Override
    public final void run() {
        if (runnable != null) {
            runnable.run();
        }
    }
}
