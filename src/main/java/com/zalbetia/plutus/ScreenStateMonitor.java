/*
 * Watches screen-state broadcasts for one ScreenCallback at a time and also reports right away
 * when the screen is already interactive. The first register creates and registers one
 * ScreenReceiver, later calls only swap its listener, and unregister drops it. The static
 * userPresent flag ties the paths together: an unlock sets it, which silences screen-off
 * callbacks, and dispatch clears it shortly after reporting.
 */
package com.zalbetia.plutus;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;

import com.baidu.alredor.common.util.ThreadUtils;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.common.ActionListener;
import com.zalbetia.plutus.common.ScreenCallback;
import com.zalbetia.plutus.common.ScreenReceiver;

public final class ScreenStateMonitor {

    private static ScreenReceiver screenReceiver;

    public static int userState;

    public static int maxRetries = 1;

    /**
     * Set true only by an unlock broadcast and set false only by the delayed step in dispatch.
     */
    public static boolean userPresent; // 用户手动解锁状态

    /**
     * The platform unregister runs only when listener, receiver and context are all present, but
     * the field is cleared either way, so the next register builds and registers a fresh receiver.
     */
    public static void unregister() {
        if (screenReceiver != null) {
            ScreenReceiver current = screenReceiver;
            if (current.listener != null && current.receiver != null && current.context != null) {
                current.context.unregisterReceiver(current.receiver);
            }
            screenReceiver = null;
        }
    }

    /**
     * Listens for screen state broadcasts and notifies the callback; if the screen
     * is already interactive, the callback is dispatched right away.
     */
    public static void register(@NonNull final ScreenCallback callback) {
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver(BusinessGlobals.application);
            // Of the six filtered actions the listener reacts to two: screen off without unlocking
            // gives onScreenAction, an unlock gives it and sets userPresent, and a screen off
            // after that gives nothing until dispatch clears the flag.
            screenReceiver.listener = new ActionListener() {
                @Override
                public void onAction(String action) {
                    DebugLog.d("action = " + action);
                    if (action.equals(Intent.ACTION_USER_PRESENT)) {
                        userPresent = true;
                        callback.onScreenAction();
                    } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        if (userPresent == false)
                            callback.onScreenAction();
                    }
                }
            };
            ScreenReceiver current = screenReceiver;
            if (current.listener != null && current.receiver != null && current.context != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.DREAMING_STARTED");
                filter.addAction("android.intent.action.DREAMING_STOPPED");
                filter.addAction("android.intent.action.USER_PRESENT");
                filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                current.context.registerReceiver(current.receiver, filter);
            }
        } else {
            // With a receiver already registered only the listener is replaced, so the previous
            // callback stops hearing actions and no second registration happens.
            screenReceiver.listener = new ActionListener() {
                @Override
                public void onAction(String action) {
                    DebugLog.d("action = " + action);
                    if (action.equals(Intent.ACTION_USER_PRESENT)) {
                        userPresent = true;
                        callback.onScreenAction();
                    } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        if (userPresent == false)
                            callback.onScreenAction();
                    }
                }
            };
        }

        try {
            // 保证第一次就执行一次
            PowerManager powerManager = null;
            powerManager = (PowerManager) BusinessGlobals.application.getSystemService(Context.POWER_SERVICE);
            // isInteractive is used from API 20 and isScreenOn below it; if the lookup throws, for
            // example on a null application or service, dispatch still runs.
            boolean screenOn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
            if (screenOn) {
                dispatch(callback);
            }
        } catch (Exception e) {
            dispatch(callback);
        }
    }

    private static void dispatch(@NonNull final ScreenCallback callback) {
        // With a receiver and a pending unlock, onScreenInteractive is posted through ThreadUtils
        // with 10 as the second argument, and a nested post with 500 then clears userPresent so
        // that screen-off callbacks resume; otherwise the callback runs directly on the current
        // thread and the flag is left as is.
        if (screenReceiver != null && userPresent) {
            ThreadUtils.runOnMainThread(new Runnable() {
                public void run() {
                    callback.onScreenInteractive();
                    ThreadUtils.runOnMainThread(new Runnable() {
                        public void run() {
                            userPresent = false;
                        }
                    }, 500);
                }
            }, 10);
        } else {
            callback.onScreenInteractive();
        }
    }
}
