/*
 * Wraps a PopupMessageView built from the given JSON object in a full-screen dialog attached to
 * the keyboard window. The popup view closes the dialog through its close listener and the weak
 * dialog reference. The back key records the popup's messageId and dismisses the popup instead. A
 * returned dialog records a show with the same messageId and overwrites key_message_keyboard_popup
 * with an empty string.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.android.inputmethod.latin.PopupMessageView;
import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MessageKeyboardDialog extends KeyboardDialogImp{

    private Context mContext;

    private WeakReference<Dialog> mDialogRef;

    private JSONObject mJsonObject;

    public MessageKeyboardDialog(Context context, JSONObject jsonObject) {
        this.mContext = context;
        this.mJsonObject = jsonObject;
    }

    @Override
    public Dialog getDialog() {
        final PopupMessageView popupIntro = new PopupMessageView(mContext, mJsonObject);
        Dialog dialog = new Dialog(mContext, R.style.dialogNoTitleDialogSessionLog) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                StatisticUtil.recordValue(200224, popupIntro.messageId);
                popupIntro.dismiss();
            }
        };
        // Set before the close listener is registered, so the listener's lookup can find the
        // dialog.
        mDialogRef = new WeakReference<>(dialog);
        dialog.setContentView(popupIntro);
        // Outside taps do not close it; only back or the popup's own close do.
        dialog.setCanceledOnTouchOutside(false);
        popupIntro.setPopupWindowClose(new PopupMessageView.PopupCloseListener() {
            @Override
            public void close() {
                if (mDialogRef != null && mDialogRef.get() != null) {
                    mDialogRef.get().dismiss();
                }
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        // On this path the popup and dialog are dropped, and no show is recorded and the
        // preference is not overwritten.
        if (inputView == null) {
            return null;
        }
        attr.token = inputView.getWindowToken();
        attr.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Logging and the preference write happen only after the window is configured, so they
        // apply just to dialogs that are returned.
        StatisticUtil.recordValue(200225, popupIntro.messageId);
        AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_message_keyboard_popup", "");
        return dialog;
    }

    @Override
    public int getPriority() {
        // Fixed priority 7, the same value PianoDialog returns.
        return 7;
    }
}
