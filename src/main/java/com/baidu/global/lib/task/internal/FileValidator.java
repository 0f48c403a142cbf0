package com.baidu.global.lib.task.internal;

import com.baidu.global.lib.task.NamedThreadFactory;
import com.baidu.global.lib.task.PriorityCallable;
import com.baidu.global.lib.task.PriorityRunnable;
import com.baidu.global.lib.task.PriorityThreadPoolExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import bolts.Task;

/**
 * The task entry points of the app: work is handed to one of two priority pools and comes back
 * as a {@link Task} to continue from. The default pool runs tasks side by side, the single pool
 * one after the other; a higher {@link PriorityCallable#priority} runs first.
 */
public abstract class FileValidator<TResult> {

    private static final int CORE_THREAD_NUM = Math.min(Runtime.getRuntime().availableProcessors() + 1, 16);

    public static final Executor EXECUTOR_DEFAULT = new PriorityThreadPoolExecutor(CORE_THREAD_NUM,
            CORE_THREAD_NUM, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
            new NamedThreadFactory("task-default-"));

    public static final Executor EXECUTOR_SINGLE = new PriorityThreadPoolExecutor(1, 1, 60L,
            TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory("task-single-"));

    private static final int PRIORITY_NORMAL = 5;
    private static final int PRIORITY_IMMEDIATE = 10;

    protected FileValidator() {
    }

    /**
     * Runs the callable on the pool, at the priority it carries or the normal one.
     */
    public static <T> Task<T> submitOn(Callable<T> callable, Executor executor) {
        int priority = callable instanceof PriorityCallable
                ? ((PriorityCallable) callable).priority : PRIORITY_NORMAL;
        return submitOn(callable, executor, priority);
    }

    private static <T> Task<T> submitOn(Callable<T> callable, final Executor executor, final int priority) {
        return Task.call(callable, new Executor() {
            @Override
            public void execute(Runnable command) {
                executor.execute(new PriorityRunnable(command, priority));
            }
        });
    }

    public static <T> Task<T> submit(Callable<T> callable) {
        return submitOn(callable, EXECUTOR_DEFAULT);
    }

    /**
     * Runs before the tasks already waiting in the default pool.
     */
    public static <T> Task<T> submitImmediate(Callable<T> callable) {
        return submitOn(callable, EXECUTOR_DEFAULT, PRIORITY_IMMEDIATE);
    }

    public static <T> Task<T> submitInSingle(Callable<T> callable) {
        return submitOn(callable, EXECUTOR_SINGLE);
    }

    public static <T> Task<T> callInBackground(Callable<T> callable) {
        return submit(callable);
    }

    public static <T> Task<T> execute(Callable<T> callable) {
        return submit(callable);
    }

    /**
     * Queues the callable behind the earlier posted ones, so they run in the order posted.
     */
    public static <T> Task<T> post(Callable<T> callable) {
        return submitInSingle(callable);
    }

    /**
     * Runs the callable at once on the calling thread.
     */
    public static <T> Task<T> call(Callable<T> callable) {
        return Task.call(callable);
    }
}
