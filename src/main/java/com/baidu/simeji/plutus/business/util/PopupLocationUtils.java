package com.baidu.simeji.plutus.business.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.inputview.InputViewSwitcher;

/**
 * Places popups shown over the keyboard in the coordinates of the keyboard's window.
 */
public final class PopupLocationUtils {

    private PopupLocationUtils() {
    }

    /**
     * The top of the keyboard's window on the screen. Without the window, the status bar's height,
     * the top of a window laid out under it.
     */
    public static int getWindowOffsetY(Context context) {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        Dialog dialog = ime != null ? ime.getWindow() : null;
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            int[] location = new int[2];
            window.getDecorView().getLocationOnScreen(location);
            return location[1];
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
