package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The clipboard drawer: a handle that slides the content (the clip list) open and closed. The
 * layout names the handle and content views with the android:handle and android:content
 * attributes.
 */
public class SimpleSlidingDrawer extends SlidingDrawer {
    public SimpleSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
