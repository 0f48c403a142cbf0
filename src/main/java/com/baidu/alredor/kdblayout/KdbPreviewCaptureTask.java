/*
 * Lets a view be snapshotted as a Callable; call returns captureView's bitmap, or null when
 * capturing fails.
 */
package com.baidu.alredor.kdblayout;

import android.view.View;

import java.util.concurrent.Callable;

public final class KdbPreviewCaptureTask implements Callable {
    final View view;

    public KdbPreviewCaptureTask(View view) {
        this.view = view;
    }

    @Override
    public final Object call() {
        return KdbPreviewImgUtils.captureView(this.view);
    }
}
