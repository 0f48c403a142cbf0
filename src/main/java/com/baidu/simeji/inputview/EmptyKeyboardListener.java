/*
 * Supplies a KeyboardHeightListener whose six callbacks all have empty bodies: height and layout
 * changes, code input, key press and release, and the end of sliding input. It can be installed
 * wherever a listener must be present but nothing should react.
 */
package com.baidu.simeji.inputview;

import com.baidu.alredor.inputview.KeyboardHeightListener;

public final class EmptyKeyboardListener implements KeyboardHeightListener {

    @Override
    public void onHeightChange(int keyboardType, int height) {

    }

    @Override
    public void onCodeInput(int code, int autoCapsFlags, int recapitalizeMode) {

    }

    @Override
    public void onPressKey(int code, boolean isSinglePointer, int autoCapsFlags, int recapitalizeMode) {

    }

    @Override
    public void onFinishSlidingInput(int autoCapsFlags, int recapitalizeMode) {

    }

    @Override
    public void onReleaseKey(int code, boolean withSliding, int autoCapsFlags, int recapitalizeMode) {

    }

    @Override
    public void onLayoutChange(int keyboardType, int viewType) {

    }
}
