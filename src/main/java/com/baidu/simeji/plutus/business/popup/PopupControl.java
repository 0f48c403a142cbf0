/*
 * Contract for a popup that can be shown with a gravity, dismissed and queried.
 */
package com.baidu.simeji.plutus.business.popup;

public interface PopupControl {
    void show(int gravity);

    void dismiss();

    boolean isShowing();
}
