/*
 * Represents a sticker shipped as an installed Android package. The constructor opens that
 * package's context and reads the sticker name and minimum supported version from its manifest
 * metadata. loadIcon shows the package's sticker_box drawable through a package URI, and uninstall
 * sends the package to the system removal screen.
 */
package com.baidu.simeji.sticker.item;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageView;

import com.baidu.simeji.App;
import com.baidu.simeji.common.uri.PackageStickerUriBuilder;

public final class PackageSticker extends StickerItem2 {
    private Context packageContext;

    public PackageSticker(String packageName) {
        super(packageName);
        type=0;
        // Any failure, such as the package not being installed, is only printed, so
        // packageContext, stickerName and minSupportVersion keep their defaults of null, null and
        // 0.
        try {
            packageContext = App.getInstance().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (packageContext != null) {
                ApplicationInfo info = packageContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    minSupportVersion = info.metaData.getInt("min_support_version");
                    stickerName = info.metaData.getString("sticker_name");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void loadIcon(ImageView image) {
        // Without a package context there is no icon source, so the ImageView is left unchanged.
        if (packageContext != null) {
            PackageStickerUriBuilder builder = new PackageStickerUriBuilder();
            builder.packageName = packageContext.getPackageName();
            image.setImageURI((builder.withPath("drawable/sticker_box").build()));
        }
    }

    @Override
    public final void uninstall(Context context) {
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        context.startActivity(intent);
    }
}
