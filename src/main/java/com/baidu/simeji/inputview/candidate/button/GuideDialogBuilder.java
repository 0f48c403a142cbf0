/*
 * Holds the title, message, button texts, colors, listeners and optional list or custom view for a
 * guide dialog; the caller sets the fields and then reads them back while assembling a Dialog.
 * ButtonClickListener wraps each button's listener so that a click also closes the dialog.
 */
package com.baidu.simeji.inputview.candidate.button;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public final class GuideDialogBuilder {

    Context context;
    CharSequence title;
    CharSequence message;
    CharSequence okText;
    View.OnClickListener okClickListener;
    CharSequence middleText;
    View.OnClickListener middleClickListener;
    CharSequence cancelText;
    View.OnClickListener cancelClickListener;
    Integer okColor;
    Integer cancelColor;
    AdapterView.OnItemClickListener itemClickListener;
    BaseAdapter listAdapter;
    View customView;
    /**
     * Applied to the message view only when above zero; the default 0 keeps the layout's own size.
     */
    int textSize;

    public GuideDialogBuilder(Context context) {
        this.context = context;
    }

    public final class ButtonClickListener implements View.OnClickListener {
        private final Dialog dialog;
        private final View.OnClickListener listener;

        public ButtonClickListener(View.OnClickListener listener, Dialog dialog) {
            this.listener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the wrapped listener runs, so the listener always
            // sees a closing dialog; either value may be null and is then skipped.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
