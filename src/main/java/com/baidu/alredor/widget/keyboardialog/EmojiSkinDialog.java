/*
 * Builds a one-time tip dialog over the keyboard and decides whether it should appear. isShow only
 * answers true if the emoji picker is enabled and a stored flag is still unset, and it sets that
 * flag on the first true answer. getDialog sizes the content to the keyboard area and attaches a
 * full-screen, bottom-anchored window to the input view's window token. Its button and its padding
 * area both dismiss the dialog through a soft reference. getScrollPosition is a separate helper
 * that maps the current editor's host package to a fixed value.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;

import java.lang.ref.SoftReference;

public class EmojiSkinDialog extends KeyboardDialogImp {

    Context mContext;
    /**
     * Soft reference lets the click listeners reach the dialog without holding it strongly; get()
     * can return null once the dialog is reclaimed, hence the null checks.
     */
    private SoftReference<Dialog> mDialogRef;

    public EmojiSkinDialog(Context context) {
        mContext = context;
    }

    @Override
    public Dialog getDialog() {
        // Recorded before the input-view check, so it is logged even when this method returns
        // null.
        StatisticUtil.recordId(100467);
        View viewContent = LayoutInflater.from(mContext).inflate(R.layout.dialog_emojiskin, null);
        Dialog dialog = new Dialog(mContext, R.style.dialogNoTitle);
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        // Without an input view there is no window token to attach to, so the caller gets null and
        // must handle it.
        if (inputView == null) {
            return null;
        }

        mDialogRef = new SoftReference<>(dialog);
        viewContent.findViewById(R.id.btn_gotit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field rather than a captured local, so after another getDialog call
                // this dismisses the newest dialog.
                Dialog dialog = mDialogRef.get();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only the confirm button logs this statistic; the padding tap below dismisses
                // silently.
                StatisticUtil.recordId(100466);
            }
        });

        viewContent.findViewById(R.id.padding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = mDialogRef.get();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        View container = viewContent.findViewById(R.id.container);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // The container is exactly as tall as the keyboard area, e.g. a main height of 700 plus a
        // bottom padding of 40 gives 740 px.
        layoutParams.height = KeyboardHeightManager.getMainKeyboardHeight(App.getInstance())
                + KeyboardHeightManager.getBottomPadding(App.getInstance());
        container.setLayoutParams(layoutParams);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(viewContent);

        Window dialogWindow = dialog.getWindow();
        // Zero turns off the window's enter and exit animations.
        dialogWindow.setWindowAnimations(0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The input view's window token is what lets a dialog built from this context be added on
        // top of the keyboard's window.
        lp.token = inputView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // FLAG_NOT_FOCUSABLE keeps key focus away from this window, and combined with it
        // FLAG_ALT_FOCUSABLE_IM makes the window behave as one that interacts with the input
        // method.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        return dialog;
    }

    /**
     * Has a side effect: the first call that passes the emoji check stores the flag and returns
     * true, and every later call returns false, so call it only when the dialog will really be
     * shown.
     */
    public static boolean isShow() {
        // Returns without touching the preference, so a disabled picker does not use up the
        // one-time display.
        if (!EmojiPickerData.getInstance().isEnabled()) {
            return false;
        }

        if (AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_emoji_skin_dialog_show", false)) {
            return false;
        } else {
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_emoji_skin_dialog_show", true);
            return true;
        }
    }

    /**
     * Returns 0 when there is no IME instance or no editor info, and for any package other than
     * the two matched below.
     */
    public static int getScrollPosition() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime == null) {
            return 0;
        }
        EditorInfo editorInfo = ime.getCurrentInputEditorInfo();
        if (editorInfo == null) {
            return 0;
        }
        String packageName = editorInfo.packageName;
        // Each matched package gets its own fixed value, 100 or 121; TextUtils.equals also accepts
        // a null packageName, which falls through to 0.
        if (TextUtils.equals("com.facebook.orca", packageName)) {
            return 100;
        }
        if (TextUtils.equals("com.whatsapp", packageName)) {
            return 121;
        }
        return 0;
    }

    @Override
    public int getPriority() {
        return 14;
    }
}
