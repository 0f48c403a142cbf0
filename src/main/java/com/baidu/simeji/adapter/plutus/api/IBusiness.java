package com.baidu.simeji.adapter.plutus.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * The business calls of the plutus module: server messages, scheduling, QA mode and the search
 * suggestions.
 */
public interface IBusiness {
    void onReceiveServerMsg(String action, JSONObject json);

    void onSchedulerBroadcastReceive();

    void triggerQaMode(Context context, Object param);

    void onVoiceServiceStart();

    void hideSug();

    void execInterfaceAutoTest();

    void gpFullScreenSwitchChange(boolean fullScreen);
}
