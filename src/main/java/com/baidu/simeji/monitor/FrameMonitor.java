package com.baidu.simeji.monitor;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Choreographer;

/**
 * Counts the frames drawn while the keyboard window is shown, and the frames skipped between
 * them. The input method posts it when the window shows and removes it when it hides.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class FrameMonitor implements Choreographer.FrameCallback {

    private static final long FRAME_INTERVAL_NANOS = 16666667L;

    public static boolean enabled = false;

    private static FrameMonitor instance;

    public int frameCount;
    public long lastFrameTimeNanos;
    public int skippedFrames;

    private FrameMonitor() {
    }

    public static synchronized FrameMonitor getInstance() {
        if (instance == null) {
            instance = new FrameMonitor();
        }
        return instance;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (lastFrameTimeNanos != 0L) {
            long skipped = (frameTimeNanos - lastFrameTimeNanos) / FRAME_INTERVAL_NANOS - 1;
            if (skipped > 0) {
                skippedFrames += skipped;
            }
        }
        lastFrameTimeNanos = frameTimeNanos;
        frameCount++;
        if (enabled) {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
