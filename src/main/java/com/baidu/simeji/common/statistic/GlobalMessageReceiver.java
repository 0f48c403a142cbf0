/*
 * Forwards two system broadcasts to the statistic service under the app's own action names: the
 * install-referrer broadcast and connectivity changes. Each intent is copied and its component
 * cleared, so the copy can be re-targeted while the received intent stays untouched.
 */
package com.baidu.simeji.common.statistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class GlobalMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.android.vending.INSTALL_REFERRER":
                Intent referrerIntent = new Intent(intent);
                // Clearing the component drops any target carried over from the original
                // broadcast; startStatisticService then sets StatisticService as the class.
                referrerIntent.setComponent(null);
                StatisticReceiver.startStatisticService(context, "com.baidu.alredor.common.push.INSTALL_REFERRER", referrerIntent);
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                Intent conIntent = new Intent(intent);
                conIntent.setComponent(null);
                StatisticReceiver.startStatisticService(context, "com.baidu.alredor.common.push.CONNECTIVITY_CHANGE", conIntent);
            default:
        }
    }
}
