package com.baidu.global.lib.task;

import android.support.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * PriorityThreadPoolExecutor, 只执行PriorityRunnable的线程池
 */
public final class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

    public PriorityThreadPoolExecutor(int corePoolSize,
        int maximumPoolSize,
        long keepAliveTime,
        TimeUnit unit,
        BlockingQueue<Runnable> workQueue,
        ThreadFactory threadFactory) {

        // Priority order applies only if workQueue orders by compareTo, as a PriorityBlockingQueue
        // does.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    public final void execute(@NonNull Runnable command) {
        // Anything else goes to the rejected execution handler. submit() wraps tasks in a FutureTask,
        // so those are rejected too.
        if (!(command instanceof PriorityRunnable)) {
            getRejectedExecutionHandler().rejectedExecution(command, this);
            return;
        }

        super.execute(command);
    }
}
