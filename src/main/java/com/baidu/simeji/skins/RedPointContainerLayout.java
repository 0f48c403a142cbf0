/*
 * Links a layout to a red-point badge entry that RedPointManager keeps under a string key. Callers
 * set the key and the badge image first. consumeRedPoint then clears the manager's entry, records
 * a statistic and hides the image, but only while the point is still visible.
 */
package com.baidu.simeji.skins;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.alredor.common.redpoint.RedPointItem;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.statistic.StatisticUtil;

import java.lang.ref.WeakReference;

public class RedPointContainerLayout extends LinearLayout implements RedPointItem {

    private String key;
    /**
     * Held weakly, so the badge view is not kept alive by this layout. Once it is collected,
     * hiding is skipped.
     */
    private WeakReference<ImageView> pointView;

    public RedPointContainerLayout(Context context) {
        super(context);
    }

    public RedPointContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedPointContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final boolean shouldShow(Context context) {
        return RedPointManager.getInstance().isRedPointVisible(context, key);
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setRedPointView(ImageView imageView) {
        this.pointView = new WeakReference<>(imageView);
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Does nothing when the point is not visible, so repeated calls do not record the statistic
     * again.
     */
    public final void consumeRedPoint(Context context) {
        if (shouldShow(context)) {
            RedPointManager.getInstance().clearRedPoint(context, key);
            StatisticUtil.recordValue(200198, getKey());
            if (pointView != null && pointView.get() != null) {
                pointView.get().setVisibility(View.GONE);
            }
        }
    }
}
