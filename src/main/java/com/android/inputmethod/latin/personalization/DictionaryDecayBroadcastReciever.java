/*
 * Broadcast receiver whose onReceive ignores every broadcast it gets. It also holds a
 * package-visible sixty-minute timeout, which TimeUnit converts to 3,600,000 milliseconds.
 */
package com.android.inputmethod.latin.personalization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

public class DictionaryDecayBroadcastReciever extends BroadcastReceiver {
    static final long decayTimeout = TimeUnit.MINUTES.toMillis(60);
    public DictionaryDecayBroadcastReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
