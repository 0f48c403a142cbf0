/*
 * Wraps a Context in an Activity whose getPackageManager answers from that context, so code that
 * needs an Activity can run on the application context.
 */
package com.baidu.simeji.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ContextHolderActivity extends Activity {

    private Context context;

    public ContextHolderActivity(Context context) {
        this.context = context;
    }

    @Override
    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }
}
