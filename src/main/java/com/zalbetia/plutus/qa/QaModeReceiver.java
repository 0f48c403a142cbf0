package com.zalbetia.plutus.qa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalbetia.plutus.PlutusEntry;

/**
 * Receives the config app's "open QA mode" broadcast and hands it to the module.
 */
public final class QaModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PlutusEntry.get().triggerQaMode(context, intent);
    }
}
