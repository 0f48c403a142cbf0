/*
 * An OkHttp interceptor that throttles and logs statistic traffic. A URL classified with a type
 * above zero that is over its limit gets a local empty 200 response and is never sent. Otherwise
 * the request proceeds. For classified or matching URLs, it logs the URL, the status or error
 * code, the request size, the network type and the duration, then records the size against the
 * type's budget. Exceptions from proceed are rethrown after logging, and SSL handshake failures
 * are also reported separately.
 */
package com.baidu.simeji.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.baidu.simeji.common.statistic.StatisticLog;
import com.baidu.alredor.common.statistic.StatisticLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import com.baidu.alredor.util.DebugLog;

public final class StatisticInterceptor implements Interceptor {
    private final Application application;

    public StatisticInterceptor(Application application) {
        this.application = application;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String logUrl = StatisticLog.findMatchingUrl(url);
        int urlType = StatisticLog.classifyUrl(url);
        // A type of 0 or below is never short-circuited here.
        if (urlType > 0 && StatisticLog.isOverLimit(urlType)) {
            if (DebugLog.DEBUG) {
                DebugLog.d("loglimit", "max size or times:".concat(String.valueOf(url)));
            }
            // Limit reached: answer with an empty 200 response instead of hitting the network
            Response.Builder builder = new Response.Builder();
            builder.request(request);
            // Response.Builder.build needs request, protocol, code and a non-null message; the
            // body is an empty Buffer declaring length 0.
            builder.protocol(Protocol.HTTP_2);
            builder.body(new ResponseBody() {
                @Override
                public final BufferedSource source() {
                    return new Buffer();
                }

                @Override
                public final MediaType contentType() {
                    return null;
                }

                @Override
                public final long contentLength() {
                    return 0L;
                }
            });
            builder.code(200);
            builder.message("");
            return builder.build();
        }
        long startTime = System.currentTimeMillis();
        Response response = null;
        IOException ioException = null;
        // At most one of response, ioException or runtimeException is set. When proceed throws,
        // errorCode is logged as the status: -1002 unknown host, -1001 timeout, -1003 malformed
        // URL, and -1 for any other failure. The specific IOException subclasses must be caught
        // before IOException itself.
        RuntimeException runtimeException;
        int errorCode;
        try {
            response = chain.proceed(request);
            runtimeException = null;
            errorCode = -1;
            ioException = null;
        } catch (UnknownHostException e) {
            ioException = e;
            runtimeException = null;
            errorCode = -1002;
        } catch (SocketTimeoutException e) {
            ioException = e;
            runtimeException = null;
            errorCode = -1001;
        } catch (MalformedURLException e) {
            ioException = e;
            runtimeException = null;
            errorCode = -1003;
        } catch (IOException e) {
            ioException = e;
            runtimeException = null;
            errorCode = -1;
        } catch (RuntimeException e) {
            runtimeException = e;
            errorCode = -1;
        }
        // A classified URL is logged in full; otherwise the matched logUrl is logged.
        if (urlType > 0 || !TextUtils.isEmpty(logUrl)) {
            RequestBody requestBody = request.body();
            long requestLength;
            if (requestBody != null) {
                // OkHttp reports -1 when the length is unknown, and that value is logged and
                // recorded as is.
                requestLength = requestBody.contentLength();
            } else {
                requestLength = 0L;
            }
            // isOverLimit(0) gates only the log event; recordLogSize below runs either way.
            if (!StatisticLog.isOverLimit(0)) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.application.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                String networkType = activeNetworkInfo != null && activeNetworkInfo.isAvailable()
                        && activeNetworkInfo.isConnected() ? activeNetworkInfo.getTypeName() : "unknown";
                StatisticLogger.logEvent(400004,
                        StatisticLog.buildRequestLog(urlType > 0 ? url : logUrl, response != null ? response.code() : errorCode,
                        requestLength, networkType, System.currentTimeMillis() - startTime));
            }
            StatisticLog.recordLogSize(urlType, requestLength);
        }
        if (ioException != null) {
            if (ioException instanceof SSLHandshakeException) {
                StatisticLogger.logEventById(120767);
                StatisticLogger.logEvent(200618, url + "|" + ioException.toString());
            }
            // Rethrowing gives callers the same failure they would get without the interceptor.
            throw ioException;
        }
        if (runtimeException != null) {
            throw runtimeException;
        }
        return response;
    }
}
