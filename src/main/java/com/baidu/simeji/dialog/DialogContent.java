/*
 * Contract a queued dialog meets: fragment, ordering priority, transaction tag, show callback.
 */
package com.baidu.simeji.dialog;

public interface DialogContent {

    android.support.v4.app.DialogFragment getFragment();

    int getPriority();

    String getDialogTag();

    void onShown();
}
