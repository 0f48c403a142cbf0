/*
 * Closes an EmojiSkinPopup's open dialog on click and clears the popup's dialog field. It commits
 * no emoji and leaves the alias map untouched.
 */
package com.baidu.simeji.inputview.convenient.emoji;

import android.view.View;

public final class SkinPopupClickListener implements View.OnClickListener {
    final EmojiSkinPopup popup;

    public SkinPopupClickListener(EmojiSkinPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        if (popup.dialog != null && popup.dialog.isShowing()) {
            popup.dialog.dismiss();
            popup.dialog = null;
        }
    }
}
