package com.baidu.alredor.theme;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public final class FileNameMatcher {

    @Nullable
    public static String matchFileName(@Nullable final String[] nameList, @NonNull final String origin) {
        if (null == nameList || TextUtils.isEmpty(origin)) {
            return null;
        }
        final String origin1 = String.valueOf(origin);
        final String origin2 = origin + ".png";
        final String origin3 = origin + ".jpg";
        final String origin4 = origin + ".xml";
        final String origin5 = origin + ".9";
        final String origin6 = origin + ".9.png";
        // The first entry in nameList matching any form wins, so list order decides, not suffix
        // order. For example, "key" against ["key.9.png", "key.png"] returns "key.9.png".
        for (final String name : nameList) {
            if (origin.equals(name)) {
                return origin1;
            } else if (origin2.equals(name)) {
                return origin2;
            } else if (origin3.equals(name)) {
                return origin3;
            } else if (origin4.equals(name)) {
                return origin4;
            } else if (origin5.equals(name)) {
                return origin5;
            } else if (origin6.equals(name)) {
                return origin6;
            }
        }
        return null;
    }
}
