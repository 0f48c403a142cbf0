package com.baidu.simeji.common.interceptor;

import android.text.TextUtils;

import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.App;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The last interceptor of the app: sends the request to the server that the setting
 * key_server_url names, when it is set, and logs failed answers in debug builds.
 */
public final class DefaultInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String server = App.getInstance() == null ? null : AlredorMultiProcessPreference.getStringPreference(
                App.getInstance(), "key_server_url", null);
        HttpUrl target = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
        if (target != null) {
            request = request.newBuilder().url(request.url().newBuilder().scheme(target.scheme())
                    .host(target.host()).port(target.port()).build()).build();
        }
        Response response = chain.proceed(request);
        if (DebugLog.DEBUG && !response.isSuccessful()) {
            DebugLog.d("DefaultInterceptor", response.code() + " " + request.url());
        }
        return response;
    }
}
