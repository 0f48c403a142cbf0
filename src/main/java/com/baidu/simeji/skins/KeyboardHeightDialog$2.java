package com.baidu.simeji.skins;

import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;

public final class KeyboardHeightDialog$2 implements View.OnClickListener {
    final KeyboardHeightDialog this$0;

    public KeyboardHeightDialog$2(KeyboardHeightDialog arg1) {
        this.this$0 = arg1;
    }

    @Override
    public final void onClick(View v) {
        StatisticUtil.recordId(0x187c0);
        this.this$0.dismiss();
        KeyboardHeightManager.resetHeight();
        InputViewSwitcher.getInstance().ime.refreshInputView();
        InputViewSwitcher.getInstance();
        InputViewSwitcher.hideSugStatic();
    }
}
