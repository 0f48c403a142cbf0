/*
 * Callback for reporting a share's success, or its failure with a reason.
 */
package com.baidu.alredor.common.share;

public interface ShareListener {
    void onShared();

    void onShareFailed(String reason);
}
