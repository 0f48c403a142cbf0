/*
 * Wraps a BaseUpdateDialog view in a Dialog and ties the view's close action to dismissal. The
 * view's closeDialog override dismisses the dialog held by a weak reference, the back key forwards
 * to the view's close(), and window placement is handed to
 * KeyboardDialogManager.handleShowParamsCoverKeyboard.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;

import com.baidu.simeji.popupwindow.update.BaseUpdateDialog;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

public class KeyboardUpdateEmojiDialog extends KeyboardDialogImp {

    private Context mContext;
    private WeakReference<Dialog> mDialogRef;

    public KeyboardUpdateEmojiDialog(Context context) {
        mContext = context;
    }

    @Override
    public Dialog getDialog() {
        BaseUpdateDialog viewContent = new BaseUpdateDialog(mContext) {
            @Override
            public void closeDialog() {
                // mDialogRef is set only after the dialog is built, so a close before that does
                // nothing.
                if (mDialogRef != null && mDialogRef.get() != null) {
                    mDialogRef.get().dismiss();
                }
            }
        };
        Dialog dialog = new Dialog(mContext, R.style.dialogNoTitle) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                // The back key runs the default handling first, then lets the content view run its
                // own close().
                viewContent.close();
            }
        };
        dialog.setContentView(viewContent);
        KeyboardDialogManager.handleShowParamsCoverKeyboard(dialog);
        mDialogRef = new WeakReference<>(dialog);
        return dialog;
    }

    @Override
    public int getPriority() {
        // Fixed priority value reported through IKeyboardDialog.
        return 3;
    }
}
