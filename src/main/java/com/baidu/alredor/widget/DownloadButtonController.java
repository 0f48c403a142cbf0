/*
 * Moves a download button through its states by changing its text, its enabled and clickable
 * flags, and a progress fill. The constructor keeps the button's background when it is a
 * LayerDrawable whose second layer is a ClipDrawable. The percent, waiting, success and failure
 * methods then move that clip between empty and full. The methods fit the order onInit,
 * onStartDownload, repeated setDownloadPercent or onWaiting, then onDownloadSuccess or
 * onDownloadFailed, but nothing in the class enforces this order.
 */
package com.baidu.alredor.widget;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.TextView;

import com.zalbetia.R;

public class DownloadButtonController {

    private TextView mDownloadButton;
    /**
     * Progress fill. It stays null unless layer index 1 of a LayerDrawable background is a
     * ClipDrawable, and while it is null the percent and waiting methods leave the text and
     * clickability unchanged.
     */
    public ClipDrawable mProgressDrawable = null;
    public LayerDrawable mLayerDrawable = null;

    public DownloadButtonController(TextView downloadButton) {
        this.mDownloadButton = downloadButton;
        if (mDownloadButton.getBackground() instanceof LayerDrawable) {
            mLayerDrawable = (LayerDrawable) mDownloadButton.getBackground();
            if (mLayerDrawable.getDrawable(1) instanceof ClipDrawable) {
                mProgressDrawable = (ClipDrawable) mLayerDrawable.getDrawable(1);
            }
        }
    }

    public void onInit() {
        mDownloadButton.setText(R.string.stamp_download);
        mDownloadButton.setClickable(true);
        mDownloadButton.setEnabled(true);
    }

    public void onStartDownload() {
        mDownloadButton.setClickable(false);
        mDownloadButton.setEnabled(false);
    }

    /**
     * Clamps percent to 0–100 and scales it to the ClipDrawable level range of 0–10000. For
     * example, 37 gives level 3700, and 130 is clamped to 100, which gives 10000.
     */
    public void setDownloadPercent(int percent) {
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        // The layer level is set before the clip level because LayerDrawable passes a new level on
        // to its layers, so setting it afterwards would overwrite the progress level.
        if (mLayerDrawable != null) {
            mLayerDrawable.setLevel(1);
        }
        if (mProgressDrawable != null) {
            mProgressDrawable.setLevel(percent * 100);
            mDownloadButton.setText(percent + "%");
            mDownloadButton.setClickable(false);
        }
    }

    public void onDownloadSuccess() {

        if (mLayerDrawable != null) {
            mLayerDrawable.setLevel(0);
        }
        if (mProgressDrawable != null) {
            mProgressDrawable.setLevel(0);
            mDownloadButton.setEnabled(true);
            mDownloadButton.setClickable(true);
            mDownloadButton.setText(R.string.send_sticker);
            // From here on the button shows a new background, while mLayerDrawable and
            // mProgressDrawable still refer to the drawables captured in the constructor.
            mDownloadButton.setBackgroundResource(R.drawable.sticker_download_btn_success_bg);
        }
    }

    /**
     * Leaves the button active with the apply label, exactly as onApply does.
     */
    public void onApplied() {
        mDownloadButton.setClickable(true);
        mDownloadButton.setEnabled(true);
        mDownloadButton.setText(R.string.gallery_apply);
    }

    public void onApply() {
        mDownloadButton.setClickable(true);
        mDownloadButton.setEnabled(true);
        mDownloadButton.setText(R.string.gallery_apply);
    }

    /**
     * Unlike the progress methods, this re-enables the button even when there is no clip layer.
     */
    public void onDownloadFailed() {
        if (mLayerDrawable != null) {
            mLayerDrawable.setLevel(0);
        }
        if (mProgressDrawable != null) {
            mProgressDrawable.setLevel(0);
            mDownloadButton.setText(R.string.stamp_download);
        }
        mDownloadButton.setClickable(true);
        mDownloadButton.setEnabled(true);
    }

    public void onWaiting(String text) {
        if (mLayerDrawable != null) {
            mLayerDrawable.setLevel(1);
        }
        if (mProgressDrawable != null) {
            // 10000 is the ClipDrawable maximum, so the fill shows as complete while the caller's
            // text is displayed.
            mProgressDrawable.setLevel(10000);
            mDownloadButton.setText(text);
            mDownloadButton.setClickable(false);
        }
    }
}
