package com.baidu.global.lib.task;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory that names each thread with a prefix and a sequence number.
 */
public final class NamedThreadFactory implements ThreadFactory {

    /**
     * Static, so sequence numbers are unique across all factories in the process, not per prefix,
     * starting at 0.
     */
    private static final AtomicInteger threadNumber = new AtomicInteger(0);
    private String namePrefix;

    public NamedThreadFactory(String prefix) {
        this.namePrefix = prefix;
    }

    @Override
    public final Thread newThread(@NonNull Runnable r) {
        //自增名称
        Thread patchedThread = new Thread(r, namePrefix + threadNumber.getAndIncrement());
        // Threads are always non-daemon, so they keep the process alive.
        if (patchedThread.isDaemon()) patchedThread.setDaemon(false);
        return patchedThread;
    }
}
