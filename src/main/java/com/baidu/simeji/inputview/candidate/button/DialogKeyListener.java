/*
 * Dismisses the ThemeCandidate guide dialog, if one is held, whenever a Back key event reaches it;
 * the dismissal then clears the field through DialogDismissListener.
 */
package com.baidu.simeji.inputview.candidate.button;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    final ThemeCandidate themeCandidate;

    DialogKeyListener(ThemeCandidate themeCandidate) {
        this.themeCandidate = themeCandidate;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (themeCandidate.guideDialog != null) {
                themeCandidate.guideDialog.dismiss();
            }
        }
        // Returning false leaves the event unconsumed, so the dialog's default key handling still
        // runs after the dismiss call.
        return false;
    }
}
