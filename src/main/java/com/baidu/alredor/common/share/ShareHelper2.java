/*
 * Entry point for sharing. It normalises the image path in the caller's parameters, then picks a
 * handler by exact package name and returns that handler's result. Four fixed packages get their
 * own handlers; any other name is written into the parameters under package_name and goes to
 * DefaultShareHandler. The parameter store is changed in place, so the caller sees the rewritten
 * image path afterwards.
 */
package com.baidu.alredor.common.share;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.common.share.handler.DefaultShareHandler;
import com.baidu.alredor.common.share.handler.FacebookShareHandler;
import com.baidu.alredor.common.share.handler.MessengerShareHandler;
import com.baidu.alredor.common.share.handler.TwitterShareHandler;
import com.baidu.alredor.common.share.handler.WhatsAppShareHandler;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;

import java.io.File;

public final class ShareHelper2 {

    public static boolean share(Context context, KeyValueStore params, String packageName) {
        params.getString("link");
        String imagePath = params.getString("image");
        if (!TextUtils.isEmpty(imagePath)) {
            // A null or empty image entry is left as it is; otherwise it may be replaced by the
            // path of a copy.
            params.putString("image", getShareImagePath(imagePath));
        }

        byte handlerIndex = -1;
        // The hash switch only narrows the choice and the equals check confirms the name, so an
        // unlisted package with a matching hash still stays at -1 and goes to the default handler.
        switch (packageName.hashCode()) {
            case -1547699361:
                if (packageName.equals("com.whatsapp")) {
                    handlerIndex = 3;
                }
                break;
            case 10619783:
                if (packageName.equals("com.twitter.android")) {
                    handlerIndex = 2;
                }
                break;
            case 714499313:
                if (packageName.equals("com.facebook.katana")) {
                    handlerIndex = 1;
                }
                break;
            case 908140028:
                if (packageName.equals("com.facebook.orca")) {
                    handlerIndex = 0;
                }
                break;
        }
        switch (handlerIndex) {
            case 0:
                return (new MessengerShareHandler(context)).share(params);
            case 1:
                return (new FacebookShareHandler(context)).share(params);
            case 2:
                return (new TwitterShareHandler(context)).share(params);
            case 3:
                return (new WhatsAppShareHandler(context)).share(params);
            default:
                // DefaultShareHandler reads this key to target the app, or shows a chooser when
                // the value is PACKAGE_MORE.
                params.putString("package_name", packageName);
                return (new DefaultShareHandler(context)).share(params);
        }
    }

    /**
     * Copies files without a known media extension to a temporary .png file.
     */
    private static String getShareImagePath(String sourcePath) {
        // The suffix test is case-sensitive, so a.PNG is copied too. A path such as a.webp becomes
        // the tmp directory, a separator, the current millis and .png, and that new path is
        // returned.
        if (!sourcePath.endsWith(".png") && !sourcePath.endsWith(".jpg") && !sourcePath.endsWith(".mp4") && !sourcePath.endsWith(".gif")) {
            StringBuilder builder = new StringBuilder();
            builder.append(ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "tmp"));
            builder.append(File.separator);
            builder.append(System.currentTimeMillis());
            builder.append(".png");
            String destPath = builder.toString();
            FileUtils.copyFile(sourcePath, destPath);
            return destPath;
        } else {
            return sourcePath;
        }
    }
}
