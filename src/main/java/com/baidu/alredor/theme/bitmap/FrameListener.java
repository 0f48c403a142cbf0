/*
 * Callback for one frame decode: onFrameLoaded with the decoded SkinFrame, or onFailed with no
 * details.
 */
package com.baidu.alredor.theme.bitmap;

public interface FrameListener {
    void onFailed();

    void onFrameLoaded(SkinFrame skinFrame);
}
