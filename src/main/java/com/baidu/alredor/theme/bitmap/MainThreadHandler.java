package com.baidu.alredor.theme.bitmap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.alredor.util.DebugLog;

/**
 * Handles the loaded frames on the main looper, whichever thread constructs it.
 */
public final class MainThreadHandler extends Handler {

    private FrameDrawable callback;

    public MainThreadHandler(FrameDrawable drawable) {
        super(Looper.getMainLooper());
        this.callback = drawable;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        switch (msg.what) {
            // 2200 carries the frame index in arg1 and the SkinFrame in obj; 2300 only logs.
            case 2200:
                // show the Bitmap and index comes from msg
                callback.setFrame(msg.arg1, (SkinFrame) msg.obj);
                break;
            case 2300:
                if (DebugLog.DEBUG) {DebugLog.d("Load Image failed.");}
                break;
            default:
                if (DebugLog.DEBUG) {DebugLog.d("Unknown message has been sent to MainHandler.");}
                break;
        }
    }
}
