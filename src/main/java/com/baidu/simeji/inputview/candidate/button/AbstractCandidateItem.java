/*
 * Base for candidate-bar buttons that show a red-point badge under the key from getKey. execute
 * clears a visible badge, records a statistic with the key and redraws the held view, and
 * subclasses call it before their own action.
 */
package com.baidu.simeji.inputview.candidate.button;

import android.content.Context;
import android.view.View;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.candidate.CandidateItem;

import java.lang.ref.WeakReference;

public abstract class AbstractCandidateItem implements CandidateItem {
    /**
     * Null makes getKey fall back to the class name.
     */
    protected String key;
    /**
     * Weak, so the item does not keep the view alive; execute skips the redraw once it is cleared.
     */
    protected WeakReference<View> viewRef;
    protected int badgeCount = 0;
    /**
     * Read by subclasses when they wrap an icon in ColorFilterStateListDrawable.
     */
    protected boolean stateChangeDisabled;

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setView(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public boolean shouldShow(Context context) {
        return RedPointManager.getInstance().isRedPointVisible(context, getKey());
    }

    @Override
    public String getKey() {
        return key != null ? key : this.getClass().getName();
    }

    @Override
    public void execute(View view, Keyboard2 currentKeyboard) {
        Context context = view.getContext();
        // Only a visible badge is cleared and recorded, so repeated presses record the statistic
        // once.
        if (shouldShow(context)) {
            RedPointManager.getInstance().clearRedPoint(context, getKey());
            StatisticUtil.recordValue(200198, getKey());
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().invalidate();
            }
        }
    }

    public final void setStateChangeDisabled(boolean disabled) {
        this.stateChangeDisabled = disabled;
    }
}
