package com.zalbetia.plutus.display;

import android.view.ViewGroup;

/**
 * Sizes of the module's popups.
 */
public final class PopupSizes {
    /** The panels span the screen. */
    public static final int width = ViewGroup.LayoutParams.MATCH_PARENT;

    private PopupSizes() {
    }
}
