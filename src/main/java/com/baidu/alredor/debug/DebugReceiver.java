/*
 * Broadcast receiver that sets the monkey barrier by name from an intent extra, only while the
 * debug switch is on.
 */
package com.baidu.alredor.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class DebugReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The switch is checked on every broadcast, so turning it off at runtime stops handling at
        // once.
        if (!DebugFlags.enabled) {
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case "com.baidu.alredor.debug.action.SET_MONKEY_BARRIER":
                String barrier = intent.getStringExtra("extra_barrier");
                if (!TextUtils.isEmpty(barrier)) {
                    // The extra is matched against barrierNames ignoring case, and the array index
                    // becomes the barrier: "keyboard" gives 1. Empty or unknown names change
                    // nothing.
                    for (int index = 0; index < MonkeyBarrier.barrierNames.length; ++index) {
                        if (barrier.equalsIgnoreCase(MonkeyBarrier.barrierNames[index])) {
                            MonkeyBarrier.setBarrier(index);
                            return;
                        }
                    }
                }
                break;
        }
    }
}
