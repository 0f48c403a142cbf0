package com.baidu.simeji.skins;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class KeyboardHeightDialog {
    public Context context;
    public Dialog dialog;
    public LinearLayout layout;
    public LinearLayout bottomLayout;
    public TextView titleView;
    public TextView messageView;
    int lastTouchY;

    public int initialHeight;

    public KeyboardHeightDialog(Context context) {
        this.context = context;
    }

    protected final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
