/*
 * ImageView that holds a red-point key and answers visibility through RedPointManager in the same
 * way as the candidate view, but draws no badge itself. setRedPointView keeps another ImageView
 * only through a weak reference.
 */
package com.baidu.alredor.common.redpoint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class RedPointConvienentView extends ImageView implements RedPointItem {
    private String key;
    /**
     * Because the reference is weak, get() may return null once the target view has been
     * collected.
     */
    public WeakReference<ImageView> imageRef;

    public RedPointConvienentView(Context context) {
        this(context, null);
    }

    public RedPointConvienentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean shouldShow(Context context) {
        return key != null && RedPointManager.getInstance().isRedPointVisible(context, key);
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRedPointView(ImageView view) {
        imageRef = new WeakReference<>(view);
    }
}
