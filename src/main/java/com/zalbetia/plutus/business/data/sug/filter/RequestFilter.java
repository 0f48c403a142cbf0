/*
 * Throttles suggestion requests keyed by a string prefix in the first argument. accept rejects a
 * prefix equal to the last stored one, and a non-empty prefix that arrives within 150 ms of the
 * last accepted non-empty one. When it lets a request through, it records the time and the prefix.
 * An empty prefix that differs from the stored one passes and resets the timer.
 */
package com.zalbetia.plutus.business.data.sug.filter;

import android.text.TextUtils;

public final class RequestFilter implements RequestGuard {
    
    private long startTime;
    public String currentPrefix;
    
    @Override
    public boolean accept(Object... args) {
        if (null == args) {
            return true;
        }
        // 第一个是String类型的字段
        if (null != args[0] && args[0] instanceof String) {
            final String requestPrefix = (String) args[0];
            // 如果该请求字段与当前请求字段相同，则拒绝，直接返回
            if (requestPrefix.equals(currentPrefix)) {
                return false;
            }
            // 如果该字段是空的，放行并重置请求时间，清除当前请求字段
            if (TextUtils.isEmpty(requestPrefix)) {
                startTime = 0L;
                currentPrefix = requestPrefix;
                return true;
            }
            // 两次请求相隔时间小于阈值则拒绝
            long requestTime = System.currentTimeMillis();
            // For example, if a prefix is accepted at 1000 ms, a different one at 1100 ms gives
            // 100 < 150 and is rejected, while one at 1150 ms passes. After an empty prefix,
            // startTime is 0, so the next prefix passes at once.
            if (requestTime - startTime < 150L) {
                return false;
            }
            // 放行该请求
            startTime = requestTime;
            currentPrefix = requestPrefix;
        }
        return true;
    }
    
    @Override
    public String toString() {
        return "RequestFilter{" +
                "mCurrentRequestPrefix='" + currentPrefix + '\'' +
                ", mCurrentRequestStartTime=" + startTime +
                '}';
    }
}
