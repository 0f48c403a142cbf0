/*
 * Reacts only to full removal of the Hahamoji package for a user not marked new: it notifies the
 * dispose registry and persists key_had_removed_hahamoji, which later disables sharing and skips
 * receiver registration.
 */
package com.baidu.alredor.inputview.convenient.gif.data;

import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.Disposable;
import com.baidu.alredor.DisposeListenerRegistry;
import com.baidu.simeji.preferences.AlredorPreference;

final class PackageRemovalReceiver extends EmptyReceiverCallback {
    final HahamojiShareContentManager manager;

    PackageRemovalReceiver(HahamojiShareContentManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPackageFullyRemoved(String packageName) {
        // Other packages and new users are ignored.
        if (!TextUtils.isEmpty(packageName) && packageName.equals("com.baidujp.bmoji") && !App.getInstance().installInfo.newUser) {
            DisposeListenerRegistry.getInstance().notifyDispose(Disposable.DisposeReason.UNINSTALLED_HAHAMOJI);
            AlredorPreference.saveBooleanPreference(App.getInstance(), "key_had_removed_hahamoji", true); //魔文卸载后第一时间去除分享入口和相关信息
        }
    }
}
