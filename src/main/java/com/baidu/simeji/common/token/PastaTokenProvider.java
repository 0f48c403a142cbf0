package com.baidu.simeji.common.token;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.alredor.common.util.FileDigest;

/**
 * The device token sent with statistics: the MD5 of the device's Android id and the package
 * name, so it stays the same for this app on this device. Empty when the device has no id.
 */
public final class PastaTokenProvider {

    private PastaTokenProvider() {
    }

    public static String getToken(Context context) {
        if (context == null) {
            return "";
        }
        String androidId;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            androidId = null;
        }
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        String md5 = FileDigest.getStringMd5(androidId + context.getPackageName());
        return md5 == null ? "" : md5;
    }
}
