/*
 * Resolves a bare resource name to the real file name in a directory listing. It accepts the name
 * itself or the name with a .png, .jpg, .xml, .9 or .9.png suffix, and returns null when nothing
 * matches.
 */
package com.baidu.alredor.theme;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public final class FileNameMatcher {

    @Nullable
    public static String matchFileName(@Nullable final String[] nameList, @NonNull final String origin) {
        // A null list or a null or empty origin returns null, the same result as no match.
        if (null == nameList || TextUtils.isEmpty(origin)) {
            return null;
        }
        final String pngName = origin + ".png";
        final String jpgName = origin + ".jpg";
        final String xmlName = origin + ".xml";
        final String nineName = origin + ".9";
        final String ninePngName = origin + ".9.png";
        // The first entry equal to any candidate wins, so list order decides: for {"a.jpg",
        // "a.png"} and origin "a" the result is "a.jpg".
        for (final String name : nameList) {
            if (origin.equals(name)) {
                return origin;
            } else if (pngName.equals(name)) {
                return pngName;
            } else if (jpgName.equals(name)) {
                return jpgName;
            } else if (xmlName.equals(name)) {
                return xmlName;
            } else if (nineName.equals(name)) {
                return nineName;
            } else if (ninePngName.equals(name)) {
                return ninePngName;
            }
        }
        return null;
    }
}
