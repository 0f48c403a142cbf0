/*
 * Adapts Runnables to the Task2 task library. Every method wraps the runnable in a
 * PriorityCallable whose call runs it, skipping a null runnable, and returns null; it then hands
 * the callable to one Task2 submit method. The methods differ only in which Task2 entry point and
 * priority they use. The single shared instance keeps no state of its own.
 */
package com.baidu.alredor.common.util;

import com.baidu.global.lib.task.PriorityCallable;
import com.baidu.global.lib.task.Task2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

@Deprecated
public class WorkerThreadPool implements Executor {

    /**
     * Priority values passed to PriorityCallable; this class itself uses only PRIORITY_HIGH.
     */
    public static final int PRIORITY_LOW    = 1;
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_HIGH   = 10;

    /**
     * One more than the processor count, capped at 16: 8 cores give 9, and 20 cores give 16.
     */
    public static final int CORE_THREAD_NUM = Math.min(Runtime.getRuntime().availableProcessors() + 1, 16);

    private static final WorkerThreadPool INSTANCE = new WorkerThreadPool();

    private WorkerThreadPool() {
    }

    public static WorkerThreadPool getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable runnable) {
        // Executor entry point; goes to Task2.EXECUTOR_DEFAULT.
        execute(runnable, false);
    }

    public void execute(final Runnable runnable, boolean inSingleThread) {
        PriorityCallable priorityCallable = new PriorityCallable(new Callable<String>() {
            @Override
            public String call() {
                if (runnable != null) {
                    runnable.run();
                }
                return null;
            }
        });

        // true selects Task2.EXECUTOR_SINGLE and false selects Task2.EXECUTOR_DEFAULT; no priority
        // is given.
        if (inSingleThread) {
            Task2.submitOn(priorityCallable, Task2.EXECUTOR_SINGLE);
        } else {
            Task2.submitOn(priorityCallable, Task2.EXECUTOR_DEFAULT);
        }
    }

    /**
     * Goes through Task2.submit with the caller's priority.
     */
    public void execute(final Runnable runnable, int priority) {
        PriorityCallable priorityCallable = new PriorityCallable(new Callable<String>() {
            @Override
            public String call() {
                if (runnable != null) {
                    runnable.run();
                }
                return null;
            }
        }, priority);
        Task2.submit(priorityCallable);
    }

    /**
     * Despite its name, this uses Task2.submit like execute(Runnable, int), only fixed at
     * PRIORITY_HIGH. The two-argument overload is the one that calls Task2.submitImmediate.
     */
    public void executeImmediate(final Runnable r) {
        PriorityCallable pc = new PriorityCallable(new Callable<String>() {
            @Override
            public String call() {
                if (r != null) {
                    r.run();
                }
                return null;
            }
        }, PRIORITY_HIGH);
        Task2.submit(pc);
    }

    public void executeImmediate(final Runnable r, int priority) {
        PriorityCallable pc = new PriorityCallable(new Callable<String>() {
            @Override
            public String call() {
                if (r != null) {
                    r.run();
                }
                return null;
            }
        }, priority);
        Task2.submitImmediate(pc);
    }

    /**
     * Uses Task2.submitInSingle with the caller's priority.
     */
    public void executeInSingle(final Runnable r, int priority) {
        PriorityCallable pc = new PriorityCallable(new Callable() {
            @Override
            public Object call() {
                if (r != null) {
                    r.run();
                }
                return null;
            }
        }, priority);

        Task2.submitInSingle(pc);
    }
}
