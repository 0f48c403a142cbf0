/*
 * Contract for a badge that knows its key and whether it should show.
 */
package com.baidu.alredor.common.redpoint;

import android.content.Context;

public interface RedPointItem {
    boolean shouldShow(Context context);

    String getKey();
}
