/*
 * Walks the user through turning this keyboard on in two steps, each with a floating tip and a
 * background poll. When the keyboard is not enabled, guideToEnableIme opens the system input
 * method settings and, once polling sees it enabled, starts SkinIndexActivity with open_ime_step2.
 * When it is enabled but not current, it opens the system picker and, once polling sees it
 * selected, records usage and tells the SkinManager listener. Each step owns a
 * CancellationTokenSource that is cancelled before a new poll starts.
 */
package com.baidu.alredor.skins;

import com.baidu.simeji.skins.SkinIndexActivity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.skins.SkinManager;
import com.baidu.alredor.Disposable;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.zalbetia.R;

import java.util.concurrent.Callable;

public final class InputMethodGuide {
    private FloatingTipView tipController;
    /**
     * Token source for the current enable poll; replaced each time step one starts and cancelled
     * when step two begins.
     */
    public CancellationTokenSource enableCancelSource;
    public CancellationTokenSource pickerCancelSource;
    /**
     * May be null, in which case the selection is still recorded but no listener call or dispose
     * notice is made.
     */
    SkinManager listener;
    private boolean waiting = false;

    public InputMethodGuide(SkinManager listener) {
        this.listener = listener;
        this.tipController = new FloatingTipView(App.getInstance());
    }

    public final void guideToEnableIme(final Context context) {
        final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean imeEnabled = InputMethodUtils.isImeEnabled(context, manager);
        if (!imeEnabled) {
            final InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Without an activity that handles the settings action, only a toast is shown and no
            // poll starts.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                // FloatingTipView turns type 3 into the type 1 overlay.
                this.tipController.showInvokeTip(3);
                this.waiting = true;
                // Cancelling the previous source stops an older poll and its continuation, so
                // repeated calls leave a single poll running.
                if (this.enableCancelSource != null) {
                    this.enableCancelSource.cancel();
                }
                this.enableCancelSource = new CancellationTokenSource();
                final CancellationToken enableToken = this.enableCancelSource.getToken();
                // Poll until the keyboard has been enabled in the system settings
                Task.callInBackground(new Callable<Object>() {
                    @Override
                    public final Object call() throws Exception {
                        // Checks every 100 ms. The loop ends once the keyboard is enabled or the step is cancelled.
                        while (!enableToken.isCancellationRequested() && !InputMethodUtils.isImeEnabled(context, im)) {
                            Thread.sleep(100L);
                        }
                        return null;
                    }
                }).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public final Object then(Task<Object> task) {
                        // Runs on the UI thread when the poll ends, unless the token was cancelled
                        // first, in which case SkinIndexActivity is not opened.
                        Intent intent = new Intent();
                        intent.setClass(context, SkinIndexActivity.class);
                        intent.putExtra("open_ime_step2", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR, this.enableCancelSource.getToken());
            } else {
                Toast.makeText(App.getInstance(), R.string.toast_enable_inputmethod, Toast.LENGTH_SHORT).show();
            }
            // Step one always returns here, so one call never runs both steps.
            return;
        }
        // When the keyboard is both enabled and current, neither branch runs and the call does
        // nothing.
        if (InputMethodUtils.isImeEnabled(context, manager) && !InputMethodUtils.isCurrentImeSelected(context, manager)) {
            // Stops a step-one poll that may still be running, so it cannot reopen
            // SkinIndexActivity after the picker is shown.
            if (this.enableCancelSource != null) {
                this.enableCancelSource.cancel();
            }
            final InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showInputMethodPicker();
            this.tipController.showFloatView(2);
            this.waiting = true;
            // The token stops both the UI continuation and the background poll.
            if (this.pickerCancelSource != null) {
                this.pickerCancelSource.cancel();
            }
            this.pickerCancelSource = new CancellationTokenSource();
            final CancellationToken pickerToken = this.pickerCancelSource.getToken();
            // Poll until the keyboard has been picked as the current input method
            Task.callInBackground(new Callable<Object>() {
                @Override
                public final Object call() throws Exception {
                    while (!pickerToken.isCancellationRequested() && !InputMethodUtils.isCurrentImeSelected(context, im)) {
                        Thread.sleep(100L);
                    }
                    return null;
                }
            }).continueWith(new Continuation<Object, Object>() {
                @Override
                public final Object then(Task<Object> task) {
                    // Records usage id 20 and notifies the listener once the poll sees this
                    // keyboard selected.
                    StatisticUtil.uploadUsage(20);
                    if (InputMethodGuide.this.listener != null) {
                        InputMethodGuide.this.listener.onImeSelected();
                        DisposeListenerRegistry.getInstance().notifyDispose(Disposable.DisposeReason.IME_ENABLED);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, this.pickerCancelSource.getToken());
        }
    }

    /**
     * True from the start of a step until cancelGuide.
     */
    public final boolean isWaiting() {
        return this.waiting;
    }

    /**
     * Hides the tip and clears waiting but leaves both cancellation sources untouched, so a
     * running poll still finishes its step.
     */
    public final void cancelGuide() {
        if (this.waiting) {
            this.tipController.hideFloatView();
            this.waiting = false;
        }
    }
}
