/*
 * Shares one dialog among click listeners: the caller assigns dialog, and dismissDialog closes and
 * clears it, so repeat calls do nothing.
 */
package com.baidu.alredor.skins;

import android.app.Dialog;
import android.content.Context;

public final class DialogHolder {
    public Context context;
    public Dialog dialog;

    public DialogHolder(Context context) {
        this.context = context;
    }

    protected final void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }
}
