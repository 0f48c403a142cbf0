/*
 * Base for anchored popups: subclasses supply the content view and the bounds. show() recomputes
 * the bounds, builds the window on first use and places it at the bounds' top-left relative to the
 * anchor. The window is shown only while the keyboard's input view is visible. dismiss() drops the
 * window, so the next show() inflates fresh content.
 */
package com.baidu.simeji.plutus.business.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;

public abstract class PopupController implements PopupControl {

    protected View anchorView;
    protected Context context;
    protected ContentPopupWindow popup;
    protected Rect bounds;

    public PopupController(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    protected abstract View inflateContent(LayoutInflater inflater);

    protected abstract void updateBounds();

    /**
     * Requires updateBounds to have set bounds first, as show() does; the size of bounds becomes
     * the window size.
     */
    protected void createPopup() {
        View content = inflateContent(LayoutInflater.from(context));
        popup = new ContentPopupWindow(content, bounds.width(), bounds.height());
    }

    @Override
    public void show(int gravity) {
        updateBounds();
        if (popup == null) {
            createPopup();
        }
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (popup.isShowing() || ime == null || !ime.isInputViewShown()) {
            return;
        }
        try {
            popup.showAtLocation(anchorView, gravity, bounds.left, bounds.top);
        } catch (Exception e) {
            // A failed show is logged and counted by a statistic id rather than thrown.
            e.printStackTrace();
            StatisticUtil.recordId(100780);
        }
    }

    @Override
    public final boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    @Override
    public void dismiss() {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
            popup = null;
        }
    }

    public final boolean isAnchorVisible() {
        return anchorView != null && anchorView.getVisibility() == View.VISIBLE && anchorView.isShown();
    }

}
