package com.baidu.alredor.theme.bitmap;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * A queue that executes one Runnable at a time. This is useful for gating the ordering of a series of asynchronous
 * tasks.
 */
public final class SerialTaskQueue {

    final ArrayDeque<FrameTask> queue = new ArrayDeque<>();
    Runnable current;
    Executor executor;

    public SerialTaskQueue(Executor executor) {
        this.executor = executor;
    }

    public synchronized void enqueue(final int index, final FrameTask task) {
        // The queue holds wrapper tasks rather than the passed task, so this duplicate check
        // depends on how FrameTask defines equals.
        if (queue.contains(task)) {
            return;
        }
        queue.offer(new FrameTask(index) {

            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Runs in finally so the chain moves on even if the task throws.
                    scheduleNext();
                }
            }
        });
        // Starts the chain only when idle. Otherwise the running task's finally picks up the next
        // one.
        if (current == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        // current becomes null once the queue drains, which lets the next enqueue restart the
        // chain.
        if ((current = queue.poll()) != null) {
            executor.execute(current);
        }
    }
}
