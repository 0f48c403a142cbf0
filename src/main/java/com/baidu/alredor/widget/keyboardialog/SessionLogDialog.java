/*
 * Wraps a SessionLogPopup in a full-screen dialog attached to the keyboard window and counts how
 * often a dialog is returned. The popup closes the dialog through its close listener and the weak
 * reference. The back key instead stores key_show_session_log_value as false, calls
 * disableWordLog, marks the dialog as shown, and then dismisses the popup.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.android.inputmethod.latin.SessionLogPopup;
import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.util.AreaUtils;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

public class SessionLogDialog extends KeyboardDialogImp {
    private Context mContext;
    private WeakReference<Dialog> mDialogRef;

    /**
     * Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43200000. The L suffix makes the product
     * a long.
     */
    public static final long SPECIAL_LANGUAGE_SHOW_INTERVAL = 12 * 60 * 60 * 1000L;
    public static final int SESSION_DIALOG_MAX_SHOW_COUNT = 3;

    public SessionLogDialog(Context context) {
        this.mContext = context;
    }

    @Override
    public Dialog getDialog() {
        final SessionLogPopup popupIntro = new SessionLogPopup(mContext);
        final Dialog dialog = new Dialog(mContext, R.style.dialogNoTitleDialogSessionLog) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                // The preference writes and disableWordLog run before the popup is dismissed, so
                // they are done whenever back is pressed.
                MainProcessPreference.putBoolean(popupIntro.getContext(), "key_show_session_log_value", false);
                popupIntro.disableWordLog();
                MainProcessPreference.putBoolean(popupIntro.getContext(), "key_has_show_session_log_dialog", true);
                popupIntro.dismiss();
            }
        };
        mDialogRef = new WeakReference<>(dialog);
        dialog.setContentView(popupIntro);
        // Closing from inside the popup only dismisses the dialog. It does not write the
        // preferences the back key writes.
        popupIntro.setPopupWindowClose(new SessionLogPopup.SessionLogCloseListener() {
            @Override
            public void close() {
                if (mDialogRef != null && mDialogRef.get() != null) {
                    mDialogRef.get().dismiss();
                }
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        // Returns before the counter update, so an attempt without a keyboard view is not counted.
        if (inputView == null) {
            return null;
        }
        attr.token = inputView.getWindowToken();
        attr.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(attr);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Records the current subtype parameters with each returned dialog.
        StatisticUtil.recordValue(300001, AreaUtils.getSubtypeParams());
        // Read-then-write increment of the stored count, so the first returned dialog moves it
        // from 0 to 1.
        int count = MainProcessPreference.getInt(App.getInstance().getApplicationContext(), "key_session_log_dialog_show_count", 0);
        MainProcessPreference.putInt(App.getInstance().getApplicationContext(), "key_session_log_dialog_show_count", count + 1);
        return dialog;
    }

    @Override
    public int getPriority() {
        return KeyboardDialogManager.Priority.SESSION_LOG;
    }
}
