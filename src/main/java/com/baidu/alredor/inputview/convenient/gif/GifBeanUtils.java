/*
 * Static helpers that pick a GifBean URL by size code or report its origin; each returns null, or
 * false, for a null bean.
 */
package com.baidu.alredor.inputview.convenient.gif;

import android.text.TextUtils;

import com.baidu.simeji.inputview.convenient.gif.data.GifBean;

public final class GifBeanUtils {
    /**
     * Size 1 gives mediumUrl and every other code gives tinyUrl, so an unknown size falls back to
     * the smallest preview.
     */
    public static String getPreviewUrl(GifBean bean, int size) {
        if (bean != null) {
            switch (size) {
                case 1:
                    return bean.mediumUrl;
                default:
                    return bean.tinyUrl;
            }
        }
        return null;
    }

    /**
     * Size 1 maps to largeUrl, 4 to mediumUrl and anything else to tinyUrl; for example, size 2
     * yields tinyUrl.
     */
    public static String getDisplayUrl(GifBean bean, int size) {
        if (bean != null) {
            switch (size) {
                case 1:
                    return bean.largeUrl;
                case 4:
                    return bean.mediumUrl;
                default:
                    return bean.tinyUrl;
            }
        }
        return null;
    }

    public static String getMp4Url(GifBean bean) {
        if (bean != null) {
            return bean.mp4Url;
        }
        return null;
    }

    public static boolean isFromHuman(GifBean bean) {
        if (bean != null && TextUtils.equals("human", bean.fromWhere)) {
            return true;
        } else {
            return false;
        }
    }

}
