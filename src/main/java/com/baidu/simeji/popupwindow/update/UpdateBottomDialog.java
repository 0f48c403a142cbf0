/*
 * Bottom popup that shows text from an UpdateInfoBean and turns button clicks into a close plus a
 * statistic.
 */
package com.baidu.simeji.popupwindow.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.popupwindow.BasePopupDialog;
import com.baidu.simeji.update.UpdateDialogHelper;
import com.zalbetia.R;

/**
 * 升级弹窗
 */

@SuppressLint("ViewConstructor")
public class UpdateBottomDialog extends BasePopupDialog {

    private Context context;
    public UpdateInfoBean info;

    /**
     * The title, summary and both button texts come from info, and all four setters run during
     * construction.
     */
    public UpdateBottomDialog(@NonNull Context context, @NonNull UpdateInfoBean info) {
        super(context);
        this.context = context;
        this.info = info;
        setTitle(this.info.getTitle());
        setSummary(this.info.getSummary());
        setOk(this.info.getOk());
        setCancel(this.info.getCancel());
    }

    @Override
    public void onClick(View v) {
        // Both branches close first. Cancel records 200237 and ok records 200238, each with
        // "keyboard".
        switch (v.getId()) {
            case R.id.bottom_dialog_cancel:
                close();
                StatisticUtil.recordValue(200237, "keyboard");
                break;
            case R.id.bottom_dialog_ok:
                close();
                // Opens the app store at info.getUrl() before the statistic is recorded.
                UpdateDialogHelper.openAppStore(context, info.getUrl());
                StatisticUtil.recordValue(200238, "keyboard");
                break;
        }
    }

}
