package com.baidu.alredor.skins;

import android.view.View;

/**
 * "No thanks" on the rating dialog: closes it.
 */
public final class NoThanksClickListener implements View.OnClickListener {
    final DialogHolder holder;

    public NoThanksClickListener(DialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        this.holder.dismissDialog();
    }
}
