/*
 * Each touch goes first to a ClickRepeater bound to this view, and the ClipboardButtonView
 * handling runs only when the repeater does not consume it. The repeater is stopped when the view
 * leaves its window.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A clipboard panel button that, while held down, clicks again and again like
 * RepeatClickImageView.
 */
public class ClipboardButtonClickRepeatView extends ClipboardButtonView {
    public interface OnClickRepeatListener extends RepeatClickImageView.OnClickRepeatListener {
    }

    private final RepeatClickImageView.ClickRepeater mRepeater = new RepeatClickImageView.ClickRepeater(this);

    public ClipboardButtonClickRepeatView(Context context) {
        super(context);
    }

    public ClipboardButtonClickRepeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipboardButtonClickRepeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickRepeatListener(OnClickRepeatListener listener) {
        mRepeater.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit means the superclass never sees an event that the repeater consumed.
        return mRepeater.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mRepeater.stop();
    }
}
