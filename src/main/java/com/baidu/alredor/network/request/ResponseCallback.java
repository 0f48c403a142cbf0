/*
 * RequestManager only checks whether a callback is set, which decides whether the body is parsed.
 */
package com.baidu.alredor.network.request;

public interface ResponseCallback<T> {

    void onResult(Response<T> response);
}
