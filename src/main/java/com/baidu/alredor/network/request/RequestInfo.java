/*
 * Read-only view of a request that RequestManager turns into an OkHttp call; ApiRequest implements
 * it.
 */
package com.baidu.alredor.network.request;

import java.util.Map;

public interface RequestInfo {

    int getMethod();

    String getPath();

    String getBaseUrl();

    Map<String, Object> getParams();

    Map<String, String> getHeaders();
}
