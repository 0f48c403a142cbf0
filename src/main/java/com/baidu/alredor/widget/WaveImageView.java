/*
 * An ImageView that draws its bitmap at the top-left corner and, while started, animates white
 * ring outlines that expand from the view's centre. Two parallel lists hold each ring's radius and
 * alpha. Each onDraw grows and fades the rings, adds a new ring once the newest is far enough out,
 * and drops the oldest when it is nearly transparent. It then posts the next redraw 35 ms later.
 * start() and stop() toggle the flag and trigger a redraw.
 */
package com.baidu.alredor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class WaveImageView extends ImageView {

    private Paint mWavePaint;
    private Handler mHandler;
    private int mMaxRadius;
    private boolean mIsStarted;
    /**
     * Index i in both lists describes the same ring, so both lists must grow and shrink together;
     * init and stop seed them with one ring at radius 1 and alpha 255.
     */
    private List<Integer> mStartWidthList, mAlphaList;

    public WaveImageView(Context context) {
        super(context);
        init();
    }

    public WaveImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mHandler = new Handler();
        mWavePaint = new Paint();
        mWavePaint.setColor(Color.WHITE);
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setStrokeWidth(2);
        mWavePaint.setAntiAlias(true);
        mStartWidthList = new ArrayList<>();
        mAlphaList = new ArrayList<>();
        mStartWidthList.add(1);
        mAlphaList.add(255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable imageDrawable = getDrawable();
        if (imageDrawable == null) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Rings stop growing 10 px short of half the width; for example, a width of 200 gives a
        // max radius of 90.
        mMaxRadius = getWidth() / 2 - 10;
        measure(0, 0);
        // Only a plain BitmapDrawable is drawn; any other drawable leaves the view blank and ends
        // the animation loop.
        if (imageDrawable.getClass() == NinePatchDrawable.class || !(imageDrawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (!mIsStarted) {
            return;
        }
        // Each wave grows by one pixel per frame and fades out as it approaches the max radius
        for (int i = 0; i < mStartWidthList.size(); i++) {
            int radius = mStartWidthList.get(i);
            int alpha = mAlphaList.get(i);
            mWavePaint.setAlpha(alpha);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius + 1, mWavePaint);
            if (mIsStarted && radius < mMaxRadius && alpha > 0) {
                // Alpha falls linearly and reaches zero before the max radius because of the 1.1
                // factor: radius 45 of 90 gives 255 - 140 = 115.
                alpha = 255 - (int) (radius * 255 / (float) mMaxRadius * 1.1F);
                mAlphaList.set(i, alpha);
                mStartWidthList.set(i, radius + 1);
            }
        }

        // A new ring starts once the newest reaches a third of the max radius, for example 30 when
        // the max is 90.
        if (mIsStarted && mStartWidthList.get(mStartWidthList.size() - 1) >= mMaxRadius / 3) {
            mStartWidthList.add(1);
            mAlphaList.add(255);
        }
        // At most one ring, the oldest, is removed per frame, once its alpha drops below 5.
        if (mIsStarted && mAlphaList.get(0) < 5) {
            mStartWidthList.remove(0);
            mAlphaList.remove(0);
        }

        // Scheduling the next invalidate here keeps the loop running while started; an early
        // return above stops the chain.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 35);
    }

    public void start() {
        mIsStarted = true;
        invalidate();
    }

    /**
     * Resetting to one fresh ring means the next start() begins from the centre; invalidate
     * redraws only the bitmap.
     */
    public void stop() {
        mIsStarted = false;
        mStartWidthList.clear();
        mAlphaList.clear();
        mStartWidthList.add(1);
        mAlphaList.add(255);
        invalidate();
    }

}
