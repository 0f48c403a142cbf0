/*
 * Turns touches on a view into repeated presses of key code -5, sent to a Keyboard2 controller. A
 * down event presses the key at once and starts a 30-second CountDownTimer. Once the configured
 * start delay has passed, each tick fires the key again. Lifting before then fires it once. A
 * three-value state field, shared by onTouch and the timer ticks, decides whether a release, a
 * drag off the view or a tick still fires anything, and the mode passed in at construction selects
 * how each firing is reported.
 */
package com.baidu.simeji.inputview;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.R;

import java.util.concurrent.TimeUnit;

public final class KeyRepeatTouchListener implements View.OnTouchListener {
    /**
     * Told when the key goes down and, in mode 0, each time a firing or a drag off the view
     * releases it; it may be null.
     */
    public interface PressCallback {
        void onPress();
        void onRelease();
    }

    public PressCallback callback;

    /**
     * 0 is idle, 1 is held with no repeat yet, and 2 is repeating. Only state 1 makes a release
     * fire the key, so a tap fires once and a release after repeating adds nothing.
     */
    private int state = 0;
    private int repeatCount = 0;

    final long repeatStartTimeout;
    final long repeatInterval;
    final int mode;
    public Keyboard2 keyboardController = Keyboard2.EMPTY;

    public KeyRepeatTouchListener(Context context, int repeatMode) {
        Resources resources = context.getResources();
        repeatStartTimeout = resources.getInteger(R.integer.config_key_repeat_start_timeout);
        repeatInterval = resources.getInteger(R.integer.config_key_repeat_interval);
        mode = repeatMode;
        // Elapsed time is measured from the timer start, and ticks before repeatStartTimeout are
        // skipped. Holding past 30 s stops repeating after the one extra tick from onFinish.
        repeatTimer = new CountDownTimer(REPEAT_TIMEOUT_MS, repeatInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                long millisPassed = REPEAT_TIMEOUT_MS - millisUntilFinished;
                if (millisPassed < repeatStartTimeout) return;
                onRepeatTick();
            }

            @Override
            public void onFinish() {
                onRepeatTick();
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (DebugLog.DEBUG) {
            DebugLog.d("voiceDelete", "action : " + event.getActionMasked());
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (callback != null) {
                    callback.onPress();
                }
                repeatTimer.cancel();
                repeatCount = 0;
                sendKey();
                v.setPressed(true);
                state = 1;
                repeatTimer.start();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                repeatTimer.cancel();
                if (state == 1) triggerKeyEvent();
                v.setPressed(false);
                state = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Leaving the view's bounds stops repeating. In mode 0 an unrepeated press is
                // released without input, and state 0 keeps the later up event from firing.
                if (x < 0 || v.getWidth() < x || y < 0 || v.getHeight() < y) {
                    repeatTimer.cancel();
                    if (state == 1 && mode == 0) {
                        keyboardController.onKeyReleased(-5, false);
                        if (callback != null) {
                            callback.onRelease();
                        }
                    }
                    state = 0;
                }
                return true;
            default:
                break;
        }
        return false;
    }

    private void sendKey() {
        keyboardController.onKeyPressed(-5, repeatCount, true);
    }

    /**
     * Mode 0 records a statistics id picked by the active InputViewSwitcher mode, sends the code
     * with false and releases the key; any other mode only sends the code with true.
     */
    private void triggerKeyEvent() {
        if (mode == 0) {
            if (InputViewSwitcher.getInstance().isModeActive(1)) {
                StatisticUtil.recordId(100176);
            } else if (InputViewSwitcher.getInstance().isModeActive(3)) {
                StatisticUtil.recordId(100177);
            } else {
                StatisticUtil.recordId(100178);
            }
            keyboardController.onCodeInput(-5, -1, -1, false);
            keyboardController.onKeyReleased(-5, false);
            if (callback != null) {
                callback.onRelease();
            }
        } else {
            keyboardController.onCodeInput(-5, -1, -1, true);
        }
        // Rises on every trigger. sendKey passes it to onKeyPressed on the following press.
        repeatCount++;
    }


    static final long REPEAT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);
    private final CountDownTimer repeatTimer;

    /**
     * State 1 fires the first repeat and moves to 2. Each tick in state 2 presses again with the
     * current repeatCount before firing, and state 0 ignores stray ticks.
     */
    final void onRepeatTick() {
        switch (state) {
            case 0:
                break;
            case 1:
                triggerKeyEvent();
                state = 2;
                break;
            case 2:
                sendKey();
                triggerKeyEvent();
                break;
        }
    }
}
