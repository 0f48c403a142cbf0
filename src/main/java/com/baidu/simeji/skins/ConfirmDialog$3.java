package com.baidu.simeji.skins;

import android.content.DialogInterface;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;

public final class ConfirmDialog$3 implements DialogInterface.OnDismissListener {
    final boolean val$alternate;
    final ConfirmDialog this$0;

    public ConfirmDialog$3(ConfirmDialog arg1, boolean arg2) {
        this.this$0 = arg1;
        this.val$alternate = arg2;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (!this.this$0.confirmed) {
            int resId = 0x18799;
            if (val$alternate) {
                resId = 0x187be;
            }

            StatisticUtil.recordId(resId);
        }

        InputViewSwitcher.getInstance().dismissUpdateDialog();
    }
}
