/*
 * Pairs request info with the class or type the JSON answer is parsed into, plus an optional
 * callback. The constructor sets only the info and the class.
 */
package com.baidu.alredor.network.request;

import java.lang.reflect.Type;

public final class TypedRequest<T> {

    RequestInfo info;
    public Type responseType;
    Class<T> responseClass;
    public ResponseCallback<T> callback;

    public TypedRequest(RequestInfo info, Class<T> clazz) {
        this.info = info;
        this.responseClass = clazz;
    }
}
