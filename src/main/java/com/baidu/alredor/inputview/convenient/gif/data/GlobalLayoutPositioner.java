/*
 * Finishes placing the portrait hint in two layout passes: it waits for the preview placer view to
 * be laid out and records its height, then waits for the input view's layout and shows the hint
 * with y shifted by the height difference.
 */
package com.baidu.alredor.inputview.convenient.gif.data;

import android.view.ViewTreeObserver;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.baidu.simeji.inputview.InputView;
import com.baidu.alredor.util.DebugLog;

final class GlobalLayoutPositioner implements ViewTreeObserver.OnGlobalLayoutListener {
    final HahamojiShareContentManager manager;
    final DrawingPreviewPlacerView previewPlacer;
    final InputView inputView;
    final int x, y;

    GlobalLayoutPositioner(HahamojiShareContentManager manager, DrawingPreviewPlacerView previewPlacerView, InputView inputView, int x, int y) {
        this.manager = manager;
        this.previewPlacer = previewPlacerView;
        this.inputView = inputView;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed first so the listener runs only once; otherwise every later layout would queue
        // another inner listener.
        previewPlacer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        final int previewPlacerViewHeight = previewPlacer.getHeight();
        if (DebugLog.DEBUG) {
            DebugLog.d(HahamojiShareContentManager.TAG, "previewPlacerView.height: " + previewPlacer.getHeight());
        }

        inputView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                inputView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                final int inputViewHeight = inputView.getHeight();
                if (DebugLog.DEBUG) {
                    DebugLog.d(HahamojiShareContentManager.TAG, "inputViewHeight.height: " + inputViewHeight);
                }

                // Example: placer height 800 and input view height 600 give a diff of 200, so y 90
                // becomes 290; a taller input view makes the shift negative.
                int inputViewHeightDiff = previewPlacerViewHeight - inputViewHeight;

                manager.showEmojiHintAt(x, y + inputViewHeightDiff);

            }
        });
    }

}
