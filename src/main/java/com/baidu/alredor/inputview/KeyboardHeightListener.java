package com.baidu.alredor.inputview;

/**
 * Callbacks that the input view hands on to the keyboard switcher: key presses and releases, code
 * input, the end of sliding input, and keyboard state changes.
 */
public interface KeyboardHeightListener {

    void onHeightChange(int oldHeight, int newHeight);

    void onPressKey(int code, boolean isSinglePointer, int autoCapsFlags, int recapitalizeMode);

    void onReleaseKey(int code, boolean withSliding, int autoCapsFlags, int recapitalizeMode);

    void onCodeInput(int code, int autoCapsFlags, int recapitalizeMode);

    void onFinishSlidingInput(int autoCapsFlags, int recapitalizeMode);

    void onLayoutChange(int oldHeight, int newHeight);

}
