/*
 * Sends a bare action broadcast to the sender's own package and handles one action on receipt. On
 * the boot-guide-finish action it writes the data collection confirmation back with its current
 * value, and any other action is ignored.
 */
package com.baidu.alredor.keyboard.commom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.facemoji.util.DataCollectionHelper;

public class PushGlobalReceiver extends BroadcastReceiver {

    public static void sendAction(Context context, String action) {
        // A null context means no broadcast is sent.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.baidu.alredor.keyboard.commom.PushGlobalReceiver.ACTION_BOOT_GUIDE_FINISH":
                DataCollectionHelper.setConfirmed(DataCollectionHelper.isConfirmed());
                break;
            default:
                break;
        }
    }
}
