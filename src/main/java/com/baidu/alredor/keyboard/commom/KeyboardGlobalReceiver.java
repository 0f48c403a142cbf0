/*
 * Sends and receives broadcasts limited to this app's package, with a JSON string under "params"
 * and an optional Serializable under "extra". sendWithExtra builds the intent, and send is the
 * same call without an extra. onReceive handles only the push action. It parses the JSON and hands
 * it to PushDispatcher under its "type". It then acts on two types itself: "predict" stores a
 * boolean preference, and "gdpr_switch_status" applies report switches on a worker thread.
 */
package com.baidu.alredor.keyboard.commom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.simeji.App;
import com.baidu.simeji.common.push.PushDispatcher;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.common.util.ReportConfig;
import com.baidu.alredor.common.util.ReportSwitchConfig;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.util.DebugLog;

import java.io.Serializable;

import org.json.JSONObject;

public class KeyboardGlobalReceiver extends BroadcastReceiver {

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
        // Setting the package limits delivery to receivers in the sender's own app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        String json = intent.getStringExtra("params");
        switch (action) {
            case "com.baidu.alredor.keyboard.commom.KeyboardGlobalReceiver.push":
                try {
                    // A missing or malformed params string makes this throw, and the catch below
                    // logs it and skips the rest of the handling.
                    JSONObject jo = new JSONObject(json);
                    // Every push type goes to PushDispatcher first, whether or not the switch
                    // below also handles it.
                    PushDispatcher.dispatch(jo.optString("type"), jo);
                    switch (jo.optString("type")) {
                        case "predict":
                            // optBoolean gives false when "open" is absent or is not a boolean, so
                            // a malformed payload turns the feature off.
                            boolean open = jo.optBoolean("open");
                            if (DebugLog.DEBUG) {
                                DebugLog.d("KeyboardGlobalReceiver", "predict : " + open);
                            }
                            MainProcessPreference.putBoolean(App.getInstance(), "key_use_whole_and_delete_predict", open);
                            break;
                        case "gdpr_switch_status":
                            // The intent parameter is final so the worker thread can still read
                            // its extra after onReceive returns.
                            WorkerThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A missing extra yields null here, and an extra of
                                        // another type throws ClassCastException, which the catch
                                        // only prints.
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
                    DebugLog.e("KeyboardGlobalReceiver", "parse json", e);
                }
                break;
        }
    }
}
