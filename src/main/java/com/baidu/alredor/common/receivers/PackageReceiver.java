/*
 * Process-wide singleton receiver that passes package install, full-removal and replacement
 * broadcasts to listeners, with the package name taken from the intent data. register creates the
 * single instance and registers it on the application context when the first listener arrives.
 * unregister removes listeners and, once none are left, unregisters the receiver and clears the
 * instance, so the next register builds and registers a new one.
 */
package com.baidu.alredor.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public class PackageReceiver extends BroadcastReceiver {

    public static String TAG = "PackageReceiver";

    /**
     * Length of the "package:" prefix on the data string; stripping it turns
     * "package:com.example.app" into "com.example.app".
     */
    private static final int PREFIX_LENGTH = "package:".length();
    private static PackageReceiver instance;

    /**
     * Plain HashSet, owned by the current instance and dropped with it when the last listener
     * leaves.
     */
    private Set<PackageListener> listeners = new HashSet<>();

    private PackageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            final String packageName = intent.getDataString().substring(
                    PREFIX_LENGTH);
            // The loop walks a copy, so a listener that calls register or unregister from its
            // callback does not break the iteration.
            for (PackageListener listener : new HashSet<>(listeners)) {
                listener.onPackageAdded(packageName);
            }
        } else if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
            final String packageName = intent.getDataString().substring(
                    PREFIX_LENGTH);
            for (PackageListener listener : new HashSet<>(listeners)) {
                listener.onPackageFullyRemoved(packageName);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            final String packageName = intent.getDataString().substring(
                    PREFIX_LENGTH);
            for (PackageListener listener : new HashSet<>(listeners)) {
                listener.onPackageReplaced(packageName);
            }
        }
    }

    public static void register(Context context, PackageListener listener) {
        if (listener == null || context == null) {
            return;
        }
        if (instance == null) {
            // Double-checked locking means only the thread that creates the instance registers it
            // with the system.
            synchronized (PackageReceiver.class) {
                if (instance == null) {
                    instance = new PackageReceiver();
                    final IntentFilter packageFilter = new IntentFilter();
                    packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    packageFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
                    packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                    // Package broadcasts carry a package: URI, so without this data scheme the
                    // filter would match none of them.
                    packageFilter.addDataScheme("package");
                    context.getApplicationContext().registerReceiver(instance,
                            packageFilter);
                }
            }
        }
        // Set semantics keep a listener added twice as a single entry.
        instance.listeners.add(listener);
    }

    public static void unregister(Context context, PackageListener listener) {
        if (listener == null || context == null) {
            return;
        }
        if (instance != null) {
            instance.listeners.remove(listener);
            // Once the set is empty, the receiver is unregistered and the instance is cleared.
            if (instance.listeners.isEmpty()) {
                context.getApplicationContext().unregisterReceiver(instance);
                instance = null;
            }
        }
    }

    public interface PackageListener {
        void onPackageAdded(String name);

        void onPackageFullyRemoved(String name);

        void onPackageReplaced(String name);
    }
}
