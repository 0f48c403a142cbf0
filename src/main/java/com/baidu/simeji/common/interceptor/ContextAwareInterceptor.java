package com.baidu.simeji.common.interceptor;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks for answers in the language the app runs in.
 */
public final class ContextAwareInterceptor implements Interceptor {

    private final Context context;

    public ContextAwareInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (context == null || request.header("Accept-Language") != null) {
            return chain.proceed(request);
        }
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        if (locale.getCountry().length() > 0) {
            language += "-" + locale.getCountry();
        }
        return chain.proceed(request.newBuilder().header("Accept-Language", language).build());
    }
}
