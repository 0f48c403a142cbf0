package com.android.inputmethod.latin.utils;

import android.content.Context;

import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

/**
 * Puts each install into one of 100 usage buckets, taken from its user id, so that a feature can be
 * turned on for a share of the installs.
 */
public final class UsageBucketUtils {

    private UsageBucketUtils() {
    }

    public static int getBucket(Context context) {
        String userId = AlredorMultiProcessPreference.getUserId(context);
        if (userId == null) {
            return 0;
        }
        return (userId.hashCode() & 0x7fffffff) % 100;
    }
}
