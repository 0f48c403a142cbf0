/*
 * No-op PackageListener base; subclasses override only the callbacks they need, as
 * PackageRemovalReceiver does for full removal.
 */
package com.baidu.alredor.inputview.convenient.gif.data;

import com.baidu.alredor.common.receivers.PackageReceiver;

public class EmptyReceiverCallback implements PackageReceiver.PackageListener
{
    @Override
    public final void onPackageAdded(String pkgName)
    {}

    @Override
    public void onPackageFullyRemoved(String pkgName)
    {}

    @Override
    public final void onPackageReplaced(String pkgName)
    {}
}
