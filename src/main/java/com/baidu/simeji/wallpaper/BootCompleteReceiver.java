/*
 * Broadcast receiver whose onReceive body is empty, so any broadcast delivered to it is ignored.
 */
package com.baidu.simeji.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.simeji.annotations.NoProguard;

/**
 * 开机广播
 */
@NoProguard
public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
