package com.zalbetia.plutus.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for the screen broadcasts, registered on context, that hands each action to
 * listener.
 */
public final class ScreenReceiver {
    public final Context context;
    public final BroadcastReceiver receiver;
    public volatile ActionListener listener;

    public ScreenReceiver(Context context) {
        this.context = context;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ActionListener current = listener;
                if (current != null && intent != null && intent.getAction() != null) {
                    current.onAction(intent.getAction());
                }
            }
        };
    }
}
