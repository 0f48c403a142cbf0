/*
 * Base for keyboard dialogs: isShowScene returns true, and subclasses supply getDialog and
 * getPriority.
 */
package com.baidu.alredor.widget.keyboardialog;

/**
 * Dialog基类，默认是键盘场景
 */
public abstract class KeyboardDialogImp implements IKeyboardDialog {

    @Override
    public boolean isShowScene() {
        return true;
    }
}
