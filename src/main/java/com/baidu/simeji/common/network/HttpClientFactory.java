/*
 * Builds an OkHttpClient with an optional network interceptor, the caller's application
 * interceptors, three fixed context and default interceptors, the given cache and 15-second
 * connect, read and write timeouts.
 */
package com.baidu.simeji.common.network;

import android.content.Context;

import com.baidu.simeji.common.interceptor.ContextAwareInterceptor;
import com.baidu.simeji.common.interceptor.ContextHeaderInterceptor;
import com.baidu.simeji.common.interceptor.DefaultInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class HttpClientFactory {

    public static OkHttpClient createClient(Context context, Cache cache, Interceptor networkInterceptor, Interceptor... interceptors) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Network interceptors run only when a request goes to the network, not when the cache
        // answers it.
        if (null != networkInterceptor) {
            builder.addNetworkInterceptor(networkInterceptor);
        }
        if (null != interceptors) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        // Application interceptors run in the order added, so the caller's interceptors see each
        // call before the three fixed ones do.
        builder.cache(cache)
                .addInterceptor(new ContextHeaderInterceptor(context))
                .addInterceptor(new ContextAwareInterceptor(context))
                .addInterceptor(new DefaultInterceptor())
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS);

        return builder.build();
    }
}
