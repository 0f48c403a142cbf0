package com.baidu.simeji.common.interceptor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Names the app and the device in the User-Agent of every request that sets none.
 */
public final class ContextHeaderInterceptor implements Interceptor {

    private final Context context;
    private String userAgent;

    public ContextHeaderInterceptor(Context context) {
        this.context = context;
    }

    private String getUserAgent() {
        if (userAgent == null) {
            String versionName = "";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
            } catch (Exception ignored) {
            }
            userAgent = context.getPackageName() + "/" + versionName + " (Linux; Android " + Build.VERSION.RELEASE
                    + "; " + Build.MODEL + ")";
        }
        return userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (context == null || request.header("User-Agent") != null) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("User-Agent", getUserAgent()).build());
    }
}
