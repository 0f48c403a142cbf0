package com.baidu.alredor.sync;

import android.content.Context;
import android.os.Build;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

public final class SyncUtils {

    public static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static int getSyncPeriodSeconds(final Context context) {
        // The preference holds seconds, as the sync_period message saves them; the default is 6 hours.
        return AlredorMultiProcessPreference.getIntPreference(context, "key_sync_adapter_sync_period", 6 * 3600);
    }

    static final String TAG = "SyncUtils";
}
