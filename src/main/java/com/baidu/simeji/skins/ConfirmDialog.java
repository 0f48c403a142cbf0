package com.baidu.simeji.skins;

import android.app.Dialog;
import android.content.Context;

public final class ConfirmDialog {
    public boolean confirmed;
    public Context context;
    public Dialog dialog;

    public ConfirmDialog(Context context) {
        confirmed = false;
        this.context = context;
    }

    protected final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
