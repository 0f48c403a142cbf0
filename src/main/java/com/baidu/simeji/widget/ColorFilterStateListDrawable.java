package com.baidu.simeji.widget;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.baidu.alredor.widget.ColorFilterCache;

/**
 * Tints one drawable with the colour that a ColorStateList gives for the drawable's current state.
 */
public class ColorFilterStateListDrawable extends StateListDrawable {
    private final ColorStateList mColorStateList;
    private boolean mStateChangeDisable;

    public ColorFilterStateListDrawable(Drawable drawable, ColorStateList colorStateList) {
        mColorStateList = colorStateList;
        // Mutated, so that the filter does not reach other drawables of the same resource.
        if (drawable != null) {
            addState(StateSet.WILD_CARD, drawable.mutate());
        }
        // The default colour applies until the first state change.
        if (mColorStateList != null) {
            setColorFilter(ColorFilterCache.obtainColorFilter(mColorStateList.getDefaultColor()));
        }
    }

    /**
     * While disabled, state changes keep the colour the drawable has now.
     */
    public void setStateChangeDisable(boolean disable) {
        mStateChangeDisable = disable;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);
        if (mStateChangeDisable || mColorStateList == null) {
            return changed;
        }
        int color = mColorStateList.getColorForState(stateSet, mColorStateList.getDefaultColor());
        setColorFilter(ColorFilterCache.obtainColorFilter(color));
        return true;
    }
}
