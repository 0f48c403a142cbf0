/*
 * Queries the Hahamoji content provider for this app's row and updates the manager's sharePath,
 * hasGifx and shareEnabled, caching each in multi-process preferences. When the cursor is empty,
 * the cached path and gifx flag are used instead. The Boolean result, true only when sharing is
 * agreed and the path exists, is the input LocalGifLoader checks.
 */
package com.baidu.alredor.inputview.convenient.gif.data;

import android.database.Cursor;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

import java.util.concurrent.Callable;

public final class ProviderRefreshCallable implements Callable<Boolean> {
    final HahamojiShareContentManager manager;
    final boolean refresh;

    public ProviderRefreshCallable(HahamojiShareContentManager manager, boolean noCache) {
        this.manager = manager;
        refresh = noCache;
    }

    @Override
    public final Boolean call() {

    	// With refresh false, nothing is queried or changed and the result is false.
    	if (!refresh) {
    		return false;
    	}

        if (DebugLog.DEBUG) {
            DebugLog.d(HahamojiShareContentManager.TAG, "refreshData get data from hahamoji through content provider");
        }
        StatisticUtil.recordId(100599);

        boolean mIsShareEnable = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance() , "key_hahamoji_is_agree", false);
        Cursor c = null;
        try {
            c = App.getInstance().getContentResolver().query(HahamojiShareContentManager.CONTENT_URI, null, " package_name = ? ", new String[]{manager.packageName}, null);
            if (c != null && c.moveToFirst()) {
                // is_agree is read only while the cached flag is false; once true, it is stored
                // and never re-read here.
                if (!mIsShareEnable) {
                    mIsShareEnable = c.getInt(c.getColumnIndex("is_agree")) != 0;
                    AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance() , "key_hahamoji_is_agree", mIsShareEnable);
                }
                manager.sharePath = c.getString(c.getColumnIndex("gif_path"));
                AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_hahamoji_gif_path", manager.sharePath);
                // has_gifx is optional; when the column is absent, the previous hasGifx value
                // stays.
                if (c.getColumnIndex("has_gifx") != -1) {
                    manager.hasGifx = c.getInt(c.getColumnIndex("has_gifx")) != 0;
                    AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_hahamoji_has_gifx", manager.hasGifx);
                }
            } else {
                manager.sharePath = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_hahamoji_gif_path", "");
                manager.hasGifx = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance() ,"key_hahamoji_has_gifx", false);
            }

        } catch (Exception e) {
            StatisticUtil.recordId(100600);
            if (DebugLog.DEBUG) {
                DebugLog.d(HahamojiShareContentManager.TAG, "refreshData content provider err");
            }
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Written even after a failed query, using the cached agree flag.
        manager.shareEnabled = mIsShareEnable;

        if (DebugLog.DEBUG) {
            DebugLog.d(HahamojiShareContentManager.TAG, "refreshData mIsShareEnable: " + mIsShareEnable + ", mSharePath" + manager.sharePath);
        }

        // A missing folder yields false even when sharing is agreed.
        if (mIsShareEnable && FileUtils.checkPathExist(manager.sharePath)) {
            return true;
        } else {
            return false;
        }
    }
}
