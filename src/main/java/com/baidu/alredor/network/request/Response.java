/*
 * Carries parsed data and headers on success, or a negative code and the exception message on
 * failure.
 */
package com.baidu.alredor.network.request;

import okhttp3.Headers;

public final class Response<T> {

    public T data;
    public int code;
    public String message;
    Headers headers;
}
