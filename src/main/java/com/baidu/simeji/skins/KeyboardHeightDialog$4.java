package com.baidu.simeji.skins;

import android.content.DialogInterface;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.inputview.KeyboardHeightManager;

public final class KeyboardHeightDialog$4 implements DialogInterface.OnDismissListener {
    final KeyboardHeightDialog this$0;

    public KeyboardHeightDialog$4(KeyboardHeightDialog arg1) {
        this.this$0 = arg1;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (KeyboardHeightManager.isDefaultHeight(this.this$0.initialHeight)) {
            int height = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance());
            if (height > this.this$0.initialHeight) {
                StatisticUtil.recordId(0x187c2);
                return;
            }

            if (height < this.this$0.initialHeight) {
                StatisticUtil.recordId(0x187c3);
            }
        }
    }
}
