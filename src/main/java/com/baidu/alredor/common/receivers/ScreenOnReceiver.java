/*
 * Singleton receiver that passes screen-on, screen-off and user-present broadcasts to a set of
 * listeners. register creates the single instance and registers it on the application context
 * once. addListener attaches listeners to that instance, so it must be called after register.
 */
package com.baidu.alredor.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.alredor.util.DebugLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ScreenOnReceiver extends BroadcastReceiver {

    public static String TAG = "ScreenOnReceiver";

    private static ScreenOnReceiver instance;
    /**
     * A copy-on-write set lets onReceive iterate while other threads add listeners.
     */
    private Set<ScreenListener> listeners = new CopyOnWriteArraySet<>();

    private ScreenOnReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            for (ScreenListener listener : listeners) {
                listener.onScreenOn();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            for (ScreenListener listener : listeners) {
                listener.onScreenOff();
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // USER_PRESENT arrives when the user unlocks the device, separately from SCREEN_ON.
            for (ScreenListener listener : listeners) {
                listener.onUserPresent();
            }
        }
    }

    public static void register(Context context) {
        if (context == null) {
            return;
        }
        // After the first successful call, register returns without registering again.
        if (instance == null) {
            synchronized (ScreenOnReceiver.class) {
                if (instance == null) {
                    instance = new ScreenOnReceiver();
                    final IntentFilter screenFilter = new IntentFilter();
                    screenFilter.addAction(Intent.ACTION_SCREEN_ON);
                    screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    screenFilter.addAction(Intent.ACTION_USER_PRESENT);
                    // Screen on and off broadcasts are delivered only to receivers registered at
                    // runtime, as done here.
                    context.getApplicationContext().registerReceiver(instance, screenFilter);
                    if (DebugLog.DEBUG) {
                        DebugLog.d(TAG, "RegisterScreenReceiver");
                    }
                }
            }
        }
    }

    public static void addListener(ScreenListener listener) {
        // A listener added before register has created the instance is silently dropped.
        if (instance != null) {
            instance.listeners.add(listener);
        }
    }

    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
