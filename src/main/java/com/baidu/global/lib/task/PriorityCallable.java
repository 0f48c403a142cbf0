/*
 * Wraps an optional Callable and carries a public priority, default 5. call delegates to the
 * wrapped callable, or returns null when none was given.
 */
package com.baidu.global.lib.task;

import java.util.concurrent.Callable;

/**
 * 带有优先级的Callable对象
 *
 * @param <TResult> 泛型
 */
public final class PriorityCallable<TResult> implements Callable<TResult> {

    /** callable对象 */
    private Callable<TResult> callable = null;
    /**
     * Public and mutable. Nothing in this class reads it, so any ordering depends on code that
     * inspects it.
     */
    public int priority = 5;

    public PriorityCallable() {
    }

    /**
     * 初始化callable对象
     *
     * @param callable callable对象
     */
    public PriorityCallable(Callable<TResult> callable) {
        this.callable = callable;
    }

    public PriorityCallable(Callable<TResult> callable, int priority) {
        this.callable = callable;
        this.priority = priority;
    }

    @Override
    public final TResult call() throws Exception {
        if (callable != null) {
            return callable.call();
        }
        return null;
    }
}
