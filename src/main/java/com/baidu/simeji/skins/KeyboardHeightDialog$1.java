package com.baidu.simeji.skins;

import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;

public final class KeyboardHeightDialog$1 implements View.OnClickListener {
    final KeyboardHeightDialog this$0;

    public KeyboardHeightDialog$1(KeyboardHeightDialog arg1) {
        this.this$0 = arg1;
    }

    @Override
    public final void onClick(View v) {
        StatisticUtil.recordId(0x187bf);
        this.this$0.dismiss();
    }
}
