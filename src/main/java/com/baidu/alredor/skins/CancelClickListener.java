/*
 * Click handler that records statistic id 100279 and then dismisses the dialog held by the shared
 * DialogHolder, if one is still set.
 */
package com.baidu.alredor.skins;

import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;

public final class CancelClickListener implements View.OnClickListener {
    final DialogHolder holder;

    public CancelClickListener(DialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        StatisticUtil.recordId(100279);
        this.holder.dismissDialog();
    }
}
