/*
 * Reports a JSON fetch result: the body, or a failing URL.
 */
package com.baidu.simeji.util.fetch;

public interface FetchCallback {
    void onSuccess(String json);

    void onFailure(String url);
}
