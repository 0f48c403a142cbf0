/*
 * Click handler that records statistic id 100199 and then dismisses the DialogHolder's dialog;
 * once the holder is cleared, later clicks still record but dismiss nothing.
 */
package com.baidu.alredor.skins;

import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;

public final class CloseClickListener implements View.OnClickListener {
    final DialogHolder holder;

    public CloseClickListener(DialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        StatisticUtil.recordId(100199);
        this.holder.dismissDialog();
    }
}
