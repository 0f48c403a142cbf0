/*
 * Cancels a running theme share by stopping its share runnable and sending message 0 to its
 * handler, which dismisses the progress dialog.
 */
package com.baidu.alredor.common.share;

public final class CancelShareRunnable implements Runnable {
    final ThemeShareTask task;

    public CancelShareRunnable(ThemeShareTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (this.task.shareRunnable != null) {
            this.task.shareRunnable.stop();
            this.task.handler.sendEmptyMessage(0);
        }
    }
}
