/*
 * Sends a request synchronously on the calling thread through a shared OkHttp client and turns the
 * JSON answer into a typed Response. The RequestInfo inside a TypedRequest supplies the headers, a
 * URL made from base and path, and the parameters. For GET the parameters go into the query
 * string, for FORM into a URL-encoded POST body, and for MULTIPART into multipart POST parts. The
 * body is parsed only when the request has a callback; otherwise the result is null. Failures
 * become a Response with a negative code, and every call finally drops its info from the
 * running-task map under that map's lock.
 */
package com.baidu.alredor.network.request;

import android.webkit.MimeTypeMap;

import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class RequestManager {

    private static RequestManager instance;
    private Executor executor;
    /**
     * With ApiRequest, which does not override equals, keys compare by identity, so each request
     * instance is its own key.
     */
    private Map<RequestInfo, FutureTask> runningTasks;
    private OkHttpClient okHttpClient;

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (ApiRequest.class) {
                instance = new RequestManager();
            }
        }
        return instance;
    }

    private RequestManager() {
        executor = Executors.newCachedThreadPool();
        runningTasks = new HashMap<>();
        okHttpClient = NetworkUtils.getOkHttpClient();
    }

    /**
     * Blocks the calling thread until the answer is read and parsed.
     */
    public final <T> Response<T> execute(TypedRequest<T> request) {
        try {
            Response<T> response = null;
            try {
                Request.Builder builder = new Request.Builder();
                // The TypedRequest travels as the OkHttp tag and is read back from the response
                // below.
                builder.tag(request);
                RequestInfo requestInfo = request.info;
                if (requestInfo.getHeaders() != null && !requestInfo.getHeaders().isEmpty()) {
                    Iterator<Entry<String, String>> it = requestInfo.getHeaders().entrySet().iterator();
                    while (it.hasNext()) {
                        Entry<String, String> entry = it.next();
                        // Headers with null values are skipped.
                        if (entry.getValue() != null) {
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                }
                StringBuilder link = new StringBuilder(128);
                link.append(requestInfo.getBaseUrl());
                // A slash is added only when the base does not end in one and a path is present
                // without a leading one. Base "api" with path "list" and base "api/" with path
                // "list" both give "api/list".
                if (!(requestInfo.getBaseUrl().endsWith("/") || requestInfo.getPath() == null || requestInfo.getPath().startsWith("/"))) {
                    link.append("/");
                }
                link.append(requestInfo.getPath());
                if (requestInfo.getMethod() == RequestMethod.GET) {
                    builder.url(buildQueryString(link, requestInfo.getParams()));
                } else if (requestInfo.getMethod() == RequestMethod.FORM) {
                    builder.url(link.toString());
                    // buildQueryString on an empty builder returns the pairs with no leading
                    // question mark, which is the form-encoded body.
                    builder.method("POST", RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), buildQueryString(new StringBuilder(), requestInfo.getParams())));
                } else if (requestInfo.getMethod() == RequestMethod.MULTIPART) {
                    builder.url(link.toString());
                    builder.method("POST", buildMultipartBody(requestInfo.getParams()));
                }

                okhttp3.Response okResponse = okHttpClient.newCall(builder.build()).execute();
                TypedRequest<T> apiRequest = (TypedRequest<T>) okResponse.request().tag();
                // Without a callback nothing is parsed: the body is only closed to free the
                // connection, and null is returned.
                if (apiRequest != null && apiRequest.callback != null) {
                    String content = okResponse.body().string();
                    response = new Response<>();
                    // A response class, when set, takes precedence over the response type.
                    if (apiRequest.responseClass != null) {
                        response.data = JsonUtils.fromJson(content, apiRequest.responseClass);
                    } else {
                        response.data = JsonUtils.fromJson(content, apiRequest.responseType);
                    }
                    response.headers = okResponse.headers();
                } else {
                    okResponse.body().close();
                }
            } catch (Exception e) {
                // Failures of requests without a callback return null, just as their successful
                // answers do.
                if (request.callback == null) {
                    return null;
                }
                int errCode = -1;
                // Code -2 marks unknown hosts and timeouts, and -3 a body that failed to parse,
                // which is also logged with the request path. Anything else gets -1; success
                // leaves code at 0.
                if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
                    errCode = -2;
                } else if (e instanceof JsonParseException) {
                    errCode = -3;
                    StatisticLogger.logEvent(200529, request.info.getPath());
                }
                response = new Response<>();
                response.code = errCode;
                response.message = e.getMessage();
            }
            return response;
        } finally {
            // Runs after either return, so the info leaves the map even on failure.
            synchronized (runningTasks) {
                runningTasks.remove(request.info);
            }
        }
    }

    /**
     * Appends key=value& for every non-null parameter, with one pair per element for collections,
     * then cuts the final ampersand. If the builder already holds a prefix, a question mark is
     * inserted at its end: prefix "p" with a=1 and b=[x,y] gives "p?a=1&b=x&b=y". With no pairs,
     * the prefix comes back unchanged.
     */
    private static String buildQueryString(StringBuilder builder, Map<String, Object> params) {
        int originLen = builder.length();
        for (Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value != null) {
                if (value instanceof Collection) {
                    for (Object paramValue : (Collection) value) {
                        appendQueryParam(builder, entry.getKey(), paramValue);
                    }
                } else {
                    appendQueryParam(builder, entry.getKey(), entry.getValue());
                }
            }
        }
        if (builder.length() > originLen) {
            if (originLen > 0) {
                builder.insert(originLen, '?');
            }
            return builder.substring(0, builder.length() - 1);
        }
        return builder.toString();
    }

    private static void appendQueryParam(StringBuilder builder, String key, Object value) {
        try {
            // Only the value is encoded as UTF-8; the key is appended as it is.
            builder.append(key + "=" + URLEncoder.encode(value.toString(), "UTF-8") + "&");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the query string, only List values expand into repeated parts; any other collection
     * becomes a single part from its toString.
     */
    private static RequestBody buildMultipartBody(Map<String, Object> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value != null) {
                if (value instanceof List) {
                    for (Object paramValue : (List) value) {
                        appendPart(builder, key, paramValue);
                    }
                } else {
                    appendPart(builder, key, value);
                }
            }
        }
        return builder.build();
    }

    private static void appendPart(MultipartBody.Builder builder, String key, Object value) {
        if (value instanceof File) {
            File file = (File) value;
            String fileName = file.getName();
            // The MIME type is looked up from the lower-cased text after the last dot, so
            // "photo.JPG" uses "jpg". An unknown or missing extension gives a part with no content
            // type.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(StringUtils.substringAfterLast(fileName, ".").toLowerCase());
            builder.addFormDataPart(key, fileName, RequestBody.create(mimeType == null ? null : MediaType.parse(mimeType), file));
        } else {
            try {
                // Plain values are sent URL-encoded even inside multipart parts.
                builder.addFormDataPart(key, URLEncoder.encode(value.toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
