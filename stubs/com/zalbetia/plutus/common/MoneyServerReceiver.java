package com.zalbetia.plutus.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the ad-suggestion/tracking service, which is not rebuilt: the receiver of its
 * server's broadcasts. It acts on none.
 */
public final class MoneyServerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
