package com.baidu.simeji.base.actionbar;

import android.graphics.drawable.Drawable;

import com.baidu.simeji.widget.ActionbarView;

/**
 * The action bar of an activity: its title and back icon.
 */
public final class ActionBarController {

    public final ActionbarView actionbarView;

    public ActionBarController(ActionbarView actionbarView) {
        this.actionbarView = actionbarView;
    }

    public void setTitle(CharSequence title) {
        actionbarView.setTitle(title);
    }

    public void setIcon(Drawable drawable) {
        actionbarView.setIcon(drawable);
    }
}
