/*
 * Contract for each keyboard dialog: build its Dialog, report a priority, say whether it belongs
 * to the keyboard scene.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;

public interface IKeyboardDialog {

    /**
     * Implementations in this package return null when no input view is available, so callers must
     * check.
     */
    Dialog getDialog();

    int getPriority();

    /**
     * 是否是键盘场景
     *
     * @return true: 是键盘场景Dialog false：非键盘场景Dialog
     */
    boolean isShowScene();
}
