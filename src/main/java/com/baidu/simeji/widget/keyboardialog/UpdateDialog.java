/*
 * Builds the update prompt as a full-screen dialog attached to the keyboard's window, wrapping an
 * UpdateBottomDialog view made from the given UpdateInfoBean. getDialog wires the view's close
 * callback and the back key to that dialog, then sets the window layout and flags. It records
 * statistics and marks the update as shown before returning the dialog.
 */
package com.baidu.simeji.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.popupwindow.BasePopupDialog;
import com.baidu.simeji.popupwindow.update.UpdateBottomDialog;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import com.baidu.simeji.update.UpdateDialogHelper;
import com.zalbetia.R;

import java.lang.ref.WeakReference;
import com.baidu.alredor.widget.keyboardialog.KeyboardDialogImp;

public class UpdateDialog extends KeyboardDialogImp{
    private Context mContext;
    /**
     * Held weakly so the close callback can dismiss the dialog without this object keeping it
     * alive.
     */
    private WeakReference<Dialog> mDialogRef;
    private UpdateInfoBean mUpdateInfo;

    public UpdateDialog(Context context, UpdateInfoBean data) {
        mContext = context;
        mUpdateInfo = data;
    }

    @Override
    public Dialog getDialog(){
        final UpdateBottomDialog updateDialogView = new UpdateBottomDialog(mContext, mUpdateInfo);
        updateDialogView.setBottomDialogViewListener(new BasePopupDialog.BottomDialogViewListener() {
            @Override
            public void close() {
                // Both checks are needed because close can run before getDialog sets the
                // reference, or after the dialog has been collected.
                if(mDialogRef != null && mDialogRef.get() != null)
                    mDialogRef.get().dismiss();
            }
        });
        Dialog dialog = new Dialog(mContext, R.style.dialogNoTitleFullScreen){
            @Override
            public void onBackPressed() {
                // The base back handling runs first, and then the wrapped view gets its own
                // back-press handling.
                super.onBackPressed();
                updateDialogView.onBackPressed();
            }
        };
        mDialogRef = new WeakReference<Dialog>(dialog);
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        // Without the keyboard view there is no window token to attach to, so no dialog is
        // returned.
        if (inputView == null) return null;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(updateDialogView);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The keyboard view's token and the attached-dialog type place this window over the
        // keyboard's window. Bottom gravity and MATCH_PARENT sizes make it fill that window.
        params.token = inputView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Not focusable, so key focus stays with the window the keyboard is typing into.
        int realFlags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.addFlags(realFlags);
        StatisticUtil.recordValue(200236, "keyboard");
        StatisticUtil.recordValue(200684, NetworkUtils.getNetworkTypeDes(App.getInstance()));
        // Marks this update's code as shown each time a dialog is built and returned.
        UpdateDialogHelper.recordShown(updateDialogView.info.code);
        return dialog;
    }

    @Override
    public int getPriority(){
        return 4;
    }
}
