/*
 * Clears the ThemeCandidate's guideDialog reference when that dialog is dismissed, so the next
 * qualifying execute builds a new dialog instead of reusing a closed one.
 */
package com.baidu.simeji.inputview.candidate.button;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ThemeCandidate themeCandidate;

    DialogDismissListener(ThemeCandidate themeCandidate) {
        this.themeCandidate = themeCandidate;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        themeCandidate.guideDialog = null;
    }
}
