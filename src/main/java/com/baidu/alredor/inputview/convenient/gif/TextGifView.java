package com.baidu.alredor.inputview.convenient.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.simeji.inputview.convenient.gif.GifCardRenderer;

/**
 * Plays the text GIF of a search before its file is written: the frames GifCreateTask encodes,
 * cut from the renderer's card at the same offsets and shown at the same 187 ms delay.
 */
public final class TextGifView extends View {
    private static final int FRAME_COUNT = 16;
    private static final long FRAME_DELAY = 187L;

    private GifCardRenderer renderer;
    private int frame;
    private final Rect source = new Rect();
    private final Rect target = new Rect();
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frame = (frame + 1) % FRAME_COUNT;
            invalidate();
        }
    };

    public TextGifView(Context context) {
        super(context);
    }

    public TextGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRenderer(GifCardRenderer renderer) {
        this.renderer = renderer;
        frame = 0;
        invalidate();
    }

    /**
     * The height follows the width at the frame's 344 by 264 ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * 264 / 344);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        removeCallbacks(nextFrame);
        Bitmap bitmap = renderer != null ? renderer.bitmap : null;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Frame n starts 21.5px further right than frame n - 1 and is 344 by 264, as in GifCreateTask.
        int left = (int) (21.5f * (frame + 1));
        source.set(left, 0, Math.min(left + 344, bitmap.getWidth()), Math.min(264, bitmap.getHeight()));
        target.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, source, target, null);
        postDelayed(nextFrame, FRAME_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
