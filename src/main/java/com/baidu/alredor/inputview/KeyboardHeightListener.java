package com.baidu.alredor.inputview;

/**
 * Callbacks for keyboard geometry changes. Each method receives the previous and the new values.
 */
public interface KeyboardHeightListener {

    void onHeightChange(int oldHeight, int newHeight);

    void onModeChange(int oldMode, boolean isPortrait, int newMode, int mode);

    void onSizeChange(int oldSize, boolean isPortrait, int newSize, int size);

    void onPositionChange(int oldPosition, int newPosition, int y);

    void onPaddingChange(int oldPadding, int newPadding);

    void onLayoutChange(int oldHeight, int newHeight);

}
