/*
 * Starts Fabric once per process with the Crashlytics and NDK kits, then attaches process name,
 * revision, user id and user name to crash reports. CrashReportUtils queues this on a worker
 * thread. A check of Fabric.isInitialized before and again inside CrashReportUtils.LOCK keeps two
 * concurrent runs from building Fabric twice.
 */
package com.baidu.simeji.util;

import android.content.Context;

import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.concurrency.PriorityThreadPoolExecutor;

final class CrashInitRunnable implements Runnable {

    /**
     * Fabric gets only the application context from this; the process name, build info and user id
     * are read through it as given.
     */
    final Context context;

    CrashInitRunnable(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        if (Fabric.isInitialized()) {
            return;
        }

        synchronized (CrashReportUtils.LOCK) {
            try {
                // Checked again under the lock so Fabric is set up only once
                if (Fabric.isInitialized()) {
                    return;
                }

                Fabric.Builder fabricBuilder = new Fabric.Builder(this.context.getApplicationContext());
                io.fabric.sdk.android.DefaultLogger logger = new io.fabric.sdk.android.DefaultLogger();
                // The logger and executor fields are set directly on the builder, so these checks
                // keep a value from being silently replaced; an exception thrown here is caught
                // below.
                if (fabricBuilder.logger != null) {
                    throw new IllegalStateException("Logger already set.");
                }
                fabricBuilder.logger = logger;
                Fabric.Builder kitsBuilder = fabricBuilder.kits(new Crashlytics(), new CrashlyticsNdk());
                PriorityThreadPoolExecutor executor = PriorityThreadPoolExecutor.create(2, 2);
                if (kitsBuilder.threadPoolExecutor != null) {
                    throw new IllegalStateException("PriorityThreadPoolExecutor already set.");
                }
                kitsBuilder.threadPoolExecutor = executor;

                // Fabric counts as initialized only after this call, so the keys below are set on
                // a running Crashlytics.
                Fabric.with(fabricBuilder.build());

                Crashlytics.setString("Process:", ProcessUtils.getProcessName(this.context));
                Crashlytics.setString("Revision:", BuildInfoUtils.getValue(this.context, "REVISION_NUMBER"));
                Crashlytics.setUserIdentifier(AlredorMultiProcessPreference.getUserId(this.context));
                Crashlytics.setString("UserName:", BuildInfoUtils.getValue(this.context, "USER_NAME"));
            } catch (Throwable thr) {
                // Any failure is only printed, so it does not end the worker thread; the app keeps
                // running without crash reporting or without some of the keys.
                thr.printStackTrace();
            }
        }
    }

}
