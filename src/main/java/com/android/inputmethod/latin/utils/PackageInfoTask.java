/*
 * Fetches a PackageInfo for one package name on a background thread and hands it to a callback on
 * the main thread. doInBackground calls PackageManager and stores each successful result in a
 * static LRU cache shared by all tasks. onPostExecute wraps the result, possibly null, in
 * PackageInfoCompat. getCachedPackageInfo reads that cache without starting a task.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.LruCache;

import com.android.inputmethod.compat.PackageInfoCompat;
import com.appcontext.AppContextProvider.AppContextHolder;

public final class PackageInfoTask extends AsyncTask<Object, Void, Object> {

    private Context context;
    private final AssetHelper<PackageInfoCompat> callback;
    /**
     * Shared across every task and bounded to 64 entries. It holds only successful lookups, keyed
     * by package name.
     */
    private static final LruCache<String, PackageInfo> packageInfoCache = new LruCache<>(64);

    public PackageInfoTask(final Context context, final AssetHelper<PackageInfoCompat> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        // The cast requires execute to be called with a String array. Only the first element is
        // looked up.
        return fetchPackageInfo((String[])params);
    }

    @Override
    protected final void onPostExecute(final Object packageInfo) {
        // On NameNotFoundException the callback still fires, receiving a PackageInfoCompat that
        // wraps null.
        callback.onResult(new PackageInfoCompat((PackageInfo)packageInfo));
    }

    private PackageInfo fetchPackageInfo(final String... params) {
        if (context == null) {
            // Without a context from the constructor, the application context from
            // AppContextHolder is used.
            context = AppContextHolder.getInstance().getContext().getApplicationContext();
        }
        final PackageManager packageManager = context.getPackageManager();
        // After the PackageManager is obtained the field is cleared, so the task holds no Context
        // during or after the lookup.
        context = null;
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(params[0], 0);
            packageInfoCache.put(params[0], packageInfo);
            return packageInfo;
        }
        catch (final PackageManager.NameNotFoundException e) {}
        return null;
    }

    public static PackageInfo getCachedPackageInfo(final String packageName) {
        // Returns only what an earlier task cached. A null name, a never-fetched package or an
        // evicted entry gives null.
        return (packageName == null) ? null : packageInfoCache.get(packageName);
    }

}
