/*
 * Builds a one-button notice dialog with the sound-off title and message strings. It does so only
 * when the current theme is an ApkTheme whose skin name is piano; for any other theme getDialog
 * returns null. The OK button dismisses through the weak dialog reference, and the dialog is
 * attached to the keyboard window.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.simeji.base.DialogBuilder;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.theme.ApkTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

public class PianoDialog extends KeyboardDialogImp{

    private Context mContext;

    private WeakReference<Dialog> mDialogRef;

    public PianoDialog(Context context) {
        this.mContext = context;
    }

    @Override
    public Dialog getDialog() {
        ThemeApi currentTheme = ThemeManager2.getInstance().currentTheme;
        // instanceof also rejects a null theme, and calling equals on the literal makes a null
        // skin name compare false.
        if (currentTheme instanceof ApkTheme && "piano".equals(((ApkTheme) currentTheme).getSkinName())) {
            DialogBuilder builder = new DialogBuilder(mContext);
            builder.setTitle(R.string.dialog_title_sound_off);
            builder.setMessage(R.string.dialog_message_sound_off);
            builder.setOkText(R.string.dialog_button_sound_off_positive);
            builder.okListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialogRef != null && mDialogRef.get() != null) {
                        mDialogRef.get().dismiss();
                    }
                }
            };
            Dialog dialog = builder.create();
            mDialogRef = new WeakReference<>(dialog);
            // Not cancelable, so outside taps and default back handling leave it open; the key
            // listener below handles back itself.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is consumed and dismisses the dialog. Other keys return false so they
                    // keep their default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            Window window = dialog.getWindow();
            // A dialog without a window cannot be attached, so nothing is shown.
            if (window == null) {
                return null;
            }
            WindowManager.LayoutParams attr = window.getAttributes();
            InputView inputView = InputViewSwitcher.getInstance().inputView;
            if (inputView == null) {
                return null;
            }
            attr.token = inputView.getWindowToken();
            attr.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(attr);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // Recorded only when a dialog is actually returned.
            StatisticUtil.recordId(100262);
            return dialog;
        }
        return null;
    }

    @Override
    public int getPriority() {
        // Same fixed priority 7 as MessageKeyboardDialog.
        return 7;
    }
}
