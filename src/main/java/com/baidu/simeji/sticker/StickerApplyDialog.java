/*
 * Shows a full-screen, title-less dialog with an EditText that takes focus and brings up the soft
 * keyboard each time the window gains focus. setApplyText puts the app name into the editor's
 * private IME options, where the input method can read it. Tapping the dialog or hiding the
 * keyboard dismisses it, and dismiss hides the editor and the keyboard before closing.
 */
package com.baidu.simeji.sticker;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.alredor.sticker.widget.SoftKeyboardListenLayout;
import com.zalbetia.R;

public final class StickerApplyDialog extends Dialog {
    private EditText editText;
    /**
     * Written on each focus change and read only right after.
     */
    private boolean windowFocused;
    private String pendingText;


    public StickerApplyDialog(Context context) {
        super(context, R.style.NoTitlePopupDialog);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_sticker_apply, null);

        editText = (EditText) dialogView.findViewById(R.id.sticker_apply_edit);
        if (pendingText != null) {
            setApplyText(pendingText);
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The editor takes focus without showing a cursor.
        editText.setCursorVisible(false);

        SoftKeyboardListenLayout listenLayout = (SoftKeyboardListenLayout) dialogView;
        listenLayout.setOnSoftKeyboardListener(new SoftKeyboardListenLayout.EmptySoftKeyboardListener() {
            @Override
            public final void onKeyboardHidden() {
                StickerApplyDialog.this.dismiss();
            }
        });
        dialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Any touch that ends with ACTION_UP closes the dialog. Returning true consumes
                // every touch event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    StickerApplyDialog.this.dismiss();
                }
                return true;
            }
        });

        addContentView(dialogView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The window resizes with the soft keyboard instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public final void dismiss() {
        // The editor is hidden and unfocused, and the keyboard is hidden through its window token,
        // before super.dismiss removes the window.
        editText.setVisibility(View.GONE);
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        super.dismiss();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        if (windowFocused) {
            // The focus request and showSoftInput are posted to run on a later pass of this
            // thread's message loop, not inside the focus callback itself.
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    editText.setCursorVisible(false);
                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            });
        }
    }

    /**
     * Adds the "simejiglobal_extapk_sticker:" prefix to the name. If there is no editor yet, the
     * name is kept in pendingText instead.
     */
    public final void setApplyText(String appName) {
        if (editText != null) {
            editText.setPrivateImeOptions("simejiglobal_extapk_sticker:" + appName);
        } else {
            pendingText = appName;
        }
    }

}
