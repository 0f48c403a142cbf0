/*
 * Runs a dynamic skin's tilt-driven frame animation across the theme lifecycle and key events.
 * prepare registers this object for key start and finish dispose events, and starts at once if the
 * input view is showing. Each event is posted to the main handler, where it either starts the
 * rotation animator from the middle frame and rewinds the drawable, or stops both. release removes
 * the registration, stops the animation, and frees the drawable's loader thread and the image
 * cache. The static updateTask lets callers resume the current theme's controller at once or pause
 * it after a delay.
 */
package com.baidu.alredor.theme.dynamic;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.baidu.alredor.Disposable;
import com.baidu.alredor.Disposable.DisposeReason;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.alredor.common.util.MainHandler;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.bitmap.DynamicSkinDrawable;
import com.baidu.alredor.theme.bitmap.ImageCache;
import com.baidu.alredor.theme.bitmap.rotation.RotateManager;
import com.baidu.alredor.theme.bitmap.rotation.TiltStepListener;
import com.baidu.alredor.util.DebugLog;

import app.context.FeatureGate;
import app.context.InputMethodHelper;
import app.suggestion.InputViewRegistry;

/**
 * Drives a dynamic skin's frame animation from the host's drawable and the key start and finish
 * dispose events. It does nothing unless the host reports dynamic mode enabled and getDynamicBackgroundDrawable
 * returns a DynamicSkinDrawable.
 */
public final class DynamicFeatureController implements Disposable, DynamicFeature {
    /**
     * Supplies the enabled flag and the drawable. Both are queried on every call, so a replaced
     * drawable is seen by later calls.
     */
    private DynamicThemeHost host;

    /**
     * Created by the first start and reused after stop. Its TiltStepListener stays bound to the
     * drawable that was current at that first start.
     */
    private RotateManager animator;

    /**
     * True between a prepare that registered the listeners and the next release.
     */
    private boolean listenersRegistered;

    public DynamicFeatureController(@NonNull DynamicThemeHost host) {
        this.host = host;
    }

    @Override
    public final void prepare() {
        if (DebugLog.DEBUG) {
            DebugLog.d("DynamicFeatureController", "prepare");
        }

        // When dynamic mode is off, no listeners are registered, and release then does nothing.
        if (!host.isDynamicEnabled()) {
            return;
        }

        DisposeListenerRegistry.getInstance().addListener(this, DisposeReason.KEY_START);
        DisposeListenerRegistry.getInstance().addListener(this, DisposeReason.KEY_FINISH);
        listenersRegistered = true;

        // When the input view is not shown, the animation waits for the next KEY_START event
        // instead.
        InputMethodHelper controller = InputViewRegistry.getInstance().controller;
        if (controller != null && controller.isInputViewShown()) {
            start();
        }
    }

    @Override
    public final void resume() {
        // Passes true, which pauseOrResume forwards unchanged as the paused and locked flag.
        pauseOrResume(true);
    }

    @Override
    public final void pause() {
        pauseOrResume(false);
    }

    @Override
    public final void release() {
        if (DebugLog.DEBUG) {
            DebugLog.d("DynamicFeatureController", "release");
        }

        // Undo what prepare set up, even if dynamic mode has changed since.
        if (!listenersRegistered) {
            return;
        }
        // Cleared before the cleanup so that a second release returns early.
        listenersRegistered = false;

        DisposeListenerRegistry.getInstance().removeListener(this, DisposeReason.KEY_START);
        DisposeListenerRegistry.getInstance().removeListener(this, DisposeReason.KEY_FINISH);

        // Stops the animator and drawable before their loader thread and cached images are
        // discarded.
        stop();

        Drawable drawable = host.getDynamicBackgroundDrawable();
        if (drawable != null && drawable instanceof DynamicSkinDrawable) {
            DynamicSkinDrawable dynamicDrawable = (DynamicSkinDrawable) drawable;
            // quit the drawable's worker thread
            if (dynamicDrawable.loaderThread != null) {
                dynamicDrawable.loaderThread.quit();
                dynamicDrawable.loaderThread = null;
            }
            ImageCache.clearAll();
        }
    }

    private void start() {
        if (DebugLog.DEBUG) {
            DebugLog.d("DynamicFeatureController", "start");
        }
        Drawable drawable = host.getDynamicBackgroundDrawable();
        if (drawable != null && drawable instanceof DynamicSkinDrawable) {
            DynamicSkinDrawable dynamicDrawable = (DynamicSkinDrawable) drawable;

            // The animator is built only once; later starts reuse it.
            if (animator == null) {
                animator = new RotateManager(FeatureGate.appContext);
                animator.listener = new TiltStepListener(dynamicDrawable, dynamicDrawable.frameCount);
            }

            // Starts from the middle frame. For example, 30 frames gives index 15, and 31 frames
            // also gives 15 by integer division.
            animator.setIndex(dynamicDrawable.frameCount / 2);
            animator.start();
        }
    }

    private void stop() {
        if (DebugLog.DEBUG) {
            DebugLog.d("DynamicFeatureController", "stop");
        }

        if (animator != null) {
            animator.stop();
        }

        Drawable drawable = host.getDynamicBackgroundDrawable();
        // instanceof is false for null, so no separate null check is needed.
        if (drawable instanceof DynamicSkinDrawable) {
            ((DynamicSkinDrawable) drawable).stop();
        }
    }

    /**
     * Applies the flag as the drawable's paused state and the animator's lock. It then resyncs the
     * animator to the drawable's current frame, so tilt steps continue from the frame on screen.
     */
    private void pauseOrResume(boolean pause) {
        if (DebugLog.DEBUG) {
            DebugLog.d("DynamicFeatureController", "pauseOrResume pause: " + pause);
        }

        Drawable drawable = host.getDynamicBackgroundDrawable();
        if (drawable instanceof DynamicSkinDrawable) {
            DynamicSkinDrawable dynamicDrawable = (DynamicSkinDrawable) drawable;

            dynamicDrawable.setPaused(pause);

            if (animator != null) {
                animator.setLocked(pause);
                animator.setIndex(dynamicDrawable.currentIndex);
            }
        }
    }

    @Override
    public final void onDispose(DisposeReason reason) {
        if (DebugLog.DEBUG) {
            DebugLog.d("DynamicFeatureController", "onDispose: " + reason);
        }

        // Other dispose reasons are ignored.
        if (reason == DisposeReason.KEY_START) {
            postAnimation(true);
        } else if (reason == DisposeReason.KEY_FINISH) {
            postAnimation(false);
        }
    }

    private void postAnimation(final boolean start) {
        // Work is moved to the main handler. The enabled flag is checked again when the task runs,
        // because dynamic mode may have been turned off after the event was posted.
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public final void run() {
                if (!host.isDynamicEnabled()) {
                    return;
                }

                if (start) {
                    // The animator is reset to the middle frame, then the drawable restarts its
                    // sequence.
                    start();

                    Drawable drawable = host.getDynamicBackgroundDrawable();
                    if (drawable instanceof DynamicSkinDrawable) {
                        ((DynamicSkinDrawable) drawable).rewind();
                    }
                } else {
                    stop();
                }
            }
        });
    }

    /**
     * A single shared instance, so removeFromMain can cancel a pending delayed post. It reads the
     * current theme when it runs, not when it was posted, and pauses that theme's controller.
     */
    private static Runnable resumeTask = new Runnable() {
        @Override
        public final void run() {
            ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
            if (themeApi != null && themeApi instanceof DynamicThemeHost) {
                DynamicThemeHost dynamicThemeHost = (DynamicThemeHost) themeApi;

                if (!dynamicThemeHost.isDynamicEnabled()) {
                    return;
                }

                dynamicThemeHost.getController().pause();
            }
        }
    };

    /**
     * Passing true cancels any pending resumeTask and resumes the controller immediately. Passing
     * false schedules resumeTask with the main helper's delay, so the pause happens only if no
     * updateTask(true) call arrives first.
     */
    public static void updateTask(boolean pause) {
        ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
        if (themeApi != null && themeApi instanceof DynamicThemeHost) {
            DynamicThemeHost dynamicThemeHost = (DynamicThemeHost) themeApi;

            if (!dynamicThemeHost.isDynamicEnabled()) {
                return;
            }

            if (pause) {
                MainHandler.removeFromMain(resumeTask);
                dynamicThemeHost.getController().resume();
            } else {
                MainHandler.postDelayedOnMain(resumeTask);
            }
        }
    }
}
