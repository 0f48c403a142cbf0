package com.baidu.simeji.widget;

/**
 * A Runnable that can be told to stop: run() checks isStop() and ends early once stop() has been
 * called, from any thread.
 */
public abstract class BaseRunnable implements Runnable {
    private volatile boolean mStop;

    public void stop() {
        mStop = true;
    }

    public boolean isStop() {
        return mStop;
    }
}
