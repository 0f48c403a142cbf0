/*
 * Thin PopupWindow subclass whose two constructors only pass their arguments to the matching
 * PopupWindow constructors.
 */
package com.baidu.simeji.plutus.business.popup;

import android.view.View;
import android.widget.PopupWindow;

public final class ContentPopupWindow extends PopupWindow {

    public ContentPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public ContentPopupWindow() {
        super();
    }
}
