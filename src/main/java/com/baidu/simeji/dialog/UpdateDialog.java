/*
 * Full-screen dialog fragment that wraps an app-update prompt view, queued by DialogManager with
 * priority 2 so it is shown before the skin-update dialog. newInstance stores the update info in
 * the fragment arguments. onCreateView reads it back, builds the bottom prompt and records that
 * the prompt was shown. The prompt's buttons either close it or open the store link from the
 * update info.
 */
package com.baidu.simeji.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.popupwindow.BasePopupDialog;
import com.baidu.simeji.popupwindow.update.UpdateBottomDialog;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import com.baidu.simeji.update.UpdateDialogHelper;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.R;

public class UpdateDialog extends android.support.v4.app.DialogFragment implements DialogContent {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is created, for it to take effect.
        setStyle(STYLE_NORMAL, R.style.dialogNoTitleFullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Arguments survive fragment recreation, so the bean is read from them rather than held in
        // a field.
        final UpdateInfoBean bean = (UpdateInfoBean) bundle.getParcelable("UpdateDialog");

        UpdateBottomDialog bottomDialog = new UpdateBottomDialog(getContext(), bean) {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bottom_dialog_cancel:
                        dismiss();
                        StatisticUtil.recordValue(200237, "skin");
                        break;
                    case R.id.bottom_dialog_ok:
                        dismiss();
                        UpdateDialogHelper.openAppStore(getContext(), bean.getUrl());
                        StatisticUtil.recordValue(200238, "skin");
                        break;
                }
            }
        };
        bottomDialog.setBottomDialogViewListener(new BasePopupDialog.BottomDialogViewListener() {
            @Override
            public void close() {
                dismissAllowingStateLoss();
            }
        });
        // These run on every view creation, so a recreated fragment records the show again.
        StatisticUtil.recordValue(200236, "skin");
        StatisticUtil.recordValue(200684,
                NetworkUtils.getNetworkTypeDes(App.getInstance()));
        UpdateDialogHelper.recordShown(bean.code);

        return bottomDialog;
    }

    /**
     * Returned as DialogContent so it can go straight into DialogManager's queue.
     */
    public static DialogContent newInstance(UpdateInfoBean bean) {
        UpdateDialog updateDialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("UpdateDialog", bean);
        updateDialog.setArguments(bundle);
        return updateDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unlike SkinUpdateDialog, showing records nothing here beyond a debug log; recordShown is
     * called from onCreateView instead.
     */
    @Override
    public void onShown() {
        if (DebugLog.DEBUG) {
            DebugLog.d("UpdateDialog", "\u5347\u7ea7\u5f15\u5bfc\u5f39\u7a97\u5c55\u793a");
        }
    }

    public String getDialogTag() {
        return "UpdateDialog";
    }

    public int getPriority() {
        return 2;
    }

    public android.support.v4.app.DialogFragment getFragment() {
        return this;
    }
}
