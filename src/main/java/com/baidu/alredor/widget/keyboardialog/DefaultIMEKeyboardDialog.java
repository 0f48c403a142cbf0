/*
 * Shows a keyboard-attached dialog with love it, not cool and close buttons. Love it leads to the
 * rate dialog and not cool to the feedback dialog, both through the IME's keyboard dialog manager.
 * getDialog builds the dialog once and caches it in mDialog, dismiss clears that cache so the next
 * call builds it again, and onShow records a statistic and the show time.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.zalbetia.R;

public class DefaultIMEKeyboardDialog extends KeyboardDialogImp implements DialogInterface.OnShowListener {
    public static final String TAG = "DefaultIMEKeyboardDialog";
    /**
     * A non-null value means getDialog returns this same instance without rebuilding it.
     */
    private Dialog mDialog;

    private Context mContext;

    public DefaultIMEKeyboardDialog(Context context) {
        mContext = context;
    }

    /**
     * Nulling the field after dismissing makes a later getDialog rebuild the views and listeners.
     */
    protected void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public Dialog getDialog() {
        // Checked on every call, even with a cached dialog, so nothing is returned while the input
        // view is missing.
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        if (inputView == null) {
            return null;
        }
        if (mDialog == null) {
            final Context context = mContext;
            if (context == null) {
                return null;
            }

            View dialogView = View.inflate(context, R.layout.default_ime_dialog, null);
            dialogView.setBackgroundColor(Color.parseColor("#88000000"));
            dialogView.findViewById(R.id.love_it).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticUtil.recordId(100194);
                    StatisticUtil.recordId(100192);
                    // dismiss runs before the lookups, so this dialog closes even when no IME or
                    // manager is found.
                    dismiss();
                    AlredorIME ime = InputViewSwitcher.getInstance().ime;
                    if (ime == null) {
                        return;
                    }

                    KeyboardDialogManager keyboardDialogManager = ime.keyboardDialogManager;
                    if (keyboardDialogManager == null) {
                        return;
                    }
                    // Any alert dialog the manager holds is dismissed before the rate dialog is
                    // shown.
                    keyboardDialogManager.dismissAlertDialog();
                    keyboardDialogManager.showRateDialog(context);
                }
            });
            dialogView.findViewById(R.id.not_cool).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticUtil.recordId(100195);
                    StatisticUtil.recordId(100193);
                    dismiss();
                    AlredorIME ime = InputViewSwitcher.getInstance().ime;
                    if (ime == null) {
                        return;
                    }

                    KeyboardDialogManager keyboardDialogManager = ime.keyboardDialogManager;
                    if (keyboardDialogManager == null) {
                        return;
                    }
                    // Any alert dialog the manager holds is dismissed before the feedback dialog
                    // is shown.
                    keyboardDialogManager.dismissAlertDialog();
                    keyboardDialogManager.showFeedbackDialog(context);
                }
            });
            dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticUtil.recordId(100292);
                    dismiss();
                }
            });
            mDialog = new Dialog(context, R.style.dialogNoTitleDialogSessionLog);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnShowListener(this);
            mDialog.setContentView(dialogView);

            Window window = mDialog.getWindow();
            if (window == null) {
                return null;
            }
            // Zero means no window animation, so the dialog appears and disappears without a
            // transition.
            window.setWindowAnimations(0);


            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.token = inputView.getWindowToken();
            // The attached-dialog type with the input view's token makes the window a child of the
            // keyboard.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return mDialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        StatisticUtil.recordId(100191);
        // Stores the show time in main-process preferences under key_start_mark_dialog_time.
        MainProcessPreference.putLong(mContext, "key_start_mark_dialog_time", System.currentTimeMillis());
    }

    @Override
    public int getPriority() {
        return KeyboardDialogManager.Priority.RATE;
    }
}
