package com.baidu.simeji.skins;

import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;

public final class ConfirmDialog$2 implements View.OnClickListener {
    final boolean val$alternate;
    final ConfirmDialog this$0;

    public ConfirmDialog$2(ConfirmDialog arg1, boolean arg2) {
        this.this$0 = arg1;
        this.val$alternate = arg2;
    }

    @Override
    public final void onClick(View v) {
        this.this$0.confirmed = true;
        int resId = 0x18796;
        if (val$alternate) {
            resId = 0x187bd;
        }

        StatisticUtil.recordId(resId);
        this.this$0.dismiss();
    }
}
