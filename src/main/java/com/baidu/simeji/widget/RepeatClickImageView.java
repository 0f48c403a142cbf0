/*
 * Turns a press on the image into a stream of repeat callbacks. The view forwards each touch to a
 * ClickRepeater. On press it calls onClickStart and a first onClickRepeat, then posts itself on
 * the view's message queue to call onClickRepeat again after 400 ms and every 50 ms after that.
 * Release, cancel or leaving the window stops the posting, and release and cancel also call
 * onClickOver.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that, while held down, clicks again and again: onClickRepeat at once on press, then
 * after a delay at a fixed interval, until it is released or onClickRepeat returns false.
 */
public class RepeatClickImageView extends ImageView {
    public interface OnClickRepeatListener {
        void onClickStart(View view);

        /**
         * @return false to stop repeating
         */
        boolean onClickRepeat(View view);

        void onClickOver(View view);
    }

    private final ClickRepeater mRepeater = new ClickRepeater(this);

    public RepeatClickImageView(Context context) {
        super(context);
    }

    public RepeatClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RepeatClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickRepeatListener(OnClickRepeatListener listener) {
        mRepeater.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a listener is set and the view is enabled, the repeater claims every touch, so the
        // ImageView's own click handling runs only when the repeater declines.
        return mRepeater.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes a pending repeat so no callback reaches the listener after the view has left the
        // window.
        mRepeater.stop();
    }

    /**
     * The repeat logic, shared with ClipboardButtonClickRepeatView.
     */
    static final class ClickRepeater implements Runnable {
        private static final long START_DELAY = 400;
        private static final long REPEAT_INTERVAL = 50;
        private final View mView;
        OnClickRepeatListener listener;
        /**
         * Guards run: a callback already taken off the queue when stop is called sees false and
         * does nothing.
         */
        private boolean mRepeating;

        ClickRepeater(View view) {
            mView = view;
        }

        boolean onTouchEvent(MotionEvent event) {
            if (listener == null || !mView.isEnabled()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onClickStart(mView);
                    mRepeating = listener.onClickRepeat(mView);
                    if (mRepeating) {
                        // Example: a press at 0 ms repeats at 0, 400, 450 and 500 ms and so on,
                        // until release or a false result.
                        mView.postDelayed(this, START_DELAY);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stop();
                    // onClickOver still follows when repeating had already stopped because
                    // onClickRepeat returned false.
                    listener.onClickOver(mView);
                    return true;
                default:
                    return true;
            }
        }

        void stop() {
            mRepeating = false;
            mView.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!mRepeating || listener == null) {
                return;
            }
            mRepeating = listener.onClickRepeat(mView);
            if (mRepeating) {
                mView.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    }
}
