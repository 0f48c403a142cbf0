/*
 * Selects SoundManager's alternate pool while a headset is plugged in and the regular pool when it
 * is unplugged, based on the headset-plug broadcast's state extra.
 */
package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class HeadsetPlugReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A missing state reads as -1 and, like any value other than 0 or 1, changes nothing.
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    SoundManager.getInstance().setUseAlternatePool(false);
                    return;
                case 1:
                    SoundManager.getInstance().setUseAlternatePool(true);
                    return;
                default:
                    return;
            }
        }
    }
}
