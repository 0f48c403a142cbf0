package com.zalbetia.plutus.common;

import android.content.BroadcastReceiver;

/**
 * The receivers the module registers at start, kept so they can be unregistered.
 */
public final class ReceiverHolder {

    public static BroadcastReceiver moneyServerReceiver;
    public static BroadcastReceiver qaModeReceiver;

    private ReceiverHolder() {
    }
}
