/*
 * Chooses which file in a sticker package to send to a given target app, and classifies a path as
 * image or other. resolveSendPath and getSendPathForApp share the per-app rules. Only
 * resolveSendPath checks whether the GIF asset exists, applies the minimum-version rule and
 * reports whether to use an asset. Both change the WhatsApp choice based on the installed WhatsApp
 * version.
 */
package com.baidu.simeji.sticker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.FileUtils;

public final class StickerSendHelper {
    private static String[] IMAGE_EXTENSIONS = new String[]{".png", ".jpg", ".jpeg"};

    public static Pair<String, Boolean> resolveSendPath(Context context, String basePath, String stickerType, String targetApp, int minSupportVersion) {
        boolean useAsset = false;
        String sendPath;
        // GIF and WebP packages always send "<base>_send.gif", whatever the target app is.
        if (stickerType.equals("gif") || stickerType.equals("webp")) {
            sendPath = basePath + "_send.gif";
        } else {
            // Packages whose minimum version is 70 or less always send "<base>_send.png" with
            // useAsset true. Newer ones choose by target app, with useAsset false.
            if (minSupportVersion > 70) {
                switch (targetApp) {
                    case "com.whatsapp":
                    case "com.snapchat.android":
                    case "com.facebook.orca": {
                        sendPath = basePath + "_send.gif";
                        // Falls back to the PNG when the package has no "_send.gif" asset.
                        if (!FileUtils.isAssetExits(context, sendPath)) {
                            sendPath = basePath + "_send.png";
                        }
                        // If WhatsApp is not below the version threshold, it gets the PNG even
                        // when a GIF exists.
                        if (TextUtils.equals(targetApp, "com.whatsapp") && !isWhatsAppBelowVersion(App.getInstance())) {
                            sendPath = basePath + "_send.png";
                        }
                        break;
                    }
                    default:
                        sendPath = basePath + "_send.png";
                        break;
                }
            } else {
                sendPath = basePath + "_send.png";
                useAsset = true;
            }
        }
        return new Pair<>(sendPath, useAsset);
    }

    /**
     * Same per-app rule as resolveSendPath, but it does not check that the asset exists and has no
     * minimum-version branch.
     */
    public static String getSendPathForApp(String basePath, String stickerType, String targetApp) {
        String resultPath;
        if (stickerType.equals("gif") || stickerType.equals("webp")) {
            resultPath = basePath + "_send.gif";
        } else {
            switch (targetApp) {
                case "com.whatsapp":
                case "com.snapchat.android":
                case "com.facebook.orca":
                    resultPath = basePath + "_send.gif";
                    if (TextUtils.equals(targetApp, "com.whatsapp") && !isWhatsAppBelowVersion(App.getInstance())) {
                        resultPath = basePath + "_send.png";
                    }
                    break;
                default:
                    resultPath = basePath + "_send.png";
                    break;
            }
        }
        return resultPath;
    }

    /**
     * Returns 0 when ".png", ".jpg" or ".jpeg" appears anywhere in the path, not only at the end,
     * and 1 otherwise. For example, "s/sticker3_send.gif" gives 1 and "s/sticker3_send.png" gives
     * 0.
     */
    public static int getFileKind(String path) {
        for (String imageExtension : StickerSendHelper.IMAGE_EXTENSIONS) {
            boolean isImage = path.lastIndexOf(imageExtension) != -1;
            if (isImage) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * True when the installed WhatsApp versionCode is below 452097, or when the package info is
     * null. Any exception, including WhatsApp not being installed, gives false, so callers then
     * pick the PNG.
     */
    private static boolean isWhatsAppBelowVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.whatsapp", 0);
            return packageInfo != null ? packageInfo.versionCode < 452097 : true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
