package com.baidu.simeji.inputview;

import com.baidu.alredor.inputview.KeyboardHeightListener;

/**
 * Every callback does nothing. It can stand in wherever a KeyboardHeightListener is required but
 * nothing should react.
 */
public final class EmptyKeyboardListener implements KeyboardHeightListener {

    @Override
    public void onHeightChange(int keyboardType, int height) {

    }

    @Override
    public void onPositionChange(int keyboardType, int left, int top) {

    }

    @Override
    public void onModeChange(int mode, boolean onlyLetter, int autoCapsFlag, int inputMode) {

    }

    @Override
    public void onPaddingChange(int paddingBottom, int paddingTop) {

    }

    @Override
    public void onSizeChange(int keyboardId, boolean isKeyboardHidden, int keyboardWidth, int keyboardHeight) {

    }

    @Override
    public void onLayoutChange(int keyboardType, int viewType) {

    }
}
