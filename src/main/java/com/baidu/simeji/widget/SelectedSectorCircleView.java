/*
 * Draws a ring of four 90-degree sectors centred on the view. The sector matching mDirection is
 * filled in the selected colour and the others in the normal colour. Each picture is rendered once
 * into a bitmap of the view's size and stored by direction, so at most five bitmaps exist, and
 * later draws just copy the cached one. Changing the inner radius or a colour, resizing or
 * detaching recycles every cached bitmap, and the next draw rebuilds them.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * The direction pad of the clipboard panel: a ring cut in four quarters (left, up, right, down)
 * around an undrawn centre. The quarter of the pressed direction is drawn in the selected colour.
 * Each direction's picture is drawn once into a bitmap and reused until clearBitmapCache.
 */
public class SelectedSectorCircleView extends View {
    public static final int DIRECTION_NONE = 1;
    public static final int DIRECTION_LEFT = 2;
    public static final int DIRECTION_UP = 3;
    public static final int DIRECTION_RIGHT = 4;
    public static final int DIRECTION_DOWN = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Bitmap> mBitmapCache = new SparseArray<>();
    private int mDirection = DIRECTION_NONE;
    private int mUnDrawRadius;
    private int mNormalColor = 0xFFEEEEEE;
    private int mSelectedColor = 0xFF999999;

    public SelectedSectorCircleView(Context context) {
        super(context);
    }

    public SelectedSectorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectedSectorCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This only redraws: the cache holds, or will hold, one bitmap per direction, so switching
     * direction needs no rebuild.
     */
    public void setDirection(int direction) {
        if (mDirection != direction) {
            mDirection = direction;
            invalidate();
        }
    }

    public void setUnDrawRadius(int radius) {
        if (mUnDrawRadius != radius) {
            mUnDrawRadius = radius;
            clearBitmapCache();
        }
    }

    public void setNormalColor(int color) {
        if (mNormalColor != color) {
            mNormalColor = color;
            clearBitmapCache();
        }
    }

    public void setSelectedColor(int color) {
        if (mSelectedColor != color) {
            mSelectedColor = color;
            clearBitmapCache();
        }
    }

    /**
     * Bitmaps are recycled before the cache is cleared so their pixel memory is released at once;
     * onDraw also rebuilds any entry it finds recycled.
     */
    public void clearBitmapCache() {
        for (int i = 0; i < mBitmapCache.size(); i++) {
            Bitmap bitmap = mBitmapCache.valueAt(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mBitmapCache.clear();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached bitmaps still have the old size, so they are dropped.
        clearBitmapCache();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearBitmapCache();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = mBitmapCache.get(mDirection);
        if (bitmap == null || bitmap.isRecycled()) {
            // Each direction's bitmap is built on its first draw, using the current size, radius
            // and colours.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawSectors(new Canvas(bitmap), width, height);
            mBitmapCache.put(mDirection, bitmap);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private void drawSectors(Canvas canvas, int width, int height) {
        float cx = width / 2f;
        float cy = height / 2f;
        // Example: a 200 x 100 view has its centre at (100, 50) and an outer radius of 50; an
        // undrawn radius of 80 is capped to 50, which leaves a ring of zero width.
        float radius = Math.min(width, height) / 2f;
        float inner = Math.min(mUnDrawRadius, radius);
        RectF outerRect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        RectF innerRect = new RectF(cx - inner, cy - inner, cx + inner, cy + inner);
        // Angles start at 3 o'clock and grow clockwise: right, down, left, up.
        int[] directions = {DIRECTION_RIGHT, DIRECTION_DOWN, DIRECTION_LEFT, DIRECTION_UP};
        for (int i = 0; i < directions.length; i++) {
            // Each sector spans start to start + 90, so sector 0 runs from -45 to 45 degrees and
            // is centred on 3 o'clock.
            float start = -45f + 90f * i;
            Path path = new Path();
            path.arcTo(outerRect, start, 90f);
            if (inner > 0) {
                // Tracing the inner arc backwards closes the outline into a ring segment; with no
                // undrawn radius the sector becomes a pie wedge to the centre instead.
                path.arcTo(innerRect, start + 90f, -90f);
            } else {
                path.lineTo(cx, cy);
            }
            path.close();
            mPaint.setColor(directions[i] == mDirection ? mSelectedColor : mNormalColor);
            canvas.drawPath(path, mPaint);
        }
    }
}
