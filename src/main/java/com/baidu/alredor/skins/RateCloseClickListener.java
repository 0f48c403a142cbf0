/*
 * Dismisses the rating dialog through the DialogHolder given at construction when the close button
 * is clicked; the clicked view is not used.
 */
package com.baidu.alredor.skins;

import android.view.View;

/**
 * The close button of the rating dialog.
 */
public final class RateCloseClickListener implements View.OnClickListener {
    final DialogHolder holder;

    public RateCloseClickListener(DialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        this.holder.dismissDialog();
    }
}
