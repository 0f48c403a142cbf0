/*
 * Runnable that, when run, sets the given SkinLocalFragment's add button back to VISIBLE, undoing
 * hideAddButton().
 */
package com.baidu.simeji.self;

import android.view.View;

public final class ShowAddButtonRunnable implements Runnable {
    final SkinLocalFragment fragment;

    public ShowAddButtonRunnable(SkinLocalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.addButton.setVisibility(View.VISIBLE);
    }
}
