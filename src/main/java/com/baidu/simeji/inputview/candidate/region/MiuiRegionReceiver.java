package com.baidu.simeji.inputview.candidate.region;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.simeji.util.OperationUtils;

/**
 * Operation data is kept per MIUI region, so a region change reloads the current operation for
 * the new region.
 */
public final class MiuiRegionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "miui.intent.action.MIUI_REGION_CHANGED".equals(intent.getAction())) {
            OperationUtils.refreshCurrentOperation();
        }
    }
}
