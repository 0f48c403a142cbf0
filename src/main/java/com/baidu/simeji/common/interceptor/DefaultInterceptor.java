package com.baidu.simeji.common.interceptor;

import com.baidu.alredor.util.DebugLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The last interceptor of the app: passes the request on and logs failed answers in debug
 * builds.
 */
public final class DefaultInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (DebugLog.DEBUG && !response.isSuccessful()) {
            DebugLog.d("DefaultInterceptor", response.code() + " " + request.url());
        }
        return response;
    }
}
