package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.alredor.common.redpoint.RedPointCandidateView;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.inputview.candidate.button.AbstractCandidateItem;

/**
 * One slot of the candidate menu: shows its item's icon in the theme's candidate icon color and the
 * item's red point, unless red points are switched off for the slot.
 */
public class CandidateItemView extends RedPointCandidateView implements ThemeManager2.ThemeChangeListener {
    private AbstractCandidateItem item;
    private boolean noRedPoint;
    private ThemeApi theme;

    public CandidateItemView(Context context) {
        super(context);
    }

    public CandidateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged(ThemeApi theme) {
        this.theme = theme;
        refreshIcon();
    }

    public final AbstractCandidateItem getItem() {
        return item;
    }

    public final void setItem(AbstractCandidateItem item) {
        this.item = item;
        refreshKey();
        refreshIcon();
    }

    public final void setNoRedPoint(boolean noRedPoint) {
        this.noRedPoint = noRedPoint;
        refreshKey();
        invalidate();
    }

    private void refreshKey() {
        // Without a key the red point is not drawn.
        setKey(item == null || noRedPoint ? null : item.getKey());
    }

    private void refreshIcon() {
        if (item != null) {
            setImageDrawable(item.getDrawable2(theme, getContext(), "icon_color"));
        }
    }
}
