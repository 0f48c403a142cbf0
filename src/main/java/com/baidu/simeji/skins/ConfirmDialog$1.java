package com.baidu.simeji.skins;

import android.content.Context;
import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;

public final class ConfirmDialog$1 implements View.OnClickListener {
    final boolean val$alternate;
    final Context val$context;
    final ConfirmDialog this$0;

    public ConfirmDialog$1(ConfirmDialog arg1, boolean arg2, Context arg3) {
        this.this$0 = arg1;
        this.val$alternate = arg2;
        this.val$context = arg3;
    }

    @Override
    public final void onClick(View v) {
        this.this$0.confirmed = true;
        int resId = 0x18795;
        if (val$alternate) {
            resId = 0x187bc;
        }

        StatisticUtil.recordId(resId);
        this.this$0.dismiss();
        RateAppFragment.rateApp(this.val$context);
    }
}
