package com.baidu.alredor.inputview;

/**
 * Callbacks for keyboard geometry changes. Each method receives the previous and the new values.
 */
public interface KeyboardHeightListener {

    void onHeightChange(int oldHeight, int newHeight);

    void onPressKey(int code, boolean isSinglePointer, int autoCapsFlags, int recapitalizeMode);

    void onReleaseKey(int code, boolean withSliding, int autoCapsFlags, int recapitalizeMode);

    void onCodeInput(int code, int autoCapsFlags, int recapitalizeMode);

    void onFinishSlidingInput(int autoCapsFlags, int recapitalizeMode);

    void onLayoutChange(int oldHeight, int newHeight);

}
