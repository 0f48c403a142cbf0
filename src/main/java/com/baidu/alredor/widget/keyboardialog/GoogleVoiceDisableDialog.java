/*
 * Shows a notice dialog over the keyboard that the user can only acknowledge. getDialog builds the
 * dialog, wires the root layout and the OK button to the same onClick, and attaches the window to
 * the input view's token. The two taps, the back key and touches outside all dismiss it, with the
 * handlers reaching the dialog through a weak reference.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

public class GoogleVoiceDisableDialog extends KeyboardDialogImp implements View.OnClickListener {

    private Context mContext;
    /**
     * Reassigned on every getDialog call, so onClick and the back handler dismiss the newest
     * dialog; get() may return null, hence the checks.
     */
    private WeakReference<Dialog> mDialogRef;

    public GoogleVoiceDisableDialog(Context context) {
        mContext = context;
    }

    @Override
    public Dialog getDialog() {
        // The back key runs the default handling and then dismisses through the reference.
        Dialog dialog = new Dialog(mContext, R.style.dialogNoTitleDim) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                if (mDialogRef != null && mDialogRef.get() != null) {
                    mDialogRef.get().dismiss();
                }
            }
        };
        View contentView = View.inflate(mContext, R.layout.google_voice_disable_dialog, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;
        contentView.setLayoutParams(layoutParams);

        // The root view is clickable too, so tapping anywhere on the content dismisses the dialog
        // just as OK does.
        contentView.findViewById(R.id.root).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_ok).setOnClickListener(this);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);

        mDialogRef = new WeakReference<>(dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        // Returns null when no input view is available; the statistic below is then not recorded.
        if (inputView == null) {
            return null;
        }
        // The keyboard window's token and the attached-dialog type let the dialog sit over the
        // keyboard.
        params.token = inputView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);
        // Unlike the other dialogs in this package, FLAG_FULLSCREEN is also added, so the window
        // hides screen decorations such as the status bar while it shows.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );

        StatisticUtil.recordId(101306);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //根布局、确定按钮都一样
        if (mDialogRef != null && mDialogRef.get() != null) {
            mDialogRef.get().dismiss();
        }
    }

    @Override
    public int getPriority() {
        return KeyboardDialogManager.Priority.GOOGLEVIOCE_DIALOG;
    }
}
