package com.baidu.global.lib.task.executor;

import com.baidu.global.lib.task.Task2;

import java.util.concurrent.Callable;

import bolts.Task;

/**
 * Runs account and sync jobs on the background pool.
 */
public final class TaskExecutor {

    private TaskExecutor() {
    }

    public static <T> Task<T> execute(Callable<T> callable) {
        return Task2.callInBackground(callable);
    }
}
