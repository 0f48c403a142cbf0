/*
 * Sends and receives broadcasts limited to this app's package, with a JSON string under "params"
 * and an optional Serializable under "extra". onReceive handles three actions. The push action
 * parses the JSON, hands it to PushDispatcher by "type", and applies report switches on a worker
 * thread for "gdpr_switch_status". The boot-guide-finish action writes the data collection
 * confirmation back with its current value. The theme update action reloads the theme state from
 * ThemeManager2.
 */
package com.baidu.alredor.keyboard.commom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.facemoji.util.DataCollectionHelper;
import com.baidu.simeji.common.push.PushDispatcher;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.common.util.ReportConfig;
import com.baidu.alredor.common.util.ReportSwitchConfig;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.DebugLog;

import java.io.Serializable;

import org.json.JSONObject;

public class SkinGlobalReceiver extends BroadcastReceiver {

    public static void send(Context context, String action, String json) {
        sendWithExtra(context, action, json, null);
    }

    public static void sendWithExtra(Context context, String action, String json, Serializable extra) {
        // With a null context nothing is sent and no error is raised.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("params", json);
        if (extra != null) {
            intent.putExtra("extra", extra);
        }
        // Delivery is restricted to receivers inside the sender's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        String json = intent.getStringExtra("params");
        switch (action) {
            case "com.baidu.alredor.keyboard.commom.SkinGlobalReceiver.push":
                try {
                    // Null or malformed params make this throw, and the catch logs it and skips
                    // the dispatch.
                    JSONObject jo = new JSONObject(json);
                    String type = jo.optString("type");
                    // The type is read once and used both for PushDispatcher and for the local
                    // switch, and the dispatch happens for every type.
                    PushDispatcher.dispatch(type, jo);
                    switch (type) {
                        case "gdpr_switch_status":
                            // The switch update runs off the receiving thread, and it reads the
                            // final intent parameter after onReceive has returned.
                            WorkerThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A missing extra gives null, and a value of another type
                                        // throws ClassCastException, which is caught and printed.
                                        ReportSwitchConfig reportSwitch = (ReportSwitchConfig) intent.getSerializableExtra("extra");
                                        ReportConfig.updateSwitches(reportSwitch);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    DebugLog.e("SkinGlobalReceiver", "parse json", e);
                }
                break;
            case "com.baidu.alredor.keyboard.commom.SkinGlobalReceiver.ACTION_BOOT_GUIDE_FINISH":
                // The current confirmation value is read and written back unchanged.
                DataCollectionHelper.setConfirmed(DataCollectionHelper.isConfirmed());
                break;
            case "alredor.action.update.theme":
                // The previous theme id, the current theme id and the theme type are reloaded in
                // that order, each through the same ThemeManager2 instance.
                ThemeManager2.getInstance().reloadPreThemeId();
                ThemeManager2.getInstance().reloadThemeId();
                ThemeManager2.getInstance().reloadThemeType();
                break;
        }
    }
}
